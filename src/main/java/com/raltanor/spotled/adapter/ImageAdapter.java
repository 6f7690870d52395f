/*
 * Shows a grid or list of images whose bitmaps are downloaded in the background and cached per
 * position. Binding a row queues a load on a two-thread pool. When a bitmap arrives it is stored
 * in the bitmaps array and posted to the UI thread of the activity that ActivityManager returns.
 * That post only lands if the holder still shows the same position. setImageUrls swaps in a new
 * URL array and a fresh, empty cache.
 */
package com.raltanor.spotled.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.ImageUrl;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context context;
    private ImageUrl[] imageUrls;
    private Bitmap[] bitmaps;
    /**
     * At most two downloads run at once; each further bind waits in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Volatile because it is written on the UI thread and read on pool threads; when false, queued
     * tasks return before downloading.
     */
    private volatile boolean isStart;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ImageAdapter(Context context, ImageUrl[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // Parallel to imageUrls; a slot stays null until its download succeeds.
        this.bitmaps = new Bitmap[imageUrls.length];
        this.isStart = imageUrls.length > 0;
    }

    public void setImageUrls(ImageUrl[] imageUrls) {
        this.imageUrls = imageUrls;
        this.bitmaps = new Bitmap[imageUrls.length];
        this.isStart = imageUrls.length > 0;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageUrl imageUrl = imageUrls[position];
        showImage(holder, Utils.isEmptyString(imageUrl.getImage()) ?
                imageUrl.getUrl() : imageUrl.getImage(), position);
        holder.imageView.setOnClickListener((view) -> {
            OnItemClickListener listener = this.listener;
            if (listener != null) {
                // Reports the position captured when this row was bound.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Returns null until that position's bitmap has loaded.
     */
    public Bitmap getBitmap(int position) {
        return bitmaps[position];
    }

    private void showImage(ViewHolder viewHolder, final String url, final int pos) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!isStart) {
                    return;
                }
                // Runs on a pool thread. A null result leaves the cache slot empty and the row's
                // ImageView unchanged.
                Bitmap bitmap = ImageUtil.getURLImage(url);
                if (bitmap != null) {
                    // The image list may have been replaced while loading
                    if (bitmaps.length <= pos) {
                        return;
                    }
                    bitmaps[pos] = bitmap;
                    // The holder captured at bind time gets the bitmap only while it still shows
                    // this position.
                    showImage(viewHolder, bitmap, pos);
                }
            }
        });
    }

    private void showImage(ViewHolder viewHolder, Bitmap bitmap, int pos) {
        // If ActivityManager has no current activity, the bitmap stays cached but is not shown; a
        // later bind downloads it again.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (viewHolder.getAdapterPosition() == pos) {
                    viewHolder.imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

}
