/*
 * Shows a RecyclerView list of materials, each built from a Works with a repeat count kept between
 * 1 and 20, and lets the user change that count, delete items and reorder them. Callers feed items
 * in through addWorks or add. Drag handling calls moveAnimation, and getMaterials or getMaterial
 * return copies in the current order. Each bind sizes the preview from the Works device's rows and
 * columns, overlays an invalid-material prompt when the checks fail, loads the image and wires the
 * count and delete buttons. viewWidth and viewHeight are scratch fields shared by every bind, so
 * adaptive must run before setLayoutParams reads them.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.PressImageView;
import com.meetsl.scardview.SCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter {
    private List<Material> materialList = new ArrayList<>();
    private final Context context;
    private final int width;
    private final int height;
    /**
     * Written by adaptive and then by setLayoutParams during each bind; they hold only the size of
     * the item currently being bound.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Bounds for a material's repeat count; setNumber disables the add button at MAX_NUMBER and
     * the subtract button at MIN_NUMBER.
     */
    private final static int MAX_NUMBER = 20;
    private final static int MIN_NUMBER = 1;

    public MaterialAdapter(Context context) {
        this.context = context;
        width = Utils.getScreenWidth(context);
        height = Utils.getScreenHeight(context);
    }

    /**
     * Each Works becomes a Material with type 0 and count 1. The inserted range starts at the old
     * size, so with 3 items present and 2 works added the notification covers positions 3 and 4.
     */
    public void addWorks(List<Works> worksList) {
        for (Works works : worksList) {
            Material material = new Material(works.getId(), 0, 1, works.getMd5(), works);
            materialList.add(material);
        }
        notifyItemRangeInserted(materialList.size() - worksList.size(), worksList.size());
    }

    public void add(Material material) {
        materialList.add(material);
        notifyItemInserted(materialList.size() - 1);
    }

    public void add(List<Material> materials) {
        materialList.addAll(materials);
        notifyItemRangeInserted(materialList.size() - materials.size(), materials.size());
    }

    public void delete(int position) {
        materialList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, materialList.size());
    }

    public Material[] getMaterials() {
        List<Material> materials = getMaterial();
        return materials.toArray(new Material[0]);
    }

    /**
     * Builds new Material objects so callers can change counts without touching the adapter's
     * list, though each copy still points at the same Works object.
     */
    public List<Material> getMaterial() {
        List<Material> materials = new ArrayList<>();
        for (Material m : materialList) {
            materials.add(new Material(m.getId(), m.getType(), m.getNumber(), m.getMd5(), m.getWorks()));
        }
        return materials;
    }

    /**
     * Adjacent swaps shift every item between the two positions by one, so moving 0 to 3 turns
     * A,B,C,D into B,C,D,A, which matches the single move that notifyItemMoved reports.
     */
    public void moveAnimation(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(materialList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(materialList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_material, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //将数据和控件绑定
        MaterialAdapter.ViewHolder materialHolder = (MaterialAdapter.ViewHolder) holder;
        Material material = materialList.get(position);
        Works works = material.getWorks();
        // Clears the previous drawable so a reused holder does not show the old picture while
        // showImage is still pending.
        materialHolder.imageView.setImageDrawable(null);
        setLayoutParams(works, materialHolder);
        showPrompt(works, materialHolder);
        showImage(works, materialHolder.imageView);
        materialHolder.textView.setText(works.getName());
        setNumber(material.getNumber(), material, materialHolder);
        materialHolder.imageSubList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberOperation(false, material, materialHolder);
            }
        });
        materialHolder.imageAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberOperation(true, material, materialHolder);
            }
        });
        materialHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current position rather than the bound position, because
                // earlier deletions shift later items; a negative value means the holder is no
                // longer attached to an adapter position.
                int pos = holder.getAdapterPosition();
                if (pos < 0) {
                    return;
                }
                delete(pos);
            }
        });
    }

    /**
     * 返回项数
     */
    @Override
    public int getItemCount() {
        return materialList.size();
    }

    //每个位置使用独立的视图类型
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textPrompt;
        TextView textView;
        ImageView imageDelete;
        TextView shadowView;
        PressImageView imageSubList;
        PressImageView imageAddList;
        TextView textNumberList;
        View view;
        SCardView sCardView;

        //获取布局中的控件
        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            textPrompt = view.findViewById(R.id.tv_prompt);
            textView = view.findViewById(R.id.tv_name);
            imageDelete = view.findViewById(R.id.iv_delete);
            shadowView = view.findViewById(R.id.tv_shadow);
            imageSubList = view.findViewById(R.id.iv_sub_list);
            imageAddList = view.findViewById(R.id.iv_add_list);
            textNumberList = view.findViewById(R.id.tv_number_list);
            this.view = view;
        }
    }

    /**
     * The item width is the screen width divided by 2.5, so a 1080 px screen gives 432. Height
     * follows the device's row to column ratio but is capped at viewWidth and raised to at least
     * 86 dp. The shadow is 5 dp larger than the image, and the prompt covers the image exactly.
     */
    private void setLayoutParams(Works works, ViewHolder holder) {
        Device device = works.getDevice();
        int w = (int) (width / 2.5);
        adaptive(w, height, device.getRow(), device.getCol());
        int h = (int) ((float) w / (float) device.getCol() * (float) device.getRow());
        int minHeight = Utils.dp2px(context, 86);
        // Example with a 1080 by 1920 screen: a 16 row by 64 column device gives h = 432 / 64 * 16
        // = 108, and viewWidth is 432, so h stays 108 before the 86 dp minimum is applied.
        h = Math.min(viewWidth, h);
        viewHeight = Math.max(h, minHeight);
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;

        int dp = Utils.dp2px(context, 5);
        ViewGroup.LayoutParams params4 = holder.shadowView.getLayoutParams();
        params4.width = params.width + dp;
        params4.height = params.height + dp;

        ViewGroup.LayoutParams params2 = holder.textPrompt.getLayoutParams();
        params2.width = viewWidth;
        params2.height = viewHeight;
    }

    /**
     * Fits a col:row box inside maxWidth by maxHeight. Only viewWidth is used afterwards, because
     * setLayoutParams overwrites viewHeight. With 432 by 1920, r1 is 0.225. A 64 column by 16 row
     * device has r2 = 4, takes the first branch and gets width 432. An 8 column by 64 row device
     * has r2 = 0.125, takes the second branch and gets width 1920 * 0.125 = 240.
     */
    private void adaptive(int maxWidth, int maxHeight, int row, int col) {
        float r1 = Utils.divide(maxWidth, maxHeight);
        float r2 = Utils.divide(col, row);
        if (r2 > r1) {
            viewWidth = maxWidth;
            viewHeight = (int) ((float) maxWidth / r2);
        } else {
            viewWidth = (int) ((float) maxHeight * r2);
            viewHeight = maxHeight;
        }
    }

    private void numberOperation(boolean isAdd, Material material, ViewHolder holder) {
        // Reads the current count back from the displayed text, which setNumber keeps in step with
        // material.
        int number = Integer.parseInt(holder.textNumberList.getText().toString());
        if (isAdd) {
            number = number + 1;
        } else {
            number = number - 1;
        }
        setNumber(number, material, holder);
    }

    /**
     * Stores the count on the material and refreshes both buttons; at 20 the add button is
     * disabled and at 1 the subtract button is disabled, which keeps clicks from leaving the 1 to
     * 20 range.
     */
    private void setNumber(int number, Material material, ViewHolder holder) {
        material.setNumber(number);
        holder.textNumberList.setText(String.valueOf(number));
        boolean isAdd = number < MAX_NUMBER;
        int iconResId = isAdd ? R.mipmap.btn_add_list : R.mipmap.btn_add_list_disabled;
        int iconResIdhl = isAdd ? R.mipmap.btn_add_list_hl : R.mipmap.btn_add_list_disabled;
        holder.imageAddList.setImageDrawable(iconResId, iconResIdhl);
        holder.imageAddList.setEnabled(isAdd);
        boolean isSub = number > MIN_NUMBER;
        iconResId = isSub ? R.mipmap.btn_sub_list : R.mipmap.btn_sub_list_disabled;
        iconResIdhl = isSub ? R.mipmap.btn_sub_list_hl : R.mipmap.btn_sub_list_disabled;
        holder.imageSubList.setImageDrawable(iconResId, iconResIdhl);
        holder.imageSubList.setEnabled(isSub);
    }

    private void showPrompt(Works works, ViewHolder holder) {
        holder.textPrompt.setAlpha(0.6f);
        holder.textPrompt.setText(context.getString(R.string.invalid_material));
        // isShow true hides the prompt. It stays hidden when the LED is unavailable or when the
        // works type is neither 1 nor 2; otherwise the frame or character check decides.
        boolean isShow = true;
        if (!Utils.isLEDAvailable()) {
            isShow = true;
        } else if (works.getType() == 2) {
            isShow = Utils.checkFrames(works);
        } else if (works.getType() == 1) {
            isShow = Utils.checkCharacters(works);
        }
        holder.textPrompt.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void showImage(Works works, ImageView imageView) {
        new Thread() {
            @Override
            public void run() {
                // ImageUtil.showImage is posted to the UI thread of the activity that
                // ActivityManager currently returns, so that activity must exist when the thread
                // runs.
                ActivityManager.getInstance().getActivity().runOnUiThread(() -> {
                    ImageUtil.showImage(works, imageView);
                });
            }
        }.start();
    }
}
