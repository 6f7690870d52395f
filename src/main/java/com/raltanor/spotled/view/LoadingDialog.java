/*
 * Builds a loading dialog. The Builder collects three flags: whether the tip text under the
 * spinner shows, whether the dialog can be cancelled, and whether a tap outside cancels it.
 * create() inflates layout_dialog_loading, applies the flags and wraps the view in a dialog themed
 * by R.style.MyDialog. All three flags start as true, so an untouched Builder gives a dialog that
 * shows its tip text and closes on the back key or an outside tap. Showing and dismissing the
 * dialog are left to the caller.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.raltanor.spotled.R;
import com.raltanor.spotled.databinding.LayoutDialogLoadingBinding;

/**
 * Progress spinner dialog (layout_dialog_loading) shown while work runs; built through Builder and
 * dismissed by its owner.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private boolean isShowMessage = true;
        private boolean isCancelable = true;
        private boolean isCancelOutside = true;

        public Builder(Context context) {
            // The same context inflates the layout and owns the dialog, so it must be one that can
            // show windows, such as an activity.
            this.context = context;
        }

        /**
         * false hides the tip text under the spinner.
         */
        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * Each call inflates a fresh layout and makes a new dialog, so one Builder can produce
         * several dialogs with the same settings.
         */
        public LoadingDialog create() {
            LayoutDialogLoadingBinding binding = LayoutDialogLoadingBinding.inflate(LayoutInflater.from(context));
            binding.tipTextView.setVisibility(isShowMessage ? View.VISIBLE : View.GONE);
            LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialog);
            dialog.setContentView(binding.getRoot());
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelOutside);
            return dialog;
        }
    }
}
