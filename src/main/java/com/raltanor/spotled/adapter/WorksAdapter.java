/*
 * Holds works in a RecyclerView list, sizes each thumbnail from the work's device grid and an
 * available column width, and can let the user tick works for selection. The constructor appends
 * works with nothing selected; setData rebuilds the list with selection taken from a list of ids;
 * addWorks and updateWorks insert, and getSelectedData returns the works whose flag is set.
 * Binding sets the name, computes sizes through adaptive, which writes the shared viewWidth and
 * viewHeight fields that are read right after, and starts the image load, which caches the
 * returned bytes for getImageData. Clicks on the card or the tick call the listener with the
 * position captured at bind time.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter {

    private Context context;

    public interface OnClickListener {

        void onItemClicked(Works works, int position);

    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    private OnClickListener listener;

    /**
     * Copies of the work's id, type, name, items and device taken when the row is added, plus the
     * work itself, cached image bytes and the selection flag toggled by setTickImage.
     */
    private static class WorksItem {

        private int id;

        private byte[] data;

        private int type;

        private String name;

        private SingleWork[] items;

        private Device device;

        private Works works;

        private boolean isSelectWork;

    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imageView;
        TextView textView;
        TextView shadowView;
        MaterialCardView materialCardView;
        ImageView tickImage;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            textView = view.findViewById(R.id.tv_name);
            shadowView = view.findViewById(R.id.tv_shadow);
            materialCardView = view.findViewById(R.id.mc_view);
            tickImage = view.findViewById(R.id.iv_tick);
            this.view = view;
        }

    }

    /**
     * After the constructor, screenWidth no longer holds the screen width; from then on it is the
     * per-item width budget passed to adaptive.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Outputs of adaptive, valid only until the next call; setLayoutParams reads them right after
     * computing them for one row.
     */
    private int viewWidth;

    private int viewHeight;

    private List<WorksItem> worksItemList = new ArrayList<>();

    /**
     * Adapter-wide mode: when true, tick images are shown, card clicks toggle selection and name
     * views get width 0.
     */
    private boolean isSelectWork = false;

    public WorksAdapter(Context context, List<Works> worksList, boolean isSelectWork) {
        this.context = context;
        this.screenWidth = Utils.getScreenWidth();
        this.screenHeight = Utils.getScreenHeight();
        this.isSelectWork = isSelectWork;
        // Subtracts 55dp from the screen width and halves the rest; with a 1080 px screen and 55dp
        // equal to 165 px this gives 457 px.
        this.screenWidth = (screenWidth - Utils.dp2px(context, 55)) / 2;
        for (Works works : worksList) {
            addWorksItem(works);
        }
    }

    /**
     * Matches by id rather than position; only the first match is replaced, and the replacement
     * goes to the top with its selection cleared, because the two-argument overload removes the
     * row and then re-adds the work at index 0.
     */
    public void updateWorks(Works works) {
        for (int i = 0; i < worksItemList.size(); i++) {
            if (worksItemList.get(i).id == works.getId()) {
                updateWorks(works, i);
                break;
            }
        }
    }

    /**
     * Ids are collected once before the loop, so a work already in the list is skipped, while two
     * incoming works that share a new id are both appended.
     */
    public void addWorks(List<Works> worksList) {
        List<Integer> localList = getWorksIds();
        for (Works works : worksList) {
            if (!(localList.size() > 0 && localList.contains(works.getId()))) {
                addWorks(works, -1, false);
            }
        }
    }

    /**
     * Inserts at the head and refreshes the whole list, since every existing row shifts down by
     * one.
     */
    public void addWorks(Works works) {
        addWorksItem(works, 0, false);
        notifyDataSetChanged();
    }

    public void addWorks(Works works, int position, boolean isSelectWork) {
        addWorksItem(works, position, isSelectWork);
        notifyItemInserted(worksItemList.size() - 1);
    }

    public void deleteWorks(int position) {
        worksItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, worksItemList.size());
    }

    public void updateWorks(Works works, int position) {
        deleteWorks(position);
        addWorks(works);
    }

    /**
     * Reports the removal of all current rows before emptying the list, taking the count from the
     * still-full list.
     */
    public void clear() {
        notifyItemRangeRemoved(0, worksItemList.size());
        worksItemList.clear();
    }

    public int count() {
        return worksItemList.size();
    }

    public int getPosition(int id) {
        for (int i = 0; i < worksItemList.size(); i++) {
            if (worksItemList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * After a reload, a work counts as selected only if its id appears in idSelectList; all others
     * start unselected.
     */
    public void setData(List<Works> worksList, List<Integer> idSelectList) {
        clear();
        for (Works works : worksList) {
            addWorksItem(works, -1, idSelectList.contains(works.getId()));
        }
        notifyDataSetChanged();
    }

    private List<Integer> getWorksIds() {
        List<Integer> idList = new ArrayList<>();
        for (WorksItem worksItem : worksItemList) {
            idList.add(worksItem.id);
        }
        return idList;
    }

    public List<Works> getSelectedData() {
        List<Works> selectWorksList = new ArrayList<>();
        for (WorksItem worksItem : worksItemList) {
            if (worksItem.isSelectWork) {
                selectWorksList.add(worksItem.works);
            }
        }
        return selectWorksList;
    }

    /**
     * Null until the row at this position has been bound and its image load has run on the UI
     * thread.
     */
    public byte[] getImageData(int position) {
        return worksItemList.get(position).data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final WorksItem worksItem = worksItemList.get(position);

        viewHolder.textView.setText(worksItem.works.getName());
        viewHolder.textView.getLayoutParams().width = isSelectWork ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        showImageView(viewHolder, worksItem, position);

        // The position is read once at bind time and captured by both listeners; they also capture
        // this WorksItem, so a toggle changes that item's flag directly.
        int adapterPosition = holder.getAdapterPosition();
        viewHolder.materialCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectWork) {
                    setTickImage(worksItem, viewHolder);
                }
                if (listener != null) {
                    listener.onItemClicked(worksItem.works, adapterPosition);
                }
            }
        });
        // The tick toggles selection in either mode, whereas the card toggles only in select mode;
        // both then notify the listener.
        viewHolder.tickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTickImage(worksItem, viewHolder);
                if (listener != null) {
                    listener.onItemClicked(worksItem.works, adapterPosition);
                }
            }
        });
        // Rebinding redraws the tick from the stored flag, so a refreshed row shows the current
        // selection.
        viewHolder.tickImage.setBackgroundResource(worksItem.isSelectWork ? R.mipmap.btn_selepic_hl : R.mipmap.btn_selepic);
        viewHolder.tickImage.setVisibility(isSelectWork ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return worksItemList.size();
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private void addWorksItem(Works works) {
        addWorksItem(works, -1, false);
    }

    /**
     * A position of -1 appends; any other value inserts at that index and shifts later rows, so it
     * must lie between 0 and the list size.
     */
    private void addWorksItem(Works works, int position, boolean isSelect) {
        WorksItem worksItem = new WorksItem();
        worksItem.id = works.getId();
        worksItem.type = works.getType();
        worksItem.name = works.getName();
        worksItem.items = works.getItems();
        worksItem.device = works.getDevice();
        worksItem.works = works;
        worksItem.isSelectWork = isSelect;
        if (position == -1) {
            worksItemList.add(worksItem);
        } else {
            worksItemList.add(position, worksItem);
        }
    }

    /**
     * Clears the old drawable before the asynchronous load; a type other than 0, 1 or 2 leaves the
     * image empty and the sizes as last set.
     */
    private void showImageView(ViewHolder viewHolder, WorksItem worksItem, int position) {
        viewHolder.imageView.setImageDrawable(null);
        if (worksItem.type == 0) {
            showGraffiti(viewHolder, worksItem, position);
        } else if (worksItem.type == 1) {
            showText(viewHolder, worksItem, position);
        } else if (worksItem.type == 2) {
            showAnimation(viewHolder, worksItem, position);
        }
    }

    private void showGraffiti(ViewHolder viewHolder, WorksItem worksItem, int position) {
        setLayoutParams(viewHolder, worksItem, position);
        showImage(worksItem, viewHolder.imageView);
    }

    private void showText(ViewHolder viewHolder, WorksItem worksItem, int position) {
        showGraffiti(viewHolder, worksItem, position);
    }

    private void showAnimation(ViewHolder viewHolder, WorksItem worksItem, int position) {
        setLayoutParams(viewHolder, worksItem, position);
        showImage(worksItem, viewHolder.imageView);
    }

    /**
     * The device's row count feeds the width and its column count feeds the height into adaptive.
     * For a text work the image height is kept only when it is at most twice the width, otherwise
     * it is set equal to the width; for example, width 457 with height 1371 becomes 457 by 457.
     * The shadow is 5dp larger than the image on each axis.
     */
    private void setLayoutParams(ViewHolder viewHolder, WorksItem worksItem, int position) {
        Device device = worksItem.device;
        int width = device.getRow();
        int height = device.getCol();
        adaptive(screenWidth, screenHeight, width, height);
        boolean isText = worksItem.type == 1;

        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        layoutParams.width = viewWidth;
        if (isText) {
            layoutParams.height = viewHeight <= 2 * viewWidth ? viewHeight : viewWidth;
        } else {
            layoutParams.height = viewHeight;
        }
        viewHolder.textView.getLayoutParams().width = viewWidth;

        int deviation = Utils.dp2px(context, 5);
        ViewGroup.LayoutParams shadowParams = viewHolder.shadowView.getLayoutParams();
        shadowParams.width = layoutParams.width + deviation;
        shadowParams.height = layoutParams.height + deviation;
    }

    /**
     * Compares the device's height-to-width ratio with the budget's width-to-height ratio. Example
     * with a 457 by 1920 budget, whose ratio is about 0.24: a device ratio of 0.5 keeps width 457
     * and gives height 457 / 0.5 = 914; a ratio of 4 is capped at 3, giving height 152; a ratio of
     * 0.2 keeps height 1920 and gives width 1920 * 0.2 = 384.
     */
    private void adaptive(int viewWidth, int viewHeight, int width, int height) {
        float viewRatio = Utils.divide(viewWidth, viewHeight);
        float ratio = Utils.divide(height, width);
        if (ratio > viewRatio) {
            this.viewHeight = (int) (viewWidth / (ratio > 3 ? 3 : ratio));
            this.viewWidth = viewWidth;
        } else {
            this.viewWidth = (int) (viewHeight * ratio);
            this.viewHeight = viewHeight;
        }
    }

    /**
     * Reads the old flag, shows the opposite image, then stores the inverse, so each call flips
     * the image and the flag together.
     */
    private void setTickImage(WorksItem worksItem, ViewHolder viewHolder) {
        boolean isSelectWork = worksItem.isSelectWork;
        viewHolder.tickImage.setBackgroundResource(isSelectWork ? R.mipmap.btn_selepic : R.mipmap.btn_selepic_hl);
        worksItem.isSelectWork = !isSelectWork;
    }

    /**
     * The thread only posts to the UI thread, where the drawing happens; the bytes returned by
     * ImageUtil are kept on the item for getImageData.
     */
    private void showImage(final WorksItem worksItem, final ImageView imageView) {
        new Thread() {
            @Override
            public void run() {
                ActivityManager.getInstance().getActivity().runOnUiThread(() -> {
                    worksItem.data = ImageUtil.showImage(worksItem.works, imageView);
                });
            }
        }.start();

    }

}
