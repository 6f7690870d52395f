/*
 * Hosts a web page in wvSquare whose behaviour depends on a key read from the "data" argument,
 * defaulting to "LED_COMMUNITY". onCreateView builds the view binding and creates a
 * JavascriptInterface for that key. For the community key it registers that interface with
 * ApplicationContext and refreshes its context and the status bar whenever the page is shown. For
 * "PLAY_LIST_SELECT", page callbacks add or remove works: removal posts a sticky EventBus event,
 * while adding looks the work up locally and, if it is absent, downloads and stores it and pushes
 * it to the LED setter before marking it selected.
 */
package com.raltanor.spotled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.R;
import com.raltanor.spotled.databinding.FragmentSquareBinding;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.util.WorksUtil;
import com.raltanor.spotled.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 广场模块
 */
public class SquareFragment extends Fragment {

    private FragmentSquareBinding binding;
    private Activity mActivity;

    /**
     * Overwritten by initData from the arguments; it decides interface registration and status-bar
     * handling.
     */
    private String key = "LED_COMMUNITY";
    private JavascriptInterface mJavascriptInterface;

    private LoadingDialog mLoadingDialog;
    /**
     * Set only in "PLAY_LIST_SELECT" mode, from DataHolder.
     */
    private Device mDevice;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding must exist before initData, because the JavascriptInterface takes wvSquare
        // and the root view.
        binding = FragmentSquareBinding.inflate(inflater, container, false);
        // The host activity is cached so that SyncTask bodies can post back with runOnUiThread.
        mActivity = getActivity();
        initData();
        updateView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as the profile page, but for navigator index 1.
        if (ApplicationContext.getInstance().getNavigator().getCurrentFragment()
                != 1) {
            return;
        }
        updateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    /**
     * Not a Fragment override: the host must forward key events; it returns true only when the web
     * view consumed the back press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听到返回事件
        if ((keyCode == KeyEvent.KEYCODE_BACK) && binding.wvSquare.canGoBack()) {
            binding.wvSquare.goBack();
            return true;
        }
        return false;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "data" string, or no arguments at all, keeps "LED_COMMUNITY".
            key = bundle.getString("data", "LED_COMMUNITY");
        }

        // javascript交互对象
        initJavascriptInterface(key);
    }

    /**
     * 初始化Javascript交互对象
     */
    private void initJavascriptInterface(String key) {
        mJavascriptInterface =  new JavascriptInterface(mActivity, getContext(),
                binding.wvSquare, binding.getRoot(), key);
        mJavascriptInterface.setTitleTextView(binding.getRoot().findViewById(R.id.tv_title));
        // Only the community instance is published globally; other keys keep theirs local.
        if ("LED_COMMUNITY".equals(key)) {
            ApplicationContext.getInstance().setSquareJavascriptInterface(mJavascriptInterface);
        } else if ("PLAY_LIST_SELECT".equals(key)) {
            mJavascriptInterface.setListener(new JavascriptInterface.OnClickListener() {
                @Override
                public void onAdded(int worksId) {
                    // Posted to the UI thread because putWorks shows a dialog and may start a
                    // request.
                    mActivity.runOnUiThread(() -> putWorks(worksId));
                }

                @Override
                public void onDeleted(int worksId) {
                    // Removal is not handled here; the sticky post lets a subscriber that
                    // registers later still receive it.
                    Event event = new Event();
                    event.setMode("delete_select_works");
                    event.setData(worksId);
                    EventBus.getDefault().postSticky(event);
                }
            });

            mDevice = (Device) DataHolder.getInstance().getData("device");
            mJavascriptInterface.setDevice(mDevice);
        }
    }

    /**
     * 更新视图 - 页面显示是修改状态栏颜色
     */
    private void updateView() {
        if ("LED_COMMUNITY".equals(key)) {
            StatusBarUtil.transparentStatusBar(getActivity(), R.color.white);
            mJavascriptInterface.setContext(getContext());
        }
    }

    /**
     * 将作品加入选择列表
     * <p>
     * 本地没有该作品时先下载再处理
     *
     * @param worksId 作品ID
     */
    private void putWorks(int worksId) {
        mLoadingDialog = Utils.showLoadingDialog(getContext());
        // The local lookup runs inside a SyncTask; when the work is found it is selected there and
        // the dialog is hidden through dismiss.
        new SyncTask(() -> {
            Works works = ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(worksId);
            if (works != null) {
                updateSelectWorks(works);
                dismiss();
            } else {
                // The dialog stays open across the download; worksDownload hides it on every
                // outcome.
                mActivity.runOnUiThread(() -> worksDownload(worksId));
            }
        }).execute();
    }

    /**
     * 作品下载
     *
     * @param worksId 作品ID
     */
    private void worksDownload(int worksId) {
        RetrofitClient.getInstance().getApi().worksDownload(worksId)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(
                        bean -> {
                            // A non-zero code hides the dialog and logs the server message without
                            // selecting anything.
                            if (bean.getCode() != 0) {
                                Utils.hideLoadingDialog(mLoadingDialog);
                                Log.e("worksDownload", "error msg=" + bean.getMsg());
                                return;
                            }

                            Works works = bean.getData();
                            // Downloading the files and storing the work run in another SyncTask.
                            new SyncTask(() -> {
                                WorksUtil.downloadWorks(works);
                                // Selection and the LED update happen only when addWorks returns
                                // 0; any other result skips both, but the dialog is still
                                // dismissed below.
                                if (ApplicationContext.getInstance().getWorksManager().addWorks(works) == 0) {
                                    updateSelectWorks(works);
                                    // 更新LED灯上作品数据
                                    ApplicationContext.getInstance().getLedSetter()
                                            .updateWorks(works, 0);
                                }
                                dismiss();
                            }).execute();
                        },
                        e -> {
                            Utils.hideLoadingDialog(mLoadingDialog);
                            Log.e("worksDownload", "request failed", e);
                        }
                );
    }

    /**
     * 隐藏LoadingDialog，主要是给业务线程，实际上还是在UI线程中执行
     */
    private void dismiss() {
        // Posting to the UI thread lets SyncTask bodies call this safely for the dialog.
        mActivity.runOnUiThread(() -> Utils.hideLoadingDialog(mLoadingDialog));
    }

    /**
     * 更新选择作品
     *
     * @param works 作品
     */
    private void updateSelectWorks(Works works) {
        // The MD5 is recomputed from the work before it is passed to Utils.updateSelectWorks with
        // null and false.
        works.setMd5(Utils.getMd5(works));
        Utils.updateSelectWorks(works, null, false);
    }
}
