/*
 * Registers a new account. The screen loads an image captcha from the server, keeps its key, and
 * once the local checks pass sends username, password, captcha text and key as a JSON body.
 * getPictureVerificationCode runs at start and again whenever the captcha image is tapped, and
 * each successful reply replaces the stored key and image. The agreement box is tracked in
 * isAgreed and toggled through agree, while showAgree turns the agreement title inside the label
 * into a link to a web page. After a successful reply the screen waits half a second and replaces
 * itself with LoginActivity.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditUsername;//用户名
    private EditText mEditVerificationCode;//验证码
    private EditText mEditPassword;//密码
    private EditText mEditConfirmPassword;//确认密码
    private ImageView mImageVerificationCode;//图片验证码
    private ImageView mImageAgree;//是否同意用户协议
    private TextView mTextAgree;//用户协议

    /**
     * Set only by a successful captcha reply. register refuses to send while it is null, because
     * the key travels with the typed code.
     */
    private String key;//图片验证码key
    /**
     * Starts false, and agree(true) in initViews leaves it false, so the box begins unchecked.
     */
    private boolean isAgreed = false;//是否同意用户协议

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_register_verification_code) {//获取图片验证码 ;
            getPictureVerificationCode();
        } else if (id == R.id.iv_register_agree) {//同意用户协议
            // Passing the current state flips it: from false, agree(false) shows btn_ok_yueduxieyi
            // and sets isAgreed to true; the next tap reverses both.
            agree(isAgreed);
        } else if (id == R.id.tv_register) {//注册
            register();
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        mEditUsername = findViewById(R.id.et_register_username);
        mEditVerificationCode = findViewById(R.id.et_register_verification_code);
        mEditPassword = findViewById(R.id.et_register_password);
        mEditConfirmPassword = findViewById(R.id.et_register_confirm_password);
        mImageVerificationCode = findViewById(R.id.iv_register_verification_code);
        mImageAgree = findViewById(R.id.iv_register_agree);
        mTextAgree = findViewById(R.id.tv_register_agree);

        // Shows the oval icon and leaves isAgreed false, so registration stays blocked until the
        // box is tapped.
        agree(true);
        showAgree();
        getPictureVerificationCode();

        Utils.disableCopyAndPaste(mEditPassword);
        Utils.disableCopyAndPaste(mEditConfirmPassword);
    }

    /**
     * 获取图片验证码
     */
    private void getPictureVerificationCode() {
        RetrofitClient.getInstance().getApi()
                .codePicture()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(codePictureObjectEntity -> {
                    // A non-zero code means the server refused the request; its message is shown
                    // and the previous key and image are kept.
                    if (codePictureObjectEntity.getCode() != 0) {
                        ToastUtil.show(codePictureObjectEntity.getMsg());
                        return;
                    }
                    JSONObject data = codePictureObjectEntity.getData();
                    String base64 = data.getString("base64");
                    // A newer image replaces this key, so register always sends the key of the
                    // image currently shown.
                    key = data.getString("key");
                    Bitmap bitmap = ImageUtil.base64ToBitmap(base64);
                    mImageVerificationCode.setImageBitmap(bitmap);
                }, throwable -> ToastUtil.show(getString(R.string.get_verification_code_failed)));
    }

    /**
     * 注册
     */
    private void register() {
        // The keyboard is hidden first, whether or not validation passes.
        Utils.hideSoftKeyboard(this, mEditPassword, mEditConfirmPassword);
        String username = mEditUsername.getText().toString();
        String password = mEditPassword.getText().toString();
        String confirmPassword = mEditConfirmPassword.getText().toString();
        String code = mEditVerificationCode.getText().toString();

        // The checks run in a fixed order and stop at the first failure, so each tap reports at
        // most one problem.
        if (!CheckUtil.checkUserName(this, username)) {
            return;
        }

        if (!CheckUtil.checkPassword(this, password)) {
            return;
        }

        if (!CheckUtil.checkPasswordSame(this, password, confirmPassword)) {
            return;
        }

        if (!CheckUtil.checkCode(this, code)) {
            return;
        }

        if (!isAgreed) {
            ToastUtil.show(getString(R.string.agree_user_agreement));
            return;
        }

        // With no key yet, for example because the first captcha request failed, a new captcha is
        // requested and the user has to tap register again.
        if (key == null) {
            getPictureVerificationCode();
            return;
        }

        User user = new User();
        user.setPlatform(3);
        user.setUsername(username);
        user.setPassword(password);
        user.setKey(key);
        user.setCode(code);
        // The User object is serialised with fastjson and sent with Constants.CONTENT_TYPE as its
        // media type.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .register(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(dataBeanEntity -> {
                    if (dataBeanEntity.getCode() != 0) {
                        ToastUtil.show(dataBeanEntity.getMsg());
                        return;
                    }
                    ToastUtil.show(getString(R.string.register_successful));
                    // The login screen opens 500 ms after the success toast. The error handler
                    // also calls toLogin, so the move happens even if the timer fails.
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(aLong -> toLogin(),
                                    throwable -> toLogin());
                }, throwable -> ToastUtil.show(getString(R.string.register_failed)));
    }

    /**
     * 登录
     */
    private void toLogin() {
        // Finishing here removes the register screen, so going back from login does not return to
        // it.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 是否同意用户协议
     *
     * @param isAgree 是否同意
     */
    private void agree(boolean isAgree) {
        // The parameter is the state being left: true shows the oval icon and stores false, and
        // false shows btn_ok_yueduxieyi and stores true. onClick passes isAgreed, so each tap
        // toggles both the icon and the flag together.
        mImageAgree.setBackgroundResource(isAgree ? R.mipmap.oval : R.mipmap.btn_ok_yueduxieyi);
        isAgreed = !isAgree;
    }

    /**
     * 展示用户协议
     */
    private void showAgree() {
        String text1 = getString(R.string.read_and_agree);
        String text2 = getString(R.string.spotled_user_user_agreement);
        String text = text1 + " " + text2;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.color_666666)),
                0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The agreement title is compiled as a regular expression over the combined label, and
        // every match gets a coloured, underline-free clickable span that opens the agreement
        // page.
        Pattern compile = Pattern.compile(text2);
        Matcher matcher = compile.matcher(text);
        while (matcher.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(getColor(R.color.color_BEF000));
                    //去掉下划线
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    userAgreement();
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is set again after each span is added, so the label ends up carrying every
            // matching span; the transparent highlight removes the coloured block shown on tap.
            mTextAgree.setText(spannableString);
            mTextAgree.setHighlightColor(Color.TRANSPARENT);
            //设置该行为后，才可以响应点击事件
            mTextAgree.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 用户协议
     */
    private void userAgreement() {
        Utils.startWebViewActivity(this, "USERAGREEMENT");
    }
}
