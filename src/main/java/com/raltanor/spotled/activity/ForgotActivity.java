/*
 * Changes the account password in one of two modes: with a bound email, by the address plus an
 * emailed verification code; otherwise by the old password. The mode picks which fields are
 * visible and which builder forgot uses to start the request object, emailReset or passwordReset.
 * Both modes then share the new-password checks and the same password request. On success, after
 * 500 ms, the local current user is deleted and the login screen is opened.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.CountDownTimerUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * 绑定邮箱修改密码、忘记密码界面
 */
public class ForgotActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditEmail, mEditVerificationCode, mEditOriginalPassword, mEditPassword, mEditConfirmPassword;

    private TextView mTextForgetPassword, mTextVerificationCode;

    /**
     * True selects email-and-code reset and false selects old-password change; getExtra must set
     * it before initViews adjusts visibility.
     */
    private boolean isBindEmail = false; // 点击的是绑定邮箱修改密码还是忘记密码

    @Override
    protected int getContentView() {
        return R.layout.activity_forgot;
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
        if (view.getId() == R.id.tv_forgot_verification_code) { // 获取验证码
            sendCode();
        } else if (view.getId() == R.id.tv_forgot_confirm) { // 确认
            forgot();
        }
    }

    // 初始化View
    private void initViews() {
        mEditEmail = findViewById(R.id.et_forgot_email);
        mEditVerificationCode = findViewById(R.id.et_forgot_verification_code);
        mEditOriginalPassword = findViewById(R.id.et_forgot_original_password);
        mEditPassword = findViewById(R.id.et_forgot_password);
        mEditConfirmPassword = findViewById(R.id.et_forgot_confirm_password);
        mTextForgetPassword = findViewById(R.id.tv_forget_password);
        mTextVerificationCode = findViewById(R.id.tv_forgot_verification_code);

        getExtra();
        // In email mode the old-password field is hidden. In password mode the email field, code
        // field and code button are hidden and the heading reads edit_password.
        if (isBindEmail) {
            mEditOriginalPassword.setVisibility(View.GONE);
            mEditEmail.setVisibility(View.VISIBLE);
            mEditVerificationCode.setVisibility(View.VISIBLE);
            mTextVerificationCode.setVisibility(View.VISIBLE);
        } else {
            mEditOriginalPassword.setVisibility(View.VISIBLE);
            mEditEmail.setVisibility(View.GONE);
            mEditVerificationCode.setVisibility(View.GONE);
            mTextVerificationCode.setVisibility(View.GONE);
            mTextForgetPassword.setText(R.string.edit_password);
        }

        // Copy and paste are turned off on all three password fields, so each must be typed.
        Utils.disableCopyAndPaste(mEditOriginalPassword);
        Utils.disableCopyAndPaste(mEditPassword);
        Utils.disableCopyAndPaste(mEditConfirmPassword);
    }

    private void getExtra() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            // Without extras the mode follows the stored account: a non-empty mail means email
            // mode.
            isBindEmail = isBindEmail(); // 未传参时按当前用户是否已绑定邮箱判断
            return;
        }
        // When extras exist the boolean "data" alone decides the mode, even if the account has no
        // email.
        isBindEmail = extra.getBoolean("data");
    }

    // 验证邮箱是否绑定
    private boolean isBindEmail() {
        User currentUser = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        return !Utils.isEmptyString(currentUser.getMail());
    }

    // 获取邮箱验证码
    private void sendCode() {
        String mail = mEditEmail.getText().toString();
        if (!CheckUtil.checkEmail(this, mail)) return;

        // As in binding, the 60-second countdown with 1-second ticks starts before the request and
        // is not stopped if the request fails.
        CountDownTimerUtil timerUtil = new CountDownTimerUtil(this, mTextVerificationCode, 60 * 1000L, 1000L);
        timerUtil.start();

        RetrofitClient.getInstance().getApi().codeMailPassword(mail)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.show(bean.getMsg());
                    }
                }, throwable -> ToastUtil.show(getString(R.string.get_verification_code_failed)));
    }

    private void forgot() {
        Utils.hideSoftKeyboard(this, mEditPassword, mEditConfirmPassword);
        String password = mEditPassword.getText().toString();
        String confirmPassword = mEditConfirmPassword.getText().toString();

        // Mode-specific fields are validated before the new password; a failed check returns null
        // and nothing more is checked or sent.
        User user = isBindEmail ? emailReset() : passwordReset();
        if (user == null) return;

        if (!CheckUtil.checkNewPassword(this, password)) return;
        if (!CheckUtil.checkPasswordSame(this, password, confirmPassword)) return;

        // The new password is added to whichever object the mode built, so the body holds either
        // mail and code or oldPassword, plus password.
        user.setPassword(password);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().password(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.show(bean.getMsg());
                        return;
                    }
                    ToastUtil.show(getString(R.string.reset_password_successful));
                    // toLogin runs 500 ms after the success toast, and also runs if the timer
                    // errors.
                    Observable.timer(500L, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(timer -> toLogin(), throwable -> toLogin());
                }, throwable -> ToastUtil.show(getString(R.string.reset_password_failed)));
    }

    private void toLogin() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // The locally stored current user is deleted before LoginActivity starts;
        // ActivityManager.finishOtherActivity is given MainActivity.class in between.
        if (user != null) ApplicationContext.getInstance().getUserManager().deleteUser(user);
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    // 邮箱修改密码
    private User emailReset() {
        String mail = mEditEmail.getText().toString();
        String code = mEditVerificationCode.getText().toString();

        if (!CheckUtil.checkEmail(this, mail)) return null;
        if (!CheckUtil.checkCode(this, code)) return null;

        User user = new User();
        user.setMail(mail);
        user.setCode(code);
        return user;
    }

    // 旧密码修改密码
    private User passwordReset() {
        String originalPassword = mEditOriginalPassword.getText().toString();
        // An invalid old password returns null, which forgot treats as a stop.
        if (!CheckUtil.checkOriginalPassword(this, originalPassword)) {
            return null;
        }
        User user = new User();
        user.setOldPassword(originalPassword);
        return user;
    }
}
