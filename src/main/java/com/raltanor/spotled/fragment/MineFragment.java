/*
 * Shows the user's profile page. onCreateView inflates the layout, caches its views, wires the
 * click handler and registers the fragment as a UserManager listener, which onDestroyView removes
 * again. Whenever the page becomes visible, through onResume while the navigator's current index
 * is 2 or through onHiddenChanged, updateUser redraws from the cached current user and then starts
 * up to three requests whose results refresh the stored user and the counters. User add, update
 * and delete callbacks redraw only the local part. Clicks all go through one onClick chain, and
 * most entries pass checkLogin before opening another screen or a web page chosen by a string key.
 */
package com.raltanor.spotled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AboutUsActivity;
import com.raltanor.spotled.activity.AccountCancellationActivity;
import com.raltanor.spotled.activity.LanguageActivity;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.PersonalInformationActivity;
import com.raltanor.spotled.activity.ThemeActivity;
import com.raltanor.spotled.entity.Statistic;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.manager.UserManager;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.LoadingDialog;

/**
 * 我的模块
 */
public class MineFragment extends Fragment implements UserManager.UserManagerListener, View.OnClickListener {

    /** 已经登录 */
    private ConstraintLayout mLayoutHaveLogin;
    /** 没有登录 */
    private ConstraintLayout mLayoutNotLogin;

    /** 昵称 */
    private TextView mTextNickName;
    /** 头像 */
    private ImageView mImageAvatar;

    /** 消息数量 */
    private TextView mTextInformation;
    /** 点赞数量 */
    private TextView mTextLike;
    /** 评论数量 */
    private TextView mTextComment;
    /** 已购买的数量 */
    private TextView mTextPurchased;
    /** 版本号 */
    private TextView mTextVersion;
    /** 点赞数量 - 红点 */
    private ImageView mImageLike;
    /** 消息数量 - 红点 */
    private ImageView mImageInformation;

    /** 退出登录 */
    private TextView mTextLogout;

    /**
     * Progress dialog for the version check; each check replaces it, and both the success and the
     * error callback dismiss it.
     */
    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        mLayoutHaveLogin = view.findViewById(R.id.cl_have_login);
        mLayoutNotLogin = view.findViewById(R.id.cl_not_login);

        mTextNickName = view.findViewById(R.id.tv_nickname);
        mImageAvatar = view.findViewById(R.id.iv_avatar);

        mTextInformation = view.findViewById(R.id.tv_information);
        mTextLike = view.findViewById(R.id.tv_like);
        mTextComment = view.findViewById(R.id.tv_comment);
        mTextPurchased = view.findViewById(R.id.tv_purchased);
        mTextVersion = view.findViewById(R.id.tv_version);
        mImageLike = view.findViewById(R.id.iv_like);
        mImageInformation = view.findViewById(R.id.iv_information);

        mTextLogout = view.findViewById(R.id.tv_logout);

        // Defaults before any user is read: the logged-in panel is shown and logout is hidden
        // until updateInfo applies the real state.
        mTextVersion.setText(Utils.getVersionName(getActivity()));
        mLayoutHaveLogin.setVisibility(View.VISIBLE);
        mLayoutNotLogin.setVisibility(View.GONE);
        mTextLogout.setVisibility(View.GONE);

        mTextLogout.setOnClickListener(this);

