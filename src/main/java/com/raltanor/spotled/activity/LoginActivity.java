/*
 * Login screen that checks the typed username or email and password, posts them as JSON, and sets
 * up the session on success. A server code below zero shows the server's message; otherwise the
 * returned user is stored in the user manager and in Utils, activities are closed through
 * ActivityManager with MainActivity as the argument, and EmailActivity opens if the account has no
 * mail. initViews also builds the agreement line, whose linked part opens the user agreement in a
 * web view, and disables copy and paste on the password field. Separate taps open registration or
 * password recovery.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

// 登录页面
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditUsername, mEditPassword;
    private TextView mTextAgree;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_login) {
            login();
        } else if (view.getId() == R.id.tv_login_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (view.getId() == R.id.tv_login_forget) {
            forget();
        }
    }

    private void initViews() {
        mEditUsername = findViewById(R.id.et_login_username);
        mEditPassword = findViewById(R.id.et_login_password);
        mTextAgree = findViewById(R.id.tv_login_agree);
        showAgree();
        // Copying and pasting are blocked on the password field only; the username field is left
        // as it is.
        Utils.disableCopyAndPaste(mEditPassword);
    }

    private void login() {
        // The keyboard is hidden first, so it is already gone when a validation check rejects the
        // input.
        Utils.hideSoftKeyboard(this, mEditPassword);
        String username = mEditUsername.getText().toString();
        String password = mEditPassword.getText().toString();

        // Checks run in order and stop at the first failure, so the password is not checked while
        // the username is invalid.
        if (!CheckUtil.checkUserNameEmail(this, username)) {
            return;
        }

        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }

        // The request body carries only the username and password, serialized by fastjson and sent
        // with Constants.CONTENT_TYPE.
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        RequestBody body = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        // Threading and the tie to this activity's lifecycle both come from RxScheduler helpers.
        RetrofitClient.getInstance().getApi().login(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // Only negative codes count as failure. Zero or any positive code is success,
                    // and that code is kept as the user's state.
                    if (bean.getCode() < 0) {
                        ToastUtil.show(bean.getMsg());
                        return;
                    }
                    User loginUser = bean.getData();
                    // The server's id is copied into userId, so later code that reads userId sees
                    // the same value.
                    loginUser.setUserId(loginUser.getId());
                    loginUser.setState(bean.getCode());
                    ApplicationContext.getInstance().getUserManager().addUser(loginUser);
                    ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
                    Utils.setUserInfo(loginUser);

                    // An empty mail field sends the user to EmailActivity with the data extra set
                    // to true.
                    if(Utils.isEmptyString(loginUser.getMail())) {
                        Intent intent = new Intent(this, EmailActivity.class);
                        intent.putExtra("data",true);
                        startActivity(intent);
                    }

                }, throwable -> {

                    // Any transport or parsing error shows the same generic message; the server's
                    // own message is not shown in this case.
                    ToastUtil.show(getString(R.string.login_failed));
                });
    }

    private void forget() {
        Intent intent = new Intent(this, ForgotActivity.class);
        // ForgotActivity receives the data extra set to true, the same extra and value that the
        // login flow passes to EmailActivity.
        intent.putExtra("data", true);
        startActivity(intent);
    }

    private void showAgree() {
        String text1 = getString(R.string.by_logging_in_you_agree);
        String text2 = getString(R.string.spotled_user_user_agreement);
        String stringText = text1 + " " + text2;
        SpannableString spannableString = new SpannableString(stringText);
        int color = this.getColor(R.color.color_666666);
        // The whole line is grey first; the clickable span added below sets its own color over the
        // agreement part.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, stringText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The agreement text is used as a regular expression pattern, not as a literal string.
        Pattern pattern = Pattern.compile(text2);
        Matcher matcher = pattern.matcher(stringText);
        // Every match gets its own span. If the agreement text is never found, the TextView keeps
        // its layout text and has no link.
        while (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(LoginActivity.this.getColor(R.color.color_BEF000));
                    // The link is drawn in its own color without an underline.
                    ds.setUnderlineText(false);  //去掉下划线
                }

                @Override
                public void onClick(@NonNull View view) {
                    userAgreement();
                }
            };
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextAgree.setText(spannableString);
            // LinkMovementMethod is what lets a ClickableSpan receive taps, and the transparent
            // highlight hides the tap tint.
            mTextAgree.setHighlightColor(Color.TRANSPARENT);
            mTextAgree.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void userAgreement() {
        // The "USERAGREEMENT" key tells Utils.startWebViewActivity which page to open.
        Utils.startWebViewActivity(this, "USERAGREEMENT");
    }
}
