/*
 * Wraps one Dialog, built from layout_prompt, that asks the user to cancel or confirm. Each show
 * method fills in or hides parts of the shared views for one kind of prompt, then shows the
 * dialog. The close icon, the cancel card and the Back key lead to cancel; the ok and confirm
 * texts lead to confirm. Both paths dismiss first, then tell the listener. Show methods only set
 * text and hide views, never restore them, so reusing one instance carries changes into later
 * prompts.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;
import com.meetsl.scardview.SCardView;

public class PromptDialog implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private TextView mTextTitle, mTextContent, mTextOk, mTextConfirm;
    private SCardView mSCardCancel;
    private ImageView mImageLogo, mImageClose;
    private PromptListener listener;

    public void setListener(PromptListener listener) {
        this.listener = listener;
    }

    public PromptDialog(Context context) {
        mContext = context;
        init();
    }

    /**
     * Set by show and cleared by dismiss; isShowing returns this flag without asking the dialog.
     */
    private boolean isShown = false;
    /**
     * The constructor already runs this, so another call builds a new dialog and replaces every
     * view reference.
     */
    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_prompt, null);
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        // Outside touches never close the prompt, and Back goes through the key listener below.
        mDialog.setCanceledOnTouchOutside(false);
        mTextTitle = mDialog.findViewById(R.id.tv_title);
        mTextContent = mDialog.findViewById(R.id.tv_content);
        mTextOk = mDialog.findViewById(R.id.tv_ok);
        mSCardCancel = mDialog.findViewById(R.id.scard_cancel);
        mTextConfirm = mDialog.findViewById(R.id.tv_confirm);
        mImageLogo = mDialog.findViewById(R.id.iv_logo);
        mImageClose = mDialog.findViewById(R.id.iv_close);
        // 按钮事件
        mTextOk.setVisibility(View.GONE);
        mImageClose.setOnClickListener(this);
        mTextOk.setOnClickListener(this);
        mSCardCancel.setOnClickListener(this);
        mTextConfirm.setOnClickListener(this);
        // 位置
        Utils.setDialogWidth(mContext, mDialog, view);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on press and on release, so the dialog's own cancel never runs.
                // cancel fires once, on release, and the listener hears onCanceled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        cancel();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; any other id does nothing.
        if (v.getId() == R.id.iv_close || v.getId() == R.id.scard_cancel) {
            cancel();
        } else if (v.getId() == R.id.tv_ok || v.getId() == R.id.tv_confirm) {
            confirm();
        }
    }

    public void show() {
        isShown = true;
        mDialog.show();
    }

    public boolean isShowing() {
        return isShown;
    }

    public void dismiss() {
        isShown = false;
        // The flag is cleared first, even when the dialog is absent or already closed.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Leaves the confirm text as the layout or an earlier call set it.
     */
    public void showDelete() {
        mTextTitle.setText(R.string.delete_prompt_title);
        mTextContent.setText(R.string.delete_prompt_content);
        mImageLogo.setVisibility(View.GONE);
        show();
    }

    public void showLogout() {
        mTextTitle.setText(R.string.logout);
        mTextContent.setText(R.string.logout_content);
        mTextConfirm.setText(R.string.logout);
        mImageLogo.setVisibility(View.GONE);
        mImageClose.setVisibility(View.GONE);
        show();
    }

    public void showDisconnect() {
        mTextContent.setText(R.string.disconnect_device);
        mTextConfirm.setText(R.string.confirm);
        mImageLogo.setVisibility(View.GONE);
        mImageClose.setVisibility(View.GONE);
        mTextTitle.setVisibility(View.GONE);
        show();
    }

    /**
     * Like showDisconnect, but the content colour set here stays for later prompts on this
     * instance.
     */
    public void showClearScreen() {
        mTextContent.setText(R.string.clear_screen);
        mTextConfirm.setText(R.string.confirm);
        mTextContent.setTextColor(mContext.getColor(R.color.textColorPrimary));
        mImageLogo.setVisibility(View.GONE);
        mImageClose.setVisibility(View.GONE);
        mTextTitle.setVisibility(View.GONE);
        show();
    }

    public void showText() {
        mTextTitle.setText(mContext.getString(R.string.abandon_edit));
        mTextContent.setText(mContext.getString(R.string.abandon_edit_content));
        mTextConfirm.setText(mContext.getString(R.string.confirm));
        mImageLogo.setVisibility(View.GONE);
        mImageClose.setVisibility(View.GONE);
        show();
    }

    /**
     * The given string becomes the title and the content line is hidden.
     */
    public void showContent(String title) {
        mTextTitle.setText(title);
        mTextConfirm.setText(mContext.getString(R.string.confirm));
        mImageLogo.setVisibility(View.GONE);
        mImageClose.setVisibility(View.GONE);
        mTextContent.setVisibility(View.GONE);
        show();
    }


    /**
     * Dismisses before the listener runs, so the listener sees isShowing false and may show the
     * prompt again.
     */
    private void cancel() {
        dismiss();
        if (null != listener) {
            listener.onCanceled();
        }
    }

    private void confirm() {
        dismiss();
        if (null != listener) {
            listener.onConfirmed();
        }
    }

    public interface PromptListener {
        void onCanceled();

        void onConfirmed();
    }
}
