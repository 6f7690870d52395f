/*
 * Builds a non-cancelable dialog from a layout and shows it in one of two modes: a location
 * permission prompt or a service agreement and privacy policy notice. builder() must be called
 * first, because it inflates the layout, assigns every view field and creates mDialog, and the
 * show methods only adjust those views. showLocation swaps in the second button row and hides the
 * body text. showPrivacyPolicy turns the body into text with two clickable titles that open a web
 * view. Every button dismisses the dialog before reporting to the optional listener: btn_pos,
 * allow-all and allow-only-while-using report positive, and btn_neg and deny report negative.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationPermissionsDialog {

    private LinearLayout mLayoutBg;
    private ImageView mImageLocation;
    private ImageView mImageLine;
    private Button mBtnNeg;
    private Button mBtnPos;
    private TextView mTextTitle;
    private TextView mTextContent;

    private LinearLayout layoutConfirmBtn;
    private LinearLayout layoutConfirmBtn2;

    private Context mContext;
    private Dialog mDialog;
    private Display mDisplay;

    /**
     * May stay null; the private forwarding methods then do nothing after dismissal.
     */
    private PrivacyPolicyListener listener;
    public void setListener(PrivacyPolicyListener listener) {
        this.listener = listener;
    }

    /**
     * Only the default display is captured here; builder() uses it to size the dialog's width.
     */
    public LocationPermissionsDialog(Context context){
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Returns this so calls chain, as in new
     * LocationPermissionsDialog(ctx).builder().showLocation(); calling it again inflates a new
     * view and dialog and replaces the previous fields.
     */
    public LocationPermissionsDialog builder(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_location_permissions_dialog,null);

        // Get controls from layout files
        mLayoutBg = (LinearLayout) view.findViewById(R.id.layout_bg);
        mTextTitle = (TextView) view.findViewById(R.id.tv_title);
        mTextContent = (TextView) view.findViewById(R.id.tv_content);
        mBtnNeg = (Button) view.findViewById(R.id.btn_neg);
        mBtnPos = (Button) view.findViewById(R.id.btn_pos);
        mImageLocation = (ImageView) view.findViewById(R.id.iv_location);
        mImageLine = (ImageView) view.findViewById(R.id.iv_line);
        layoutConfirmBtn = (LinearLayout) view.findViewById(R.id.ll_confirm_btn);
        layoutConfirmBtn2 = (LinearLayout) view.findViewById(R.id.ll_confirm_btn2);

        Button btnAllowAll = (Button) view.findViewById(R.id.btn_allow_all);
        Button btnAllowOnlyWhileUsing = (Button) view.findViewById(R.id.btn_allow_only_while_using);
        Button btnDeny = (Button) view.findViewById(R.id.btn_deny);

        // Each handler dismisses first and then forwards, so the listener runs with this dialog
        // already closed.
        mBtnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onNegativeButtonClicked();
            }
        });
        mBtnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPositiveButtonClicked();
            }
        });

        btnAllowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPositiveButtonClicked();
            }
        });

        btnAllowOnlyWhileUsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPositiveButtonClicked();
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onNegativeButtonClicked();
            }
        });

        // Default state shows the first button row; showLocation reverses this and
        // showPrivacyPolicy keeps it.
        layoutConfirmBtn.setVisibility(View.VISIBLE);
        layoutConfirmBtn2.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        // Not cancelable, so the back key and outside touches do not close it and a button press
        // is needed.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);

        // Adjust height and width
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (mDisplay.getWidth() * 0.75),ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutBg.setLayoutParams(layoutParams);

        return this;
    }

    public void show(){
        mDialog.show();
    }

    /**
     * Changes the title's height through its existing layout params before show(), so the new
     * height applies to the dialog's first layout.
     */
    public void showLocation() {
        mTextTitle.setText(mContext.getString(R.string.permission_request_content));
        mTextContent.setVisibility(View.GONE);
        mTextTitle.setGravity(Gravity.CENTER);
        mTextTitle.getLayoutParams().height = Utils.dp2px(mContext, 60);
        mImageLocation.setVisibility(View.GONE);
        layoutConfirmBtn.setVisibility(View.GONE);
        layoutConfirmBtn2.setVisibility(View.VISIBLE);

        show();
    }

    /**
     * Unlike showLocation, this keeps the body text visible and the first button row in place.
     */
    public void showPrivacyPolicy() {
        mTextTitle.setText(mContext.getString(R.string.service_agreement_and_privacy_policy));
        mImageLocation.setVisibility(View.GONE);
        setPrivacyPolicyContent();

        show();
    }

    /**
     * Returns false before builder() has created the dialog.
     */
    public boolean isShowing() {
        return (mDialog != null) ? mDialog.isShowing() : false;
    }

    /**
     * Safe to call before builder(); it then does nothing.
     */
    public void dismiss(){
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void onNegativeButtonClicked() {
        if (listener != null) {
            listener.onNegativeButtonClicked();
        }
    }

    private void onPositiveButtonClicked() {
        if (listener != null) {
            listener.onPositiveButtonClicked();
        }
    }

    private void setPrivacyPolicyContent() {
        String userAgreement = mContext.getString(R.string.service_agreement_book);
        String privacyPolicy = mContext.getString(R.string.privacy_policy_book);
        String sourceText = mContext.getString(R.string.service_agreement_and_privacy_policy_content);
        // replaceAll replaces every occurrence and treats its second argument as a replacement
        // pattern, so a $ or backslash in these translated titles has special meaning.
        sourceText = sourceText.replaceAll("SA", userAgreement);
        sourceText = sourceText.replaceAll("PP", privacyPolicy);

        int defaultColor = mContext.getColor(R.color.textColorPrimary);

        SpannableString spannableString = new SpannableString(sourceText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(defaultColor);
        // The base color covers the whole text; the link spans added next draw their own color
        // over the keyword ranges.
        spannableString.setSpan(colorSpan, 0, sourceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setStyledText(sourceText, userAgreement, spannableString);
        setStyledText(sourceText, privacyPolicy, spannableString);

        mTextContent.setText(spannableString);
        // A transparent highlight removes the tint shown on a pressed link, and LinkMovementMethod
        // is what delivers taps to the ClickableSpans.
        mTextContent.setHighlightColor(Color.TRANSPARENT);
        mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setStyledText(String sourceText, final String keyword, SpannableString spannableString) {
        // Makes the first occurrence of keyword a clickable link
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(sourceText);
        if (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getColor(R.color.color_2084f1));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // The target page is chosen by comparing the keyword with the same string
                    // resources again, so a keyword equal to neither opens nothing.
                    if(keyword.equals(mContext.getString(R.string.service_agreement_book))) {
                        userAgreement();
                    } else if(keyword.equals(mContext.getString(R.string.privacy_policy_book))) {
                        privacyPolicy();
                    }
                }
            };
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void userAgreement() {
        Utils.startWebViewActivity(mContext, "USERAGREEMENT");
    }

    private void privacyPolicy() {
        Utils.startWebViewActivity(mContext, "PRIVACY");
    }

    /**
     * Implemented by the caller to learn which group of buttons closed the dialog.
     */
    public interface PrivacyPolicyListener {
        void onNegativeButtonClicked();
        void onPositiveButtonClicked();
    }

}