        // 隐藏已购买和反馈入口
        view.findViewById(R.id.cl_purchased).setVisibility(View.GONE);
        view.findViewById(R.id.cl_feedback).setVisibility(View.GONE);
        view.findViewById(R.id.iv_avatar).setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);
        view.findViewById(R.id.cl_like).setOnClickListener(this);
        view.findViewById(R.id.cl_comment).setOnClickListener(this);
        view.findViewById(R.id.cl_information).setOnClickListener(this);
        // Listeners stay on the hidden purchased and feedback rows, so making those rows visible
        // again enables their onClick branches with no other change.
        view.findViewById(R.id.cl_purchased).setOnClickListener(this);
        view.findViewById(R.id.ll_uploaded_work).setOnClickListener(this);
        view.findViewById(R.id.cl_update).setOnClickListener(this);
        view.findViewById(R.id.cl_about_us).setOnClickListener(this);
        view.findViewById(R.id.cl_feedback).setOnClickListener(this);
        view.findViewById(R.id.cl_cache_clearing).setOnClickListener(this);
        view.findViewById(R.id.cl_language).setOnClickListener(this);
        view.findViewById(R.id.tv_log_in_Register).setOnClickListener(this);

        // Paired with removeListener in onDestroyView, so user callbacks stop once this view
        // hierarchy is torn down.
        ApplicationContext.getInstance().getUserManager().addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for fragments the navigator keeps hidden, so the refresh only happens
        // when the navigator's current index is 2; later returns to this tab arrive through
        // onHiddenChanged.
        if (ApplicationContext.getInstance().getNavigator().getCurrentFragment()
                != 2) {
            return;
        }
        updateUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApplicationContext.getInstance().getUserManager().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden-to-shown switch does not call onResume, so this is the refresh path when the
        // user comes back to this tab.
        if (!hidden) {
            updateUser();
        }
    }

    @Override
    public void onUserAdded(User user) {
        // All three user callbacks ignore their argument and re-read the current user inside
        // updateInfo.
        updateUserInfo();
    }

    @Override
    public void onUserUpdated(User user) {
        updateUserInfo();
    }

    @Override
    public void onUserDeleted(User user) {
        updateUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Branches are tested in order by view id; web entries go through startWebActivity, which
        // applies the login gate.
        if (view.getId() == R.id.tv_log_in_Register) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (view.getId() == R.id.iv_more || view.getId() == R.id.iv_avatar) {
            personalInformation();
        } else if (view.getId() == R.id.cl_like) {
            startWebActivity("LIKES");
        } else if (view.getId() == R.id.cl_comment) {
            startWebActivity("COMMENT");
        } else if (view.getId() == R.id.cl_information) {
            startWebActivity("RECEIVED_COMMENT");
        } else if (view.getId() == R.id.cl_purchased) {
            startWebActivity("LED_COMMUNITY_BOUTIQUE");
        } else if (view.getId() == R.id.ll_uploaded_work) {
            startWebActivity("UPLOADS");
        } else if (view.getId() == R.id.cl_update) {
            checkUpdate();
        } else if (view.getId() == R.id.cl_about_us) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        } else if (view.getId() == R.id.cl_feedback) {
            startWebActivity("FEEDBACK");
        } else if (view.getId() == R.id.cl_cache_clearing) {
            // The success toast is shown right after cleanFragment returns, without checking any
            // result.
            ApplicationContext.getInstance().getNavigator().cleanFragment();
            ToastUtil.show(getString(R.string.clear_successful));
        } else if (view.getId() == R.id.cl_language){
              startActivity(new Intent(getActivity(), LanguageActivity.class));
        } else if (view.getId() == R.id.tv_logout) {
            Utils.showLogoutDialog(getContext());
        }
    }

    /**
     * 更新用户接口 - 获取被点赞次数、被回复次数、发起回复次数
     */
    private void updateUser() {
        // The status bar colour is set again on every show, because other pages such as the square
        // page set their own colour.
        StatusBarUtil.transparentStatusBar(getActivity(), R.color.color_BEF000);

        // updateInfo runs first and resets the counters to "0" and hides the red dots at once, so
        // numbers from an earlier user never stay on screen while the requests are pending.
        updateInfo();
        getUserDetail();
        getWorksCount();
        getPurchasedCount();
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // The redraw is posted to the UI thread of the activity ActivityManager returns, so a
        // callback delivered off the main thread can still touch the views.
        ActivityManager.getInstance().getActivity().runOnUiThread(() -> updateInfo());
    }

    /**
     * 更新用户信息显示
     */
    private void updateInfo() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user == null) {
            mLayoutHaveLogin.setVisibility(View.GONE);
            mLayoutNotLogin.setVisibility(View.VISIBLE);
        } else {
            mLayoutHaveLogin.setVisibility(View.VISIBLE);
            mLayoutNotLogin.setVisibility(View.GONE);
            mTextNickName.setText(user.getNickname());
        }

        // Logout is shown only when a user exists and its state equals Constants.LOGOUT; a null
        // user or any other state hides it.
        mTextLogout.setVisibility(user == null || user.getState() != Constants.LOGOUT
                ? View.GONE : View.VISIBLE);
        // The user is passed even when null, leaving the not-logged-in avatar to showAvatar.
        Utils.showAvatar(getContext(), mImageAvatar, user);

        mTextLike.setText("0");
        mTextComment.setText("0");
        mTextInformation.setText("0");
        mImageLike.setVisibility(View.GONE);
        mImageInformation.setVisibility(View.GONE);
    }

    private void getUserDetail() {
        // Runs even without a logged-in user; results arrive through RxScheduler.Flo_io_main, the
        // subscription is bound to this fragment's lifecycle, and errors are ignored.
        RetrofitClient.getInstance().getApi().userDetail()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(
                        bean -> {
                            // A non-zero code leaves the current user untouched.
                            if (bean.getCode() != 0) {
                                return;
                            }

                            User user = bean.getData();
                            // When the server reports USER_DOES_NOT_EXIST, the local session is
                            // logged out instead of the record being stored.
                            if (user.getState() == Constants.USER_DOES_NOT_EXIST) {
                                Utils.logout();
                                return;
                            }
                            ApplicationContext.getInstance().getUserManager().updateCurrentUser(user);
                        },
                        e -> {}
                );
    }

    /**
     * 获取作品数量
     */
    private void getWorksCount() {
        // 如果没有登录账号则不请求
        if (ApplicationContext.getInstance().getUserManager().getCurrentUser() == null) {
            return;
        }

        // Fills the three counters left at "0" by updateInfo; a failed request keeps those zeros.
        RetrofitClient.getInstance().getApi().worksCount()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(
                        bean -> {
                            if (bean.getCode() != 0) {
                                return;
                            }

                            Statistic statistic = bean.getData();
                            // Like shows receiveNice, comment shows publishReply and information
                            // shows receiveReply, each formatted by Utils.getNum.
                            mTextLike.setText(Utils.getNum(statistic.getReceiveNice()));
                            mTextComment.setText(Utils.getNum(statistic.getPublishReply()));
                            mTextInformation.setText(Utils.getNum(statistic.getReceiveReply()));
                            // Red dots depend only on unread counts: for example unreadNice 3
                            // shows the like dot, 0 hides it.
                            mImageLike.setVisibility(statistic.getUnreadNice() > 0 ? View.VISIBLE : View.GONE);
                            mImageInformation.setVisibility(statistic.getUnreadReply() > 0 ? View.VISIBLE : View.GONE);
                        },
                        e -> {}
                );
    }
    /**
     * 已购买作品数量
     */
    private void getPurchasedCount() {
        // 如果没有登录账号则不请求
        if (ApplicationContext.getInstance().getUserManager().getCurrentUser() == null) {
            return;
        }

        // The purchased count is requested and written even though the purchased row is hidden in
        // onCreateView.
        RetrofitClient.getInstance().getApi().purchasedCount()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(
                        bean -> {
                            if (bean.getCode() != 0) {
                                return;
                            }

                            Statistic statistic = bean.getData();
                            mTextPurchased.setText(Utils.getNum(statistic.getPurchasedCount()));
                        },
                        e -> {}
                );
    }

    /**
     * 检查是否已经登录
     *
     * @return 返回true表示已登录，否则false
     */
    private boolean checkLogin() {
        // Both failure cases open a screen before returning false: LoginActivity when there is no
        // user, AccountCancellationActivity when the state is Constants.LOGOUT.
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        if (user == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            return false;
        }

        if (user.getState() == Constants.LOGOUT) {
            startActivity(new Intent(getContext(), AccountCancellationActivity.class));
            return false;
        }

        return true;
    }

    /**
     * 个人信息
     */
    private void personalInformation() {
        if (!checkLogin()) {
            return;
        }
        startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
    }

    /**
     * 主题设置
     */
    private void theme() {
        if (!checkLogin()) {
            return;
        }
        startActivity(new Intent(getActivity(), ThemeActivity.class));
    }

    /**
     * 启动Web模块
     *
     * @param key key
     */
    private void startWebActivity(String key) {
        // The key is passed unchanged to Utils.startWebViewActivity, and only after checkLogin
        // succeeds.
        if (!checkLogin()) {
            return;
        }

        Utils.startWebViewActivity(getContext(), key);
    }

    /**
     * 检查是否有新版本
     * <p>
     * 如果有新版本则打开浏览器，没有则提示已经是最新版
     */
    private void checkUpdate() {
        // The context is captured once so that the success callback opens the browser with the
        // same context the dialog was shown on.
        Context context = getContext();
        mLoadingDialog = Utils.showLoadingDialog(context);

        RetrofitClient.getInstance().getApi().lastVersion()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(
                        bean -> {
                            // The dialog is dismissed before any other handling, so it closes on
                            // every response code.
                            Utils.dismiss(mLoadingDialog);
                            if (bean.getCode() != 0) {
                                // A non-zero code shows the server's message and skips the upgrade
                                // check.
                                ToastUtil.show(bean.getMsg());
                                return;
                            }

                            JSONObject data = bean.getData();
                            if (data.getBoolean("upgrade")) {
                                // An upgrade hands a fixed download page to the external browser
                                // instead of updating in place.
                                Utils.openBrowser(context, "https://updates.example/customer/101");
                            } else {
                                ToastUtil.show(getString(R.string.latest_version));
                            }
                        },
                        e -> {
                            Utils.dismiss(mLoadingDialog);
                            // Network or parse failures show the exception's toString text.
                            ToastUtil.show(e.toString());
                        }
                );
    }
}
