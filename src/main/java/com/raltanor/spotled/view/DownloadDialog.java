/*
 * Wraps a non-cancelable Dialog that shows a title, a message and a download progress bar. The
 * constructor inflates and binds the views; show or showProgress displays the dialog, setProgress
 * updates the bar and the percent text, and dismiss closes it. isShowing answers from the isShown
 * flag, not from the Dialog's own state.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

/**
 * 就是下载的对话框
 */
public class DownloadDialog {

  private Context mContext;
  private Dialog mDialog;
  private DownloadListener listener;

  private boolean isShown = false;

  private ConstraintLayout mLayoutDownloadPop;
  private ConstraintLayout mLayoutContent;
  private ImageView mImageDownload;

  private TextView mTextTitle;
  private TextView mTextContent;

  private ProgressBar mProgressBar;
  private TextView mTextPercent;

  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  public interface DownloadListener {

    void onCanceled();

    void onConfirmed();
  }

  public DownloadDialog(Context context) {
    this.mContext = context;
    init();
  }

  public void init() {
    View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_download, null);
    mDialog = new Dialog(mContext, R.style.MyDialog);
    mDialog.setContentView(contentView);
    // Neither the back key nor outside taps close it, so the owner must call dismiss.
    mDialog.setCancelable(false);
    mDialog.setCanceledOnTouchOutside(false);

    mLayoutDownloadPop = mDialog.findViewById(R.id.cl_download_pop);
    mLayoutContent = mDialog.findViewById(R.id.cl_content);
    mImageDownload = mDialog.findViewById(R.id.iv_download_pop);

    mTextTitle = (TextView) mDialog.findViewById(R.id.tv_title);
    mTextContent = (TextView) mDialog.findViewById(R.id.tv_content);

    mTextPercent = (TextView) mDialog.findViewById(R.id.tv_percent);
    mProgressBar = (ProgressBar) mDialog.findViewById(R.id.pb_download);
    mProgressBar.setProgress(0);

    Utils.setDialogWidth(mContext, mDialog, contentView);
  }

  public void showProgress() {
    // Progress mode hides the pop-up section, empties the content area and sets a 15dp top margin
    // before showing.
    mLayoutDownloadPop.setVisibility(View.GONE);
    mLayoutContent.removeAllViews();
    ConstraintLayout.MarginLayoutParams layoutParams = (ConstraintLayout.MarginLayoutParams) mLayoutContent.getLayoutParams();
    layoutParams.topMargin = Utils.dp2px(mContext, 15);
    show();
  }

  public boolean isShowing() {
    return isShown;
  }

  public void show() {
    isShown = true;
    mDialog.show();
  }

  public void dismiss() {
    try {
      if (mDialog != null && mDialog.isShowing()) {
        // isShown is cleared only when the Dialog was actually showing.
        isShown = false;
        mDialog.dismiss();
      }
    } catch (Exception e) {

    } finally {
      // The Dialog reference is cleared whatever happens, so after dismiss this instance cannot be
      // shown again; a new DownloadDialog is needed.
      mDialog = null;
    }
  }

  public void setTitle(String title) {
    mTextTitle.setText(title);
  }

  public void setContent(String content) {
    mTextContent.setText(content);
  }

  public void setProgress(int progress) {
    // No clamping here: 42 gives the bar 42 and the text "42%", and any other number shows as
    // typed.
    String percent = progress + "%";
    mProgressBar.setProgress(progress);
    mTextPercent.setText(percent);
  }

}
