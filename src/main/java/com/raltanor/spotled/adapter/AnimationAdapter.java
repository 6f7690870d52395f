/*
 * Backs a grid of animation frames that always ends with an extra add tile, keeping an internal
 * list of AnimationItem rows that each wrap a SingleWork and an id assigned here. Frames arrive
 * through the constructor, setAnimation, addAnimation or saveAnimation, and each path sends new
 * frames through addAnimation(SingleWork) to number them. Deletes, copies and moves edit the same
 * list and send matching RecyclerView notifications. Binding shows either a frame, whose image
 * load is posted back to the UI thread from a two-thread pool, or the add tile, whose visibility
 * depends on the frame limit, preview mode and operation mode. User actions go out through
 * OnClickListener.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnimationAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order: adapter position i is element i, and position size() is the add tile,
     * which has no entry here.
     */
    private List<AnimationItem> animationItemList = new ArrayList<>();

    private Works works;
    private Context context;

    /**
     * Tile side length in pixels; this starting value is replaced in the constructor and again by
     * preview().
     */
    private int viewWidth = 18;

    private int width;

    private int height;

    /**
     * Operation mode shows the delete and copy icons on frames, hides the add tile and ignores
     * frame taps.
     */
    private boolean isOperation = false;

    /**
     * Preview mode hides the add tile and ignores frame taps; only preview() sets it, and nothing
     * in this class clears it.
     */
    private boolean isPreview = false;

    /**
     * Two worker threads whose only job is to post image loads back to the UI thread in showImage.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * Frame limit: once the list reaches it, the add tile hides and copies are refused.
     */
    private int maxNumberOfFrames;

    /**
     * Placeholder token inside the copy_max string, replaced with the frame limit before the toast
     * is shown.
     */
    private static final String MAX_NUMBER = "maxNumber";

    /**
     * onItemClicked fires for a tapped frame outside preview and operation modes, the next three
     * come from the add tile's buttons, and onDeleted fires only after a delete really removed a
     * row.
     */
    public interface OnClickListener {
        void onItemClicked(SingleWork singleWork);
        void onAnimationAdded();
        void onPhotoClicked();
        void onPicClicked();

        void onDeleted();
    }

    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Frames are appended through addAnimation, which numbers them 1, 2, 3 ... in list order and
     * overwrites each SingleWork's id. No notification is sent, because nothing is bound yet.
     */
    public AnimationAdapter(Context context, List<SingleWork> animationItemList, int count) {
        this.context = context;
        this.maxNumberOfFrames = count;

        width = Utils.getScreenWidth();
        height = Utils.getScreenHeight();

        // Three tiles per row: on a 1080 px wide screen where Utils.dp2px(context, 40) returns
        // 120, each tile is (1080 - 120) / 3 = 320 px.
        viewWidth = (width - Utils.dp2px(context, 40)) / 3;

        for (SingleWork singleWork : animationItemList) {
            addAnimation(singleWork);
        }
    }

    public void setMaxNumberOfFrames(int maxNumberOfFrames) {
        this.maxNumberOfFrames = maxNumberOfFrames;
    }

    /**
     * Builds a new list holding the same SingleWork objects in current display order, so it
     * reflects any moves, copies and deletes.
     */
    public List<SingleWork> getAnimation() {
        List<SingleWork> list = new ArrayList<>();
        for (int i = 0; i < animationItemList.size(); i++) {
            list.add(animationItemList.get(i).work);
        }
        return list;
    }

    public int count() {
        return animationItemList.size();
    }

    /**
     * Replaces every frame and stores works, which showImage hands to ImageUtil and also checks
     * before skipping a frame that has no image. Ids are renumbered from 1, as in the constructor.
     */
    public void setAnimation(Works works, List<SingleWork> list) {
        this.works = works;
        animationItemList.clear();
        for (SingleWork singleWork : list) {
            addAnimation(singleWork);
        }
        // Every row, the trailing add tile included, is rebound.
        notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form, but keeps whatever works was stored before.
     */
    public void setAnimation(List<SingleWork> list) {
        animationItemList.clear();
        for (SingleWork singleWork : list) {
            addAnimation(singleWork);
        }
        notifyDataSetChanged();
    }

    /**
     * An id of 0 marks an unsaved frame, which is appended with a fresh id. Any other id replaces
     * the row holding that id in place; if no row has it, nothing changes.
     */
    public void saveAnimation(SingleWork singleWork) {
        if (singleWork.getId() != 0) {
            updateAnimation(singleWork);
        } else {
            addAnimation(singleWork);
            notifyDataSetChanged();
        }
    }

    /**
     * Bulk append followed by a single full refresh, rather than one refresh per frame.
     */
    public void addAnimation(List<SingleWork> list) {
        for (SingleWork singleWork : list) {
            addAnimation(singleWork);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites the given frame's id with one above the current largest, so existing ids 1, 4, 2
     * give 5. It sends no notification, so every caller must refresh the view itself.
     */
    public void addAnimation(SingleWork singleWork) {
        singleWork.setId(getMaxId() + 1);
        AnimationItem item = new AnimationItem();
        setAnimation(item, singleWork);
        animationItemList.add(item);
    }

    /**
     * Matches by id and refreshes only that row; the loop stops at the first match.
     */
    public void updateAnimation(SingleWork singleWork) {
        for (int i = 0; i < animationItemList.size(); i++) {
            AnimationItem animationItem = animationItemList.get(i);
            if (animationItem.id == singleWork.getId()) {
                setAnimation(animationItem, singleWork);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Returns 0 after removing the row with the given id and -1 when no row has it. Looking up by
     * id instead of a bound position keeps deletes correct after earlier deletes or moves have
     * shifted rows.
     */
    public int deleteAnimation(int id) {
        int position = getPosition(id);
        if (position == -1) {
            return -1;
        }
        animationItemList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward, the add tile included, so the add
        // tile's visibility is checked again once the count falls below the limit.
        notifyItemRangeChanged(position, animationItemList.size() + 1);
        return 0;
    }

    private int getPosition(int id) {
        for (int i = 0; i < animationItemList.size(); i++) {
            if (animationItemList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adjacent swaps shift every frame between from and to by one place, which matches
     * notifyItemMoved's remove-then-insert meaning: moving 0 to 2 in A, B, C gives B, C, A. Both
     * positions must be frame rows, since swapping with the add tile's index is out of range for
     * the list.
     */
    public void moveAnimation(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(animationItemList, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(animationItemList, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    /**
     * Enters preview mode with smaller tiles. It sends no notification, so the new width and the
     * hidden add tile apply only to rows bound afterwards.
     */
    public void preview() {
        isPreview = true;
        viewWidth = (width - Utils.dp2px(context, 56)) / 3;
    }

    /**
     * Toggles operation mode and rebinds every frame and the add tile, so the delete and copy
     * icons and the add tile follow the new mode.
     */
    public void setOperation() {
        isOperation = !isOperation;
        notifyItemRangeChanged(0, animationItemList.size() + 1);
    }

    public void setOperation(boolean isOperation){
        this.isOperation = isOperation;
        notifyItemRangeChanged(0,animationItemList.size() + 1);
    }

    public boolean isOperation() {
        return isOperation;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        setLayoutParams(viewHolder.view, position);
        // The last position is the add tile. With a limit of 5 and 5 frames, position 5 is hidden
        // because the limit is reached.
        if (position == animationItemList.size()) {
            if (animationItemList.size() >= maxNumberOfFrames || isPreview || isOperation) {
                viewHolder.view.setVisibility(View.GONE);
            } else {
                showAddAnimation(viewHolder);
            }
        } else {
            AnimationItem animationItem = animationItemList.get(position);
            showImage(animationItem.work, position, viewHolder.imageView);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.layoutAdd.setVisibility(View.GONE);
            viewHolder.imageDel.setVisibility(isOperation ? View.VISIBLE : View.GONE);
            viewHolder.mImageCopy.setVisibility(isOperation ? View.VISIBLE : View.GONE);
            // The handler captures this row's item and deletes it by id, so a row that moved after
            // binding still deletes the right frame.
            viewHolder.imageDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ret = deleteAnimation(animationItem.id);
                    if (ret == 0 && listener != null){
                        listener.onDeleted();
                    }
                }
            });

            viewHolder.mImageCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // At the limit the copy is refused with a toast, matching the hidden add tile.
                    if (animationItemList.size() >= maxNumberOfFrames) {
                        ToastUtil.show(context.getString(R.string.copy_max).
                                replace(MAX_NUMBER,String.valueOf(maxNumberOfFrames)));
                        return;
                    }
                    SingleWork singleWork = animationItem.work;
                    // The copy goes through saveAnimation, which appends it only if its id is 0
                    // and otherwise updates the row that has that id.
                    SingleWork work = new SingleWork(singleWork);
                    saveAnimation(work);
                }
            });

            viewHolder.view.setVisibility(View.VISIBLE);
            // Frame taps are ignored in preview and operation modes.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isPreview && !isOperation && listener != null) {
                        listener.onItemClicked(animationItem.work);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile, counted even when it is hidden.
        return animationItemList.size() + 1;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView imageDel;
        ImageView mImageCopy;
        ImageView imageAddPreview;
        ImageView imagePhotoPreview;
        ImageView imagePicPreview;
        ConstraintLayout layoutAdd;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            imageDel = itemView.findViewById(R.id.iv_del);
            mImageCopy = itemView.findViewById(R.id.iv_copy);
            imageAddPreview = itemView.findViewById(R.id.iv_add_preview);
            imagePhotoPreview = itemView.findViewById(R.id.iv_photo_preview);
            imagePicPreview = itemView.findViewById(R.id.iv_pic_preview);
            layoutAdd = itemView.findViewById(R.id.cl_add_operation);
            view = itemView;
        }
    }

    /**
     * Copies the id and image into the row and keeps a reference to the SingleWork. The row's id
     * is a copy, so later changes to the frame's id are not seen until this runs again.
     */
    private void setAnimation(AnimationItem animationItem, SingleWork singleWork) {
        animationItem.id = singleWork.getId();
        animationItem.image = singleWork.getImage();
        animationItem.work = singleWork;
    }

    /**
     * Largest id among the rows, or 0 when the list is empty or no id is positive, so the first
     * frame added gets id 1.
     */
    private int getMaxId() {
        if (animationItemList.size() == 0) {
            return 0;
        } else {
            int id = 0;
            for (AnimationItem item : animationItemList) {
                if (item.id <= id) {
                    continue;
                }
                id = item.id;
            }
            return id;
        }
    }

    /**
     * Makes every tile a square of viewWidth with a fixed bottom margin. The row's layout params
     * must be MarginLayoutParams, or the cast throws.
     */
    private void setLayoutParams(View view, int position) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewWidth;
        layoutParams.bottomMargin = Utils.dp2px(context, 5);
    }

    /**
     * Shows the add tile and forwards each of its three buttons to the listener; a tap does
     * nothing when no listener is set.
     */
    private void showAddAnimation(ViewHolder viewHolder) {
        viewHolder.view.setVisibility(View.VISIBLE);
        viewHolder.imageAddPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnimationAdded();
                }
            }
        });
        viewHolder.imagePhotoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClicked();
                }
            }
        });
        viewHolder.imagePicPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicClicked();
                }
            }
        });
        viewHolder.imageView.setVisibility(View.GONE);
        viewHolder.layoutAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Skips loading only when no works is stored and the frame has no image. Otherwise a pool
     * thread posts the load to the UI thread of the activity held by ActivityManager, where
     * ImageUtil.setImage fills the view.
     */
    private void showImage(SingleWork singleWork, int position, ImageView imageView) {
        if (works == null && Utils.isEmptyString(singleWork.getImage())) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.setImage(works, singleWork, imageView);
                    }
                });
            }
        });
    }

    /**
     * Row state; id mirrors the frame's id and is the value that delete, update and lookup match
     * on.
     */
    private static class AnimationItem {
        private int id;
        private String image;
        private SingleWork work;
        private boolean isAdded = true;
    }
}
