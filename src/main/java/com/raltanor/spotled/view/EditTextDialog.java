/*
 * Shows a text-entry dialog for a nickname or a playlist name and reports the outcome through
 * EditTextListener. init builds and wires the dialog; showNickname or showPlaylist sets the title,
 * plus the text and a length limit for nicknames, and shows it. The cancel card and the back key
 * close the dialog and call onCanceled. The confirm button and the keyboard's Done action call
 * onConfirmed with the current text and leave the dialog open.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.util.Utils;
import com.meetsl.scardview.SCardView;

/**
 * 修改 添加 名字的弹框
 */
public class EditTextDialog {

  private Context mContext;
  private Dialog mDialog;

  private boolean isShown = false;
  private boolean isKeyboardOpened = false;

  private TextView mTextTitle;
  private TextView mTextConfirm;
  private EditText mEditName;
  private SCardView mSCardCancel;
  private EditTextListener listener;

  public interface EditTextListener {

    void onCanceled();

    void onConfirmed(String text);
  }

  public void setListener(EditTextListener listener) {
    this.listener = listener;
  }

  public EditTextDialog(Context context) {
    this.mContext = context;
    init();
  }

  public void init() {
    View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_edit_text, null);
    mDialog = new Dialog(mContext, R.style.MyDialog);
    mDialog.setContentView(contentView);
    mDialog.setCancelable(true);
    mDialog.setCanceledOnTouchOutside(false);

    mTextTitle = (TextView) mDialog.findViewById(R.id.tv_title);
    mTextConfirm = (TextView) mDialog.findViewById(R.id.tv_ok);
    mEditName = (EditText) mDialog.findViewById(R.id.et_name);
    mSCardCancel = (SCardView) mDialog.findViewById(R.id.scard_cancel);
    Utils.setDialogWidth(mContext, mDialog, contentView);

    mEditName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Gives the field a different rounded background while it has focus.
        int resId = hasFocus ? R.drawable.shape_round_white_20_bef000_1 : R.drawable.shape_round_f9f9f9_10_b5b5b5_1;
        mEditName.setBackgroundResource(resId);
      }
    });

    // 添加键盘监听
    mEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) { // 点击  done时 执行事件
          confirm();
        }
        // Returning false lets the default Done handling still run after confirm.
        return false;
      }
    });

    mSCardCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    mTextConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirm();
      }
    });

    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both key-down and key-up, so the Dialog's own cancel never runs
        // despite setCancelable(true); cancel() fires once, on key-up.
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

  public void show() {
    isShown = true;
    mDialog.show();
  }

  public void showNickname() {
    User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
    if (user != null) {
      mEditName.setText(user.getNickname());
    }
    mTextTitle.setText(mContext.getString(R.string.nickname));
    mEditName.setHint(R.string.nickname);
    // Caps typed input for the nickname at 18 characters.
    mEditName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
    show();
  }

  public void showPlaylist() {
    // Sets only the title; any text, hint or filter left from an earlier use of this instance
    // remains.
    mTextTitle.setText(mContext.getString(R.string.playlist));
    show();
  }

  public boolean isShowing() {
    return isShown;
  }

  public void dismiss() {
    // The flag is cleared even when the Dialog was not showing.
    isShown = false;
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
  }

  // 取消
  private void cancel() {
    // Closes first, then hides the keyboard and notifies, so the listener sees the dialog already
    // gone.
    dismiss();
    Utils.hideSoftKeyboard(mContext, mEditName);
    if (listener != null) {
      listener.onCanceled();
    }
  }

  // 确认
  private void confirm() {
    // Unlike cancel, confirm does not dismiss; the listener has to call dismiss once it accepts
    // the text.
    Utils.hideSoftKeyboard(mContext, mEditName);
    String name = mEditName.getText().toString();
    if (listener != null) {
      listener.onConfirmed(name);
    }
  }

}
