/*
 * Shows either the account-cancellation request or its revocation, depending on whether the
 * current user's state equals Constants.LOGOUT. The view is refreshed on each resume. The single
 * button calls the cancel or revoke API. On success it flips the stored user state and leaves
 * through ActivityManager with MainActivity as the argument. Request errors leave the same way.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 账号注销
 */
public class AccountCancellationActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout mAccountCancellationLayout;
    private RelativeLayout mRevocationCancellationLayout;
    private TextView       mTextAccountCancellation;
    /**
     * Set in updateInfo: true when a cancellation is pending, which makes the button revoke
     * instead of cancel.
     */
    private boolean        isCancellation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing in onResume keeps the layout in step with the user state whenever the screen
        // comes back.
        updateInfo();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_account_cancellation)
        {
            cancellation();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        mAccountCancellationLayout = findViewById(R.id.rl_account_cancellation);
        mRevocationCancellationLayout = findViewById(R.id.rl_revocation_cancellation);
        mTextAccountCancellation = findViewById(R.id.tv_account_cancellation);
    }

    private void updateInfo()
    {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        isCancellation = user.getState() == Constants.LOGOUT;
        mAccountCancellationLayout.setVisibility(isCancellation ? View.GONE : View
                .VISIBLE);
        mRevocationCancellationLayout.setVisibility(isCancellation ? View.VISIBLE :
                View.GONE);
        mTextAccountCancellation.setText(isCancellation ? R.string.cancel_cancellation :
                R.string.cancellation);

        // The pending state gets white text on a dark rounded background. The other state keeps
        // the colours from the layout.
        if (isCancellation)
        {
            mTextAccountCancellation.setTextColor(getColor(R.color.white));
            mTextAccountCancellation.setBackgroundResource(R.drawable.shape_round_353535_25);
        }
    }

    private void cancellation()
    {
        if (isCancellation)
        {
            cancelRevoke();
        }
        else
        {
            cancel();
        }
    }

    /**
     * 撤回
     */
    private void cancelRevoke()
    {
        RetrofitClient.getInstance().getApi().cancelRevoke()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(baseEntity ->
                {
                    int code = baseEntity.getCode();

                    // A revoke that fails with a code leaves the screen first and then shows the
                    // server message.
                    if (code != 0)
                    {
                        exit();
                        ToastUtil.show(baseEntity.getMsg());
                        return;
                    }

                    // On success the user manager is told first. Then setUserInfo, with
                    // isCancellation true, stores state 0.
                    ApplicationContext.getInstance().getUserManager().revokeCancelUser();
                    ToastUtil.show(getString(R.string.revocation_successful));
                    setUserInfo();
                    // Leaving is delayed by 500 ms after success. A timer error also leaves.
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(aLong -> exit(), throwable -> exit());
                }, throwable -> exit());
    }

    /**
     * 注销账号
     */
    private void cancel()
    {
        RetrofitClient.getInstance().getApi().cancel()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(baseEntity ->
                {
                    int code = baseEntity.getCode();

                    // A cancel that fails with a code keeps the screen open and shows the message.
                    // Only a request error or success leaves.
                    if (code != 0)
                    {
                        ToastUtil.show(baseEntity.getMsg());
                        return;
                    }

                    setUserInfo();
                    exit();
                }, throwable -> exit());
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo()
    {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // Flips the state from what this screen showed: pending becomes 0, otherwise it becomes
        // LOGOUT. It runs before exit, so the stored user matches the server's result.
        user.setState(isCancellation ? 0 : Constants.LOGOUT);
        Utils.setUserInfo(user);
    }

    /**
     * 退出
     */
    private void exit()
    {
        // Every exit from this screen goes through ActivityManager.finishOtherActivity with
        // MainActivity.class.
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_account_cancellation;
    }

    @Override
    protected int getTitleBar()
    {
        return R.string.cancellation_account;
    }
}
