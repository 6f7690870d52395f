/*
 * Shows a two-wheel dialog for choosing a font, first by name and then by dot-matrix size, and
 * passes the chosen Font and both wheel indices to a listener. The constructor first fills the
 * lookup structures in initData and settles the starting indices. It then configures and builds
 * the picker, restyles its buttons, loads the two lists and shows the dialog at once. On confirm,
 * the two indices are mapped back through the name list and that name's size list to form a key
 * into fontMap.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontPickerView {
    /**
     * Font to preselect; a null font starts both wheels at their first entry.
     */
    private Font font;
    /**
     * Starting wheel indices; -1 in either one tells initData to find font by its name and size
     * instead.
     */
    private int options1;
    private int options2;
    private Context context;
    private OptionsPickerView optionsPickerView;

    /**
     * If two fonts share both name and size, the one later in the font list replaces the earlier
     * one.
     */
    private Map<String, Font> fontMap = new HashMap<>(); // 字体map，字体名称和点阵字数组成key

    /**
     * Each name appears once, in the order the font list first shows it; a position here is the
     * first wheel's index.
     */
    private List<String> options1Items = new ArrayList<>(); // 字体名称list

    // 点阵字数集合
    private List<List<String>> options2Items = new ArrayList<>();

    public FontPickerView(Context context, Font font, int options1, int options2, final FontPickerViewListener listener) {
        this.context = context;
        this.font = font;
        this.options1 = options1;
        this.options2 = options2;

        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int o1, int o2, int o3, View view) {
                // The lists are parallel, so o2 counts only within the sizes of the name at o1.
                // Sizes are kept as text and parsed back to int to rebuild the map key.
                String fontName = options1Items.get(o1);
                String fontSize = options2Items.get(o1).get(o2);
                Font f = fontMap.get(Utils.getFontKey(fontName, Integer.parseInt(fontSize)));
                // With a null listener, confirming a choice does nothing.
                if (listener != null) {
                    listener.onOptionsSelect(f, o1, o2);
                }
            }
        });
        // 初始化数据
        initData();
        // 设置字体大小
        optionsPickerBuilder.setContentTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6.5f, context.getResources().getDisplayMetrics()));
        optionsPickerBuilder.setSubmitColor(context.getColor(R.color.color_353535));
        optionsPickerBuilder.setCancelColor(context.getColor(R.color.color_353535));
        optionsPickerBuilder.setTitleBgColor(context.getColor(R.color.white));
        optionsPickerBuilder.setBgColor(context.getColor(R.color.color_F5F5F5));
        optionsPickerBuilder.setTextColorCenter(context.getColor(R.color.color_BEF000));
        optionsPickerBuilder.setCancelText(context.getString(R.string.cancel));
        optionsPickerBuilder.setSubmitText(context.getString(R.string.confirm));
        // Touching outside the dialog does not dismiss it.
        optionsPickerBuilder.setOutSideCancelable(false);
        // Uses the indices as initData adjusted them, which is why initData runs before this call.
        optionsPickerBuilder.setSelectOptions(this.options1, this.options2);

        optionsPickerView = optionsPickerBuilder.build();
        // The buttons exist only after build has created the view, so restyling has to follow it.
        setLayoutParams();
        optionsPickerView.setPicker(options1Items, options2Items);

        optionsPickerView.show();
    }

    /**
     * Example: fonts (A,12), (A,16), (B,12) give names [A, B] and sizes [[12, 16], [12]]. With
     * font (A,16) and both indices -1, the start becomes options1 0, options2 1. A name or size
     * that is not found falls back to index 0.
     */
    private void initData() {
        List<Font> fonts = getFontList();
        for (Font f : fonts) {
            fontMap.put(Utils.getFontKey(f.getName(), f.getSize()), f);
            if (!options1Items.contains(f.getName())) {
                options1Items.add(f.getName());
            }
        }

        for (String fontName : options1Items) {
            List<String> sizes = new ArrayList<>();
            for (Font f : fonts) {
                if (fontName.equals(f.getName())) {
                    sizes.add(String.valueOf(f.getSize()));
                }
            }
            options2Items.add(sizes);
        }

        if (font == null) {
            options1 = 0;
            options2 = 0;
        } else if (options1 == -1 || options2 == -1) {
            options1 = 0;
            options2 = 0;
            for (int i = 0; i < options1Items.size(); i++) {
                if (options1Items.get(i).equals(font.getName())) {
                    options1 = i;
                    break;
                }
            }
            List<String> os = options2Items.get(options1);
            for (int i = 0; i < os.size(); i++) {
                if (os.get(i).equals(String.valueOf(font.getSize()))) {
                    options2 = i;
                    break;
                }
            }
        }
    }

    /**
     * Clears the buttons' own padding, then sets a 20dp start margin on Cancel and a 20dp end
     * margin on Confirm. The casts assume the picker lays both buttons out in a RelativeLayout.
     */
    private void setLayoutParams() {
        Button btnCancel = (Button)optionsPickerView.findViewById(R.id.btnCancel);
        Button btnSubmit = (Button)optionsPickerView.findViewById(R.id.btnSubmit);
        // 取消padding属性、由布局设置
        btnCancel.setPadding(0, 0, 0, 0);
        btnSubmit.setPadding(0, 0, 0, 0);

        int margin = Utils.dp2px(context, 20);
        RelativeLayout.LayoutParams cancelLayoutParams = (RelativeLayout.LayoutParams)btnCancel.getLayoutParams();
        cancelLayoutParams.setMarginStart(margin);

        RelativeLayout.LayoutParams submitLayoutParams = (RelativeLayout.LayoutParams)btnSubmit.getLayoutParams();
        submitLayoutParams.setMarginEnd(margin);
    }

    /**
     * Returns a new list with the manager's fonts in their order, so the picker works on its own
     * list and not on the one returned by getFontAll.
     */
    private List<Font> getFontList() {
        List<Font> fonts = ApplicationContext.getInstance().getFontManager().getFontAll();
        List<Font> xposedFonts = new ArrayList<>();

        for (Font f : fonts) {
            xposedFonts.add(f);
        }

        return xposedFonts;
    }

    /**
     * The indices it receives can be passed back to the constructor to reopen the picker at the
     * same place.
     */
    public interface FontPickerViewListener {
        void onOptionsSelect(Font font, int options1, int options2);
    }
}
