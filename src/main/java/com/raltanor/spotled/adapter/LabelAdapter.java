/*
 * Holds one single-choice list of text chips that serves either for picking a style or for picking
 * a resolution. Which kind it holds depends on whether initStyle or initResolution was called
 * last. Both reset the selection to the first chip. Tapping a chip moves the selection and rebinds
 * all rows so only one chip is highlighted. getSelectedSata returns the chosen GeneratePicture,
 * with its style or resolution field filled according to the mode.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.GeneratePicture;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {

    private Context context;
    private List<GeneratePicture> generatePictureList = new ArrayList<>();
    // 0.选择样式 1.选择规格
    private int type;
    /**
     * Stays -1 until one of the init methods sets it to 0.
     */
    private int selectPosition = -1;

    public LabelAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds one chip per entry in Constants.STYLE, in that order, with the first one selected.
     */
    public void initStyle() {
        type = 0;
        selectPosition = 0;
        generatePictureList.clear();
        for (String style : Constants.STYLE) {
            GeneratePicture generatePicture = new GeneratePicture();
            generatePicture.setStyle(style);
            this.generatePictureList.add(generatePicture);
        }
    }

    public void initResolution() {
        initResolution(false);
    }

    /**
     * Always builds three chips. With isEnglish true the first chip holds "1024x1024" and shows
     * that same text. With false it holds "1024*1024" and shows the square_diagram string. The
     * other two follow the same pattern: "512x512"/"256x256" in English mode, and
     * "1024*1536"/"1536*1024" with the vertical and horizontal labels otherwise.
     */
    public void initResolution(boolean isEnglish) {
        type = 1;
        selectPosition = 0;
        generatePictureList.clear();

        String innerResolution = isEnglish ? "1024x1024" : "1024*1024";
        String resolution = isEnglish ? innerResolution : context.getString(R.string.square_diagram);
        GeneratePicture generatePicture1 = new GeneratePicture();
        generatePicture1.setResolution(innerResolution);
        generatePicture1.setResolutionStr(resolution);
        this.generatePictureList.add(generatePicture1);

        innerResolution = isEnglish ?"512x512" : "1024*1536";
        resolution = isEnglish ? innerResolution : context.getString(R.string.vertical_view);
        GeneratePicture generatePicture2 = new GeneratePicture();
        generatePicture2.setResolution(innerResolution);
        generatePicture2.setResolutionStr(resolution);
        this.generatePictureList.add(generatePicture2);

        innerResolution = isEnglish ? "256x256" : "1536*1024";
        resolution = isEnglish ? innerResolution : context.getString(R.string.horizontal_view);
        GeneratePicture generatePicture3 = new GeneratePicture();
        generatePicture3.setResolution(innerResolution);
        generatePicture3.setResolutionStr(resolution);
        this.generatePictureList.add(generatePicture3);
        // Rebinds the rows over the new list's range, which is three in this method.
        notifyItemRangeChanged(0, generatePictureList.size());
    }

    /**
     * Call initStyle or initResolution first; at the initial -1 the list lookup throws
     * IndexOutOfBoundsException.
     */
    public GeneratePicture getSelectedSata() {
        return generatePictureList.get(selectPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GeneratePicture generatePicture = generatePictureList.get(position);
        // In mode 0 the chip shows the style; otherwise it shows the display label, not the stored
        // resolution value.
        String content = type == 0 ? generatePicture.getStyle() : generatePicture.getResolutionStr();
        // The selected chip gets the darker text and the bef000 background, every other chip the
        // lighter text and the f2f2f2 background.
        int style = selectPosition == position
                ? R.color.color_353535
                : R.color.color_666666;
        int backgroundStyle = selectPosition == position
                ? R.drawable.shape_round_bef000_10
                : R.drawable.shape_round_f2f2f2_10;
        holder.textContent.setText(content);
        holder.textContent.setTextColor(context.getColor(style));
        holder.textContent.setBackgroundResource(backgroundStyle);
        holder.textContent.setOnClickListener((view) -> {
            update(holder);
        });
    }

    @Override
    public int getItemCount() {
        return generatePictureList.size();
    }

    private void update(ViewHolder viewHolder) {
        // The position is read when tapped, and rebinding the full range clears the highlight from
        // the previously selected chip.
        selectPosition = viewHolder.getAdapterPosition();
        notifyItemRangeChanged(0, generatePictureList.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textContent;

        public ViewHolder(View itemView) {
            super(itemView);
            textContent = itemView.findViewById(R.id.tv_content);
        }
    }

}
