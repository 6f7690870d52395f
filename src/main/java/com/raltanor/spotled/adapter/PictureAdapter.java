/*
 * Shows a row of bitmap thumbnails, each scaled to 65 dp square, and passes the full-size bitmap
 * of a tapped thumbnail to an optional listener. setPicture replaces the whole list and refreshes
 * everything. addPicture appends without notifying, so callers of addPicture alone must refresh
 * the view themselves. getBitmap returns the current bitmaps in display order.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter {
    private List<PictureItem> pictureItemList = new ArrayList<>();
    private OnClickListener listener;
    private Context context;
    /**
     * Thumbnail edge length in pixels, derived from 65 dp once at construction.
     */
    private int width;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public PictureAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        width = Utils.dp2px(context, 65);
        setPicture(bitmaps);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picture, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //将数据和控件绑定
        ViewHolder pictureHolder = (ViewHolder) holder;
        PictureItem item = pictureItemList.get(position);
        pictureHolder.imageView.setImageBitmap(null);
        // Displays a resized copy, while the click handler below still hands out the original
        // item.bitmap.
        Bitmap bitmap = ImageUtil.resizeBitmap(item.bitmap, width, width);
        pictureHolder.imageView.setImageBitmap(bitmap);
        pictureHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(item.bitmap);
                }
            }
        });
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureHolder.imageView.getLayoutParams();
        // Every thumbnail except the last gets a 4 dp end margin, so there is no trailing gap
        // after the final item; the margin is set on every bind because holders are reused.
        if (position == pictureItemList.size() - 1) {
            params.setMarginEnd(0);
            return;
        }
        params.setMarginEnd(Utils.dp2px(context, 4));
    }

    @Override
    public int getItemCount() {
        return pictureItemList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;

        //获取布局中的控件
        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            this.view = view;
        }
    }

    /**
     * Clears first, so the adapter ends up holding exactly the given bitmaps, in the same order.
     */
    public void setPicture(List<Bitmap> bitmaps) {
        pictureItemList.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            addPicture(bitmaps.get(i), i);
        }
        notifyDataSetChanged();
    }

    public void addPicture(Bitmap bitmap, int delay) {
        PictureItem item = new PictureItem();
        item.bitmap = bitmap;
        pictureItemList.add(item);
    }

    public List<Bitmap> getBitmap() {
        List<Bitmap> bitmapList = new ArrayList<>();
        for (PictureItem item : pictureItemList) {
            bitmapList.add(item.bitmap);
        }
        return bitmapList;
    }

    private class PictureItem {
        Bitmap bitmap;
    }

    public interface OnClickListener {
        void onClicked(Bitmap bitmap);
    }
}
