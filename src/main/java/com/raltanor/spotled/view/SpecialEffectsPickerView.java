/*
 * Shows a picker dialog that wraps a SpecialEffectsView so the user can choose an effect mode and
 * a time, and reports the choice through OnChangeListener. The constructor builds the dialog from
 * a custom layout and shows it at once. The layout callback wires the cancel and confirm buttons
 * back to onClick and keeps the effect view for later calls. The mode is tracked live from the
 * effect view's callbacks, while the time is read only when confirm is pressed.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class SpecialEffectsPickerView implements View.OnClickListener {
    private OptionsPickerView optionsPickerView;
    private Context context;
    private SpecialEffectsView mSpecialEffectsView;
    /**
     * Mirrors the effect view's mode; init and onModeChanged update it, and it is sent on confirm.
     */
    private int mode = 0;
    private OnChangeListener listener;

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public SpecialEffectsPickerView(Context context) {

        this.context = context;
        // The selection callback is left empty because results come from the custom buttons in
        // onClick, not from the picker's own options.
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
            }
        });

        builder.setLayoutRes(R.layout.layout_special_effects, new CustomListener() {
            @Override
            public void customLayout(View view) {
                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                Button btn_confirm = view.findViewById(R.id.btn_confirm);
                // Kept so init and onClick can reach the effect view; init dereferences it, so it
                // must only be called after this callback has run.
                mSpecialEffectsView = view.findViewById(R.id.view_special_effects);
                mSpecialEffectsView.setTimeMax(400);
                mSpecialEffectsView.setListener(new SpecialEffectsView.SpecialEffectsViewListener() {
                    @Override
                    public void onModeChanged(int value) {
                        mode = value;
                    }

                    @Override
                    public void onTimeChanged(int value) {
                    }
                });

                Utils.setBlackHeight(context, view);
                btn_cancel.setOnClickListener(SpecialEffectsPickerView.this);
                btn_confirm.setOnClickListener(SpecialEffectsPickerView.this);

            }
        });

        // With outside taps disabled the dialog closes only through the two buttons, so every
        // close reaches the listener.
        builder.setOutSideCancelable(false);
        optionsPickerView = builder.build();
        optionsPickerView.show();
    }

    /**
     * Seeds the mode both here and in the view, because the view's setMode does not fire
     * onModeChanged.
     */
    public void init(int value, int mode) {
        this.mode = mode;
        mSpecialEffectsView.setProgress(value);
        mSpecialEffectsView.setMode(mode);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            optionsPickerView.dismiss();
            if (listener != null) listener.onCanceled();
        } else if (view.getId() == R.id.btn_confirm) {
            optionsPickerView.dismiss();
            // The raw seek bar progress is converted by Utils.getKeepTime before it is reported;
            // the dialog is dismissed first, then the listener, if set, receives time and mode.
            int time = Utils.getKeepTime(mSpecialEffectsView.getProgress());

            if (listener != null) listener.onConfirmed(time, mode);
        }
    }

    public interface OnChangeListener {
        void onConfirmed(int time, int mode);

        void onCanceled();
    }
}
