/*
 * Shows the signed-in user's profile and edits it: the nickname through an in-place dialog, the
 * avatar through an album pick and an object-storage upload, plus links to password, email
 * binding, account cancellation and logout. Views refresh from the cached user on every onResume.
 * The avatar goes through onClick (album with request code 1), onActivityResult (path and storage
 * config), uploadAvatar and then updateAvatar, which saves the URL on the server and in the cache
 * before refreshing on the UI thread. Nickname edits also update the server first and the cache
 * second.
 */
package com.raltanor.spotled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.OSSConfig;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.OssManager;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.EditTextDialog;

import okhttp3.RequestBody;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null while the nickname dialog is open; updateNickname checks it to avoid a second
     * dialog, and it is cleared on cancel or after a successful save.
     */
    private EditTextDialog mEditTextDialog;
    private TextView mTextNickname;
    private TextView mTextEmail;
    private ImageView mImageHeadPortrait;
    private ImageView mImageEmail;
    /**
     * True when the cached user has a non-empty mail; while true, tapping the bind-email row does
     * nothing.
     */
    private boolean isBindEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the user again here picks up changes made on screens opened from this one, such
        // as email binding.
        initUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to Utils.openAlbum in onClick.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            String path = FileUtil.getImagePath(this, data.getData());
            // Nothing is uploaded when the picked item cannot be resolved to a file path.
            if (Utils.isEmptyString(path)) {
                return;
            }
            RetrofitClient.getInstance()
                    .getApi()
                    .ossConfig()
                    .compose(RxScheduler.Flo_io_main())
                    .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                    .subscribe(ossConfigDataBean -> {
                        // A non-zero code gives the same upload-failure toast as a network error.
                        if (ossConfigDataBean.getCode() != 0) {
                            ToastUtil.show(getString(R.string.oss_upload_failed));
                            return;
                        }
                        uploadAvatar(path, ossConfigDataBean.getData());
                    }, throwable -> ToastUtil.show(getString(R.string.oss_upload_failed)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cl_head_portrait) {
            PersonalInformationActivity activity = this;
            permissionLaunch(Constants.CAMERA_PERMISSIONS, new OnRequestMultiplePermissionsListener() {
                @Override
                public void onResult(boolean authorization) {
                    Utils.openAlbum(activity, 1);
                }
            });
        } else if (view.getId() == R.id.cl_nickname) {
            updateNickname();
        } else if (view.getId() == R.id.cl_edit_password) {
            startActivity(new Intent(this, ForgotActivity.class));
        } else if (view.getId() == R.id.cl_bind_email) {
            if (isBindEmail) {
                return;
            }
            startActivity(new Intent(this, EmailActivity.class));
        } else if (view.getId() == R.id.cl_cancellation_account) {
            startActivity(new Intent(this, AccountCancellationActivity.class));
        } else if (view.getId() == R.id.tv_logout) {
            Utils.showLogoutDialog(this);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_information;
    }

    @Override
    protected int getTitleBar() {
        return R.string.personal_information;
    }

    private void initViews() {
        mTextNickname = findViewById(R.id.tv_nickname);
        mImageHeadPortrait = findViewById(R.id.iv_head_portrait);
        mImageEmail = findViewById(R.id.iv_email);
        mTextEmail = findViewById(R.id.tv_email);
    }

    private void initUser() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user != null) {
            setNickName(user);
            Utils.showAvatar(this, mImageHeadPortrait, user);
            // An email counts as bound when getMail is non-empty. The visibility toggles below
            // still run with no cached user and keep the previous isBindEmail value.
            isBindEmail = !Utils.isEmptyString(user.getMail());
            mTextEmail.setText(isBindEmail ? user.getMail() : "");
        }
        // A bound email shows its address and hides the icon; an unbound one shows the icon and
        // hides the text.
        mImageEmail.setVisibility(isBindEmail ? View.GONE : View.VISIBLE);
        mTextEmail.setVisibility(isBindEmail ? View.VISIBLE : View.GONE);
    }

    private void setNickName(User user) {
        mTextNickname.setText(user.getNickname());
    }

    private void updateNickname() {
        if (mEditTextDialog != null) {
            return;
        }
        Context context = this;
        mEditTextDialog = new EditTextDialog(this);
        mEditTextDialog.setListener(new EditTextDialog.EditTextListener() {
            @Override
            public void onCanceled() {
                mEditTextDialog = null;
            }

            @Override
            public void onConfirmed(String str) {
                if (!CheckUtil.checkNickName(context, str)) {
                    return;
                }
                editNickname(str);
            }
        });
        mEditTextDialog.showNickname();
    }

    private void editNickname(String nickname) {
        User user = new User();
        user.setNickname(nickname);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(user), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance()
                .getApi()
                .update(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(stringDataBean -> {
                    // On a non-zero code the dialog stays open and the server message is shown.
                    if (stringDataBean.getCode() != 0) {
                        ToastUtil.show(stringDataBean.getMsg());
                        return;
                    }
                    mEditTextDialog.dismiss();
                    mEditTextDialog = null;
                    User u = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                    u.setNickname(nickname);
                    ApplicationContext.getInstance().getUserManager().updateUser(u);
                    setNickName(u);
                    Utils.setUserInfo(u);
                }, throwable -> ToastUtil.show(getString(R.string.update_nickname_failed)));
    }

    private void updateUser() {
        // Posts initUser to the UI thread, because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUser();
            }
        });
    }

    private void uploadAvatar(String path, OSSConfig config) {
        OssManager ossManager = new OssManager(getApplicationContext(), config);
        // Only onSuccess acts: it moves to the UI thread and sends the uploaded URL to
        // updateAvatar. Progress and failure callbacks are left empty.
        ossManager.asyncPutImage(FileUtil.getFileNameOfAvatar(), path, new OssManager.OssManagerListener() {
            @Override
            public void onSuccess(int requestId, String uploadUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAvatar(uploadUrl);
                    }
                });
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }

            @Override
            public void onFailure(int requestId) {
            }
        });
    }

    private void updateAvatar(String avatar) {
        // Only the avatar URL is set on the User object that is sent as the request body.
        User user = new User();
        user.setAvatar(avatar);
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
                    User u = ApplicationContext.getInstance().getUserManager().getCurrentUser();
                    u.setAvatar(avatar);
                    ApplicationContext.getInstance().getUserManager().updateUser(u);
                    // The cached user is updated before updateUser reloads the views from it.
                    updateUser();
                    Utils.setUserInfo(u);
                }, throwable -> ToastUtil.show(getString(R.string.update_avatar_failed)));
    }
}
