/*
 * Shows one square swatch for each entry of Constants.COLORS, highlights at most one position and
 * reports the tapped colour through ColorAdapterListener. The selection can be set from outside by
 * colour value through setSelected or by a tap. Both paths end in setSelectPosition, which rebinds
 * every swatch so the previous highlight clears.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.ShapeTextView;

public class ColorAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no swatch is highlighted.
     */
    private int selectPosition = -1;
    private int imageWidth;

    private Context context;

    public interface ColorAdapterListener {
        void onClicked(int color);
    }

    private ColorAdapterListener listener;

    public void setListener(ColorAdapterListener listener) {
        this.listener = listener;
    }

    public ColorAdapter(Context context) {
        this.context = context;
        // Five swatches share the width left after subtracting dp_180: 1080 px minus 540 px leaves
        // 540, giving 108 px swatches. The int cast applies to the difference, and the division
        // then truncates.
        imageWidth = (int) (Utils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.dp_180)) / 5;
    }

    /**
     * Picks the first index holding that colour; an unknown colour leaves selectPosition at -1 and
     * clears the highlight.
     */
    public void setSelected(int color) {
        selectPosition = -1;
        for (int i = 0; i < Constants.COLORS.length; i++) {
            if (Constants.COLORS[i] == color) {
                selectPosition = i;
                break;
            }
        }
        setSelectPosition(selectPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.textView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageWidth;
        boolean isSelected = selectPosition == position;
        // The view's selected state is what shows the highlight.
        viewHolder.textView.setSelected(isSelected);
        int color = Constants.COLORS[position];
        int backgroundColor = Utils.rgb(color);
        viewHolder.textView.setShapeBgColor(backgroundColor, backgroundColor);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position rather than the position captured at
                // bind time, which may no longer match after rows are rebound.
                setSelectPosition(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onClicked(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Constants.COLORS.length;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ShapeTextView textView;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_color);
            view = itemView;
        }
    }

    private void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyItemRangeChanged(0, Constants.COLORS.length);
    }
}
