/*
 * Lets the signed-in user change their nickname on its own screen. The field is filled in from the
 * cached current user. Tapping save checks the text, sends only the nickname in a JSON update
 * request, and on a zero result code writes it to the locally stored user, then closes the screen
 * half a second later. A non-zero code shows the server's message, and a request error shows a
 * generic failure toast.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.DrawableUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_save) {
            editNickname();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_nickname;
    }

    @Override
    protected int getTitleBar() {
        return R.string.nickname;
    }

    private void initView() {
        mEditNickname = findViewById(R.id.et_nickname);
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user != null) {
            mEditNickname.setText(user.getNickname());
        }
        // DrawableUtil is attached to the field with empty text-change callbacks, so typing
        // triggers nothing here.
        new DrawableUtil(mEditNickname)
                .setListener(new DrawableUtil.OnTextChangedListener() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
        // Shows the save action, which onClick sends to editNickname.
        findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
    }

    private void editNickname() {
        String nickname = mEditNickname.getText().toString();
        // CheckUtil decides whether the text is valid; when it rejects the text, no request is
        // sent.
        if (!CheckUtil.checkNickName(this, nickname)) {
            return;
        }
        // Only the nickname is set on the User object that is sent as the request body.
        User user = new User();
        user.setNickname(nickname);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance()
                .getApi()
                .update(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(stringDataBean -> {
                    if (stringDataBean.getCode() != 0) {
                        ToastUtil.show(stringDataBean.getMsg());
                        return;
                    }
                    // The cached user changes only after the server accepts the update; the same
                    // object is then stored by the user manager and handed to Utils.setUserInfo.
                    User u = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                    u.setNickname(nickname);
                    ApplicationContext.getInstance().getUserManager().updateUser(u);
                    Utils.setUserInfo(u);
                    // The half-second timer closes the screen whether it emits or fails.
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(aLong -> finish(), throwable -> finish());
                }, throwable -> ToastUtil.show(getString(R.string.update_nickname_failed)));
    }
}
