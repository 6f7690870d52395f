/*
 * Binds an email address to the logged-in account in two steps. sendCode requests a verification
 * code for the typed address and starts a 60-second countdown on the code button. bindEmail then
 * posts the address and code, and on success stores the address on the local current user and
 * closes the screen. A boolean extra under "data" decides whether the skip button and skip hint
 * are shown; without extras they stay hidden.
 */
package com.raltanor.spotled.activity;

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
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.CountDownTimerUtil;
import com.raltanor.spotled.util.ToastUtil;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * 绑定邮箱界面
 */
public class EmailActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditEmail, mEditVerificationCode;

    private TextView mTextVerificationCode;

    /**
     * Read only from the "data" extra, and getExtra must run before the skip views' visibility is
     * set.
     */
    private boolean isLogin = false; // true 时显示跳过按钮

    @Override
    protected int getContentView() {
        return R.layout.activity_email;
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
        if (view.getId() == R.id.tv_skip) {
            finish();
        } else if (view.getId() == R.id.tv_email_verification_code) {
            sendCode();
        } else if (view.getId() == R.id.tv_ok) {
            bindEmail();
        }
    }

    // 初始化View
    private void initViews() {
        mEditEmail = findViewById(R.id.et_email);
        mEditVerificationCode = findViewById(R.id.et_email_verification_code);
        mTextVerificationCode = findViewById(R.id.tv_email_verification_code);

        getExtra();
        // Both skip views follow the same flag; tv_skip simply finishes the activity without
        // binding.
        findViewById(R.id.tv_skip).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.skip_email_bind).setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    private void getExtra() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) return;
        isLogin = extra.getBoolean("data");
    }

    // 获取邮箱验证码
    private void sendCode() {
        String mail = mEditEmail.getText().toString();
        if (!CheckUtil.checkEmail(this, mail)) return;

        // The countdown starts before the request and runs for 60 seconds in 1-second steps even
        // if the request fails; a failure only shows a toast.
        CountDownTimerUtil timerUtil = new CountDownTimerUtil(this, mTextVerificationCode, 60 * 1000L, 1000L);
        timerUtil.start();

        RetrofitClient.getInstance().getApi().codeMailBind(mail)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // A non-zero code means the server refused; its message is shown and the
                    // countdown keeps running.
                    if (bean.getCode() != 0) {
                        ToastUtil.show(bean.getMsg());
                    }
                }, throwable -> ToastUtil.show(getString(R.string.get_verification_code_failed)));
    }

    // 绑定邮箱
    private void bindEmail() {
        String mail = mEditEmail.getText().toString();
        String code = mEditVerificationCode.getText().toString();

        if (!CheckUtil.checkEmail(this, mail)) return;
        if (!CheckUtil.checkCode(this, code)) return;

        User user = new User();
        user.setMail(mail);
        user.setCode(code);

        // The user object carries only mail and code and is sent as a JSON body with the app's
        // content type.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().bindMail(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.show(bean.getMsg());
                        return;
                    }
                    // The cached user is changed only after the server confirms with code 0, so a
                    // refused bind leaves local data untouched.
                    User currentUser = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                    currentUser.setMail(mail);
                    ApplicationContext.getInstance().getUserManager().updateUser(currentUser); // 绑定邮箱成功更新用户数据
                    ToastUtil.show(getString(R.string.bind_email_successful));
                    // The activity closes 500 ms after the success toast, and also closes if the
                    // timer errors.
                    Observable.timer(500L, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(timer -> finish(), throwable -> finish());
                }, throwable -> ToastUtil.show(getString(R.string.bind_email_failed)));
    }
}
