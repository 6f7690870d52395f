/*
 * Feeds a language picker list through the BaseAdapter contract. Each row shows a display name, a
 * check icon when selected, and a divider. The constructor fills twelve fixed languages with
 * localized names and LanguageType codes. setData can replace them with raw strings. Selection is
 * held in each Item's flag. Both selectItem methods rewrite every flag, so at most one position is
 * marked, or with duplicate codes several rows are.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.LanguageType;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    /**
     * Rows in display order. Each holds a shown name, a language code and a selection flag.
     */
    private List<Item> itemList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.initData();
    }

    /**
     * Each string serves as both display name and code, and every item starts unselected. This
     * method does not notify observers, so the new rows appear at the next selectItem call or
     * other refresh.
     */
    public void setData(List<String> languageList) {
        itemList.clear();
        for (String language : languageList) {
            Item item = new Item();
            item.name = language;
            item.language = language;
            itemList.add(item);
        }
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable across setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches child views only for a new row; a recycled view gets its holder back
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_language, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.view = view;
            viewHolder.textView = view.findViewById(R.id.tv_name);
            viewHolder.imageView = view.findViewById(R.id.iv_image);
            viewHolder.lineView = view.findViewById(R.id.view_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Item item = itemList.get(i);
        // Selected rows get the FA6400 text colour and a visible check icon, and other rows get
        // the primary colour with the icon hidden.
        int color = item.isSelected ? R.color.color_FA6400 : R.color.textColorPrimary;
        viewHolder.textView.setText(item.name);
        viewHolder.textView.setTextColor(context.getColor(color));
        viewHolder.imageView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        // Hides the divider only under the last row; with twelve items that is index 11.
        viewHolder.lineView.setVisibility(i + 1 == itemList.size() ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Marks only the given index. -1 or any out-of-range value leaves every row unselected.
     */
    public void selectItem(int position) {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).isSelected = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty code clears every selection. Otherwise each row whose code equals the
     * argument exactly is marked, and the rest are cleared.
     */
    public void selectItem(String language) {
        if (Utils.isEmptyString(language)) {
            selectItem(-1);
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            Item item = itemList.get(i);
            item.isSelected = item.language.equals(language);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the code, not the display name, which is what selectItem(String) compares against.
     */
    public String getLanguage(int position) {
        return itemList.get(position).language;
    }

    /**
     * Adds twelve languages in a fixed order, so Simplified Chinese is position 0 and Thai is
     * position 11.
     */
    private void initData() {
        itemList.clear();
        Item item = new Item();
        item.name = context.getString(R.string.simplified_chinese);
        item.language = LanguageType.SIMPLIFIED_CHINESE.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.traditional_chinese);
        item.language = LanguageType.TRADITIONAL_CHINESE.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.english);
        item.language = LanguageType.ENGLISH.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.korean);
        item.language = LanguageType.KOREA.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.germany);
        item.language = LanguageType.GERMANY.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.spain);
        item.language = LanguageType.SPAIN.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.portugal);
        item.language = LanguageType.PORTUGAL.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.japan);
        item.language = LanguageType.JAPAN.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.russia);
        item.language = LanguageType.RUSSIA.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.france);
        item.language = LanguageType.FRANCE.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.italy);
        item.language = LanguageType.ITALY.getLanguage();
        itemList.add(item);

        item = new Item();
        item.name = context.getString(R.string.thailand);
        item.language = LanguageType.THAILAND.getLanguage();
        itemList.add(item);
    }

    private static class ViewHolder {

        private View view;
        private TextView textView;
        private ImageView imageView;
        private View lineView;

    }

    private static class Item {
        private String name;
        private String language;
        private boolean isSelected;
    }

}
