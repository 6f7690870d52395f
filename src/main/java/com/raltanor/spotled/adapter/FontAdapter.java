/*
 * Shows a device's fonts as RecyclerView rows, each with download and update buttons set from the
 * row's state. The two-list setFont merges fonts stored locally with an online list, matching them
 * on a key built from id, size, width and height. Taps are forwarded to an OnClickListener with
 * the row's Font. Download and update taps first record the tapped position and rebind. Delete
 * asks the application's font manager whether the device holds that font before calling the
 * listener.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * One entry per visible row, in display order; each setFont call clears and rebuilds it
     * completely.
     */
    private List<FontItem> fontItemList = new ArrayList<>();
    private int selectPosition = -1;
    /**
     * Used only by the delete tap, to look the row's font up among the fonts stored for this
     * device.
     */
    private Device device;
    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the Font wrapped by the tapped row, which in a merged list may be
     * either the local or the online instance.
     */
    public interface OnClickListener {
        void onUpdatedClicked(Font font);

        void onDeletedClicked(Font font);

        void onDownloadedClicked(Font font);
    }

    /**
     * Rows built here never carry the update flag, so at most the download button shows, and only
     * for fonts whose row id is 0.
     */
    public FontAdapter(Context context, Device device, List<Font> fontList) {
        this.context = context;
        this.device = device;
        for (Font font : fontList) {
            addFontItem(font);
        }
    }

    /**
     * Replaces every row with an unflagged item, in list order, then rebinds the whole list.
     */
    public void setFont(List<Font> fontList) {
        fontItemList.clear();
        for (Font font : fontList) {
            addFontItem(font);
        }
        notifyDataSetChanged();
    }

    /**
     * Online order decides the row order, and local-only fonts go last. Example: local {A v2, C
     * v1}, online {A v1, B v1}. A matches and 2 > 1, so the local A takes the online row id and is
     * flagged. B has no local match and is added as is. C is left in the map and appended, giving
     * rows A(flagged), B, C.
     */
    public void setFont(List<Font> localFontList, List<Font> onlineFontList) {
        fontItemList.clear();
        Map<String, Font> localFontMap = new HashMap<>();
        for (Font font : localFontList) {
            // If two local fonts share a key, the later one overwrites the earlier, so only the
            // later one can match or be appended.
            localFontMap.put(getFontId(font), font);
        }
        for (Font font : onlineFontList) {
            String id = getFontId(font);
            Font localFont = localFontMap.get(id);
            if (localFont == null) {
                addFontItem(font);
            } else {
                // The local instance is used only when its version is strictly higher; on equal
                // versions the online font is shown without the flag.
                boolean isUpdate = localFont.getVersion() > font.getVersion();
                if (isUpdate) {
                    // Copying the row id must come before addFontItem, because FontItem.id is read
                    // from getRowId at the moment the item is built.
                    localFont.setRowId(font.getRowId());
                    addFontItem(localFont, true);
                } else {
                    addFontItem(font);
                }
                // Removing the matched key keeps the final loop from adding it twice. It also
                // means a second online entry with the same key finds no match and is added as a
                // plain online font.
                localFontMap.remove(id);
            }
        }
        // Local-only fonts follow in HashMap iteration order, which does not follow their order in
        // localFontList.
        for (Font font : localFontMap.values()) {
            addFontItem(font);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the matching key, for example id 3, size 16, width 8, height 16 gives "3_16_8_16";
     * fonts equal in all four fields count as the same font.
     */
    private String getFontId(Font font) {
        return font.getId() + "_" + font.getSize() +
                "_" + font.getWidth() + "_" + font.getHeight();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        FontItem fontItem = fontItemList.get(position);
        Utils.setFontName(viewHolder.textName, fontItem.font);
        viewHolder.imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when tapped, not captured at bind time, so it follows the
                // row if items shifted after binding.
                setSelectPosition(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onDownloadedClicked(fontItem.font);
                }
            }
        });
        viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means the device holds no font with this row id; a toast is shown
                // and the listener is not called.
                Font font = ApplicationContext.getInstance()
                        .getFontManager().getFontOfDevice(device, fontItem.font.getRowId());
                if (font == null) {
                    ToastUtil.show(context.getString(R.string.font_not_empty));
                    return;
                }
                if (listener != null) {
                    listener.onDeletedClicked(fontItem.font);
                }
            }
        });
        viewHolder.imageUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectPosition(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onUpdatedClicked(fontItem.font);
                }
            }
        });
        viewHolder.layoutFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Recycled holders keep the visibility left by their previous row, so all three buttons
        // are hidden first and only the ones this row needs are shown again.
        viewHolder.imageDelete.setVisibility(View.GONE);
        viewHolder.imageDownload.setVisibility(View.GONE);
        viewHolder.imageUpdate.setVisibility(View.GONE);
        if (fontItem.isUpdate) {
            viewHolder.imageUpdate.setVisibility(View.VISIBLE);
        }
        // Fonts without a row id are not stored yet and can be downloaded
        if (fontItem.id == 0) {
            viewHolder.imageDownload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return fontItemList.size();
    }

    private void addFontItem(Font font) {
        addFontItem(font, false);
    }

    /**
     * The row id is copied at this point, so later changes to the Font's row id do not change the
     * row's download state.
     */
    private void addFontItem(Font font, boolean isUpdate) {
        FontItem fontItem = new FontItem();
        fontItem.id = font.getRowId();
        fontItem.name = font.getName();
        fontItem.isUpdate = isUpdate;
        fontItem.font = font;
        fontItemList.add(fontItem);
    }

    /**
     * Rebinds every row, not only the old and new positions.
     */
    private void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout layoutContent;
        ConstraintLayout layoutFont;
        ImageView imageFont;
        ImageView imageDownload;
        ImageView imageDelete;
        ImageView imageUpdate;
        TextView textName;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.tv_name);
            imageFont = itemView.findViewById(R.id.iv_font);
            imageDownload = itemView.findViewById(R.id.iv_download);
            imageDelete = itemView.findViewById(R.id.iv_deleted);
            imageUpdate = itemView.findViewById(R.id.iv_update);
            layoutFont = itemView.findViewById(R.id.cl_font);
            layoutContent = itemView.findViewById(R.id.cl_content);
            view = itemView;
        }
    }

    private static class FontItem {
        private long id;
        private String name;
        private boolean isUpdate;
        private Font font;
    }

    /**
     * Gives the row a 20-pixel top margin, wrapping the current params in MarginLayoutParams when
     * they do not already carry margins.
     */
    private void setLayoutParams(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMargins(0, 20, 0, 0);
        holder.view.setLayoutParams(marginLayoutParams);
    }

}
