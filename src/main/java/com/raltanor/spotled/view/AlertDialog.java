/*
 * Builds and shows a styled modal dialog with an optional title, message and up to two buttons,
 * using chained calls. The constructor captures the default display. builder() must come next,
 * because it inflates the layout, finds every child view, hides them all and creates the Dialog
 * that the setters and setCancelable use. The setters only fill in views and raise the show flags;
 * show() then runs setLayout, which turns those flags into visibility and background choices
 * before the dialog appears. Clicking either button runs the caller's listener, if there is one,
 * and then dismisses the dialog.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raltanor.spotled.R;

public class AlertDialog {
    private final Context context;
    /**
     * Used only by builder, to size the dialog's background from the display width.
     */
    private final Display display;

    private Dialog dialog;
    private LinearLayout layoutBg;
    private ImageView imageLine;
    private TextView textTitle;
    private TextView textMsg;
    private Button btnNeg;
    private Button btnPos;

    /**
     * These flags are raised by the setters, cleared by setGone and read only by setLayout when
     * show() runs.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        // The view is inflated with no parent, so the Dialog that receives it in setContentView
        // becomes its container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alert_dialog, null);

        layoutBg = view.findViewById(R.id.layout_bg);
        textTitle = view.findViewById(R.id.tv_title);
        textMsg = view.findViewById(R.id.tv_msg);
        btnNeg = view.findViewById(R.id.btn_neg);
        btnPos = view.findViewById(R.id.btn_pos);
        imageLine = view.findViewById(R.id.iv_line);
        // Every child starts hidden so that only the parts requested before show() become visible.
        setGone();

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The background takes 85% of the display width and wraps its height; on a 1080 px wide
        // display this is 918 px.
        layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setGone() {
        // The null check lets setGone run before builder(); in that case only the flags are reset.
        if (layoutBg != null) {
            textTitle.setVisibility(View.GONE);
            textMsg.setVisibility(View.GONE);
            btnNeg.setVisibility(View.GONE);
            btnPos.setVisibility(View.GONE);
            imageLine.setVisibility(View.GONE);
        }
        showTitle = false;
        showMsg = false;
        showPosBtn = false;
        showNegBtn = false;
        return this;
    }

    /**
     * Set the title.
     */
    public AlertDialog setTitle(String title) {
        showTitle = true;
        // A null or empty title falls back to the dialog_title string resource.
        if (TextUtils.isEmpty(title)) {
            textTitle.setText(context.getString(R.string.dialog_title));
        } else {
            textTitle.setText(title);
        }
        return this;
    }

    /**
     * Set message content.
     */
    public AlertDialog setMsg(String msg) {
        showMsg = true;
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message shows as blank text, but the message view is still made
            // visible.
            textMsg.setText("");
        } else {
            textMsg.setText(msg);
        }
        return this;
    }

    /**
     * Set whether the dialog can be cancelled.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Set the positive button with the default text color.
     */

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // -1 marks "no colour given", and the three-argument overload maps it to the default blue
        // resource.
        return setPositiveButton(text, -1, listener);
    }

    /**
     * Set the color of the positive button text.
     */
    public AlertDialog setPositiveButton(String text, int colorId, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btnPos.setText("");
        } else {
            btnPos.setText(text);
        }
        // colorId is a colour resource id resolved through ContextCompat, not a packed colour
        // value; -1 selects R.color.color_037BFF.
        btnPos.setTextColor(ContextCompat.getColor(context, (colorId == -1 ? R.color.color_037BFF : colorId)));
        // The wrapper runs the caller's listener first and then dismisses, so the listener never
        // has to close the dialog itself.
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }


    /**
     * Set the negative button with the default text color.
     */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        // -1 selects the same default colour resource as the positive button.
        return setNegativeButton(text, -1, listener);
    }

    /**
     * Set the color of the negative button text.
     */
    public AlertDialog setNegativeButton(String text, int colorId, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btnNeg.setText("");
        } else {
            btnNeg.setText(text);
        }
        btnNeg.setTextColor(ContextCompat.getColor(context, (colorId == -1 ? R.color.color_037BFF : colorId)));
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    private void setLayout() {
        // If there is neither a title nor a message, an empty title is still shown so the dialog
        // keeps its header space.
        if (!showTitle && !showMsg) {
            textTitle.setText("");
            textTitle.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            textTitle.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            textMsg.setVisibility(View.VISIBLE);
        }

        // If no button was set, a blank positive button that only dismisses the dialog is shown,
        // so the dialog can still be closed by a tap.
        if (!showPosBtn && !showNegBtn) {
            btnPos.setText("");
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alert_dialog_selector);
            btnPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // With both buttons, each gets a half-rounded selector (negative on the left, positive on
        // the right) and the divider image between them is shown.
        if (showPosBtn && showNegBtn) {
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            btnNeg.setVisibility(View.VISIBLE);
            btnNeg.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            imageLine.setVisibility(View.VISIBLE);
        }

        // A lone button, positive or negative, uses the full-width selector.
        if (showPosBtn && !showNegBtn) {
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alert_dialog_selector);
        }

        if (!showPosBtn && showNegBtn) {
            btnNeg.setVisibility(View.VISIBLE);
            btnNeg.setBackgroundResource(R.drawable.alert_dialog_selector);
        }
    }

    public void show() {
        // setLayout must run before dialog.show() so that visibility and backgrounds are final
        // when the window appears.
        setLayout();
        dialog.show();
    }

    public boolean isShowing() {
        // Before builder() has run there is no Dialog, and this reports false.
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
