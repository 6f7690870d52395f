// Stand-in for the options picker of the options-picker library (com.bigkoo.pickerview), which no
// reachable registry serves. A panel at the bottom of the screen holding either the caller's own
// layout, or a bar with Cancel/Submit buttons (ids btnCancel/btnSubmit of the app's resources)
// over one wheel per option column, the second column's items following the first's selection.
// Submit reports the wheels' indexes to the select listener; every way of closing ends in the
// dismiss listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder builder;
    private final Dialog dialog;
    private final LinearLayout contentContainer;
    private WheelView wheel1;
    private WheelView wheel2;
    private List<List<T>> options2Items;
    private OnDismissListener onDismissListener;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        } else {
            initDefaultLayout(context);
        }

        FrameLayout dialogRoot = new FrameLayout(context);
        dialogRoot.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogRoot);
        dialog.setCancelable(builder.outSideCancelable);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        if (builder.outSideCancelable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        } else {
            // Touches outside the panel reach the screen behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(OptionsPickerView.this);
            }
        });
    }

    /**
     * Fills the wheels of the default layout and turns them to the builder's select options.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        wheel1.setItems(options1Items);
        wheel1.setCurrentItem(builder.option1);
        showOptions2(wheel1.getCurrentItem());
        wheel2.setCurrentItem(builder.option2);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    /**
     * The panel holding the picker's content; its parent fills the picker window.
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    private void initDefaultLayout(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout topBar = new RelativeLayout(context);
        if (builder.titleBgColor != null) {
            topBar.setBackgroundColor(builder.titleBgColor);
        }
        Button btnCancel = createButton(context, "btnCancel",
                builder.cancelText != null ? builder.cancelText : context.getString(android.R.string.cancel),
                builder.cancelColor);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        topBar.addView(btnCancel, cancelParams);
        Button btnSubmit = createButton(context, "btnSubmit",
                builder.submitText != null ? builder.submitText : context.getString(android.R.string.ok),
                builder.submitColor);
        RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        submitParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        topBar.addView(btnSubmit, submitParams);
        contentContainer.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setBackgroundColor(builder.bgColor != null ? builder.bgColor : Color.WHITE);
        wheel1 = createWheel(context);
        wheel2 = createWheel(context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentContainer.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The second wheel always lists the items belonging to the first wheel's selection.
        wheel1.setOnItemSelectedListener(this::showOptions2);

        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> {
            // An empty picker offers nothing to choose.
            if (wheel1.getItemsCount() > 0 && builder.optionsSelectListener != null) {
                builder.optionsSelectListener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), 0, v);
            }
            dismiss();
        });
    }

    private void showOptions2(int option1) {
        wheel2.setItems(options2Items.isEmpty() ? null : options2Items.get(option1));
    }

    private Button createButton(Context context, String idName, String text, Integer color) {
        Button button = new Button(context);
        // The ids are the app's resource ids, so callers can look the buttons up by them.
        button.setId(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        button.setText(text);
        button.setBackground(null);
        if (color != null) {
            button.setTextColor(color);
        }
        return button;
    }

    private WheelView createWheel(Context context) {
        WheelView wheel = new WheelView(context, null);
        wheel.setTextSize(builder.contentTextSize);
        if (builder.textColorCenter != null) {
            wheel.setTextColorCenter(builder.textColorCenter);
        }
        return wheel;
    }
}
