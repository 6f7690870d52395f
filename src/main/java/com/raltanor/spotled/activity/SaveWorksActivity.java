/*
 * Names and stores either a work or a playlist taken from DataHolder; the choice comes from the
 * integer extra "data" read in getData. The save button is disabled while a save runs, and is
 * re-enabled on a validation failure, on a non-zero result and in onResume. After a successful
 * save the screen waits 500 ms. A playlist is then written back to DataHolder and returned to the
 * caller with result code 1. A work is instead passed to the LED setter,
 * ActivityManager.finishOtherActivity is called with MainActivity, and DataHolder is cleared.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.DrawableUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 保存作品
 */
public class SaveWorksActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditName;
    private ImageView mImageSave;

    /**
     * Set only when type is 0; savePlaylist never reads it.
     */
    private Works mWorks;
    private Playlist mPlaylist;//播放列表
    /**
     * Any extra value other than 0 is handled as a playlist.
     */
    private int type;//保存类型，0:作品 1:播放列表

    @Override
    protected int getContentView() {
        return R.layout.activity_save_works;
    }

    @Override
    protected int getTitleBar() {
        return R.string.save_works;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-enables the save button, including after a successful
        // save left it disabled.
        setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_save) {//保存
            save();
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        mEditName = findViewById(R.id.et_name);
        mImageSave = findViewById(R.id.iv_save);

        getData();

        // All three text callbacks are empty, so the DrawableUtil helper attached to the name
        // field triggers no extra work here on text changes.
        new DrawableUtil(mEditName).setListener(new DrawableUtil.OnTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setLayoutParams();
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_play).setVisibility(View.GONE);
        findViewById(R.id.tv_save).setVisibility(View.GONE);
    }

    /**
     * 获取数据
     */
    private void getData() {
        type = getIntent().getIntExtra("data", 0);
        if (type == 0) {//作品
            mWorks = (Works) DataHolder.getInstance().getData("data");
        } else {
            // Only the playlist case changes the title; a work keeps the save_works title from
            // getTitleBar.
            setTitle(getString(R.string.save));
            mPlaylist = (Playlist) DataHolder.getInstance().getData("data");
        }
    }

    /**
     * 设置布局参数
     */
    private void setLayoutParams() {
        ViewGroup.LayoutParams layoutParams = mImageSave.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        // Existing margin parameters are reused; otherwise new margin parameters are built from
        // the plain ones so that margins can be set.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        // The right and end margins are both 50, given in pixels rather than dp.
        marginLayoutParams.setMargins(0, 0, 50, 0);
        marginLayoutParams.setMarginEnd(50);
        mImageSave.setLayoutParams(marginLayoutParams);
    }

    /**
     * 保存作品
     */
    private void save() {
        // Disabling first blocks a second tap while this call runs; every early return below
        // re-enables the button.
        setEnabled(false);
        String name = mEditName.getText().toString();
        if (!CheckUtil.checkWorksName(this, name)) {
            setEnabled(true);
            return;
        }

        // Both managers signal success with 0, and ToastUtil.saveToast shows the outcome for any
        // result code.
        int result = type == 0 ? saveWorks(name) : savePlaylist(name);
        ToastUtil.saveToast(this, result);
        if (result != 0) {//保存失败
            setEnabled(true);
            return;
        }

        Utils.hideSoftKeyboard(this, mEditName);
        // The button stays disabled during the 500 ms wait, and the lifecycle binding drops the
        // callback if the activity is destroyed first.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(aLong -> {
                    if (type == 1) {
                        toPlaylist();
                    } else {
                        toMain();
                    }
                }, throwable -> {
                });
    }

    /**
     * 保存作品
     *
     * @param name 名称
     * @return 结果
     */
    private int saveWorks(String name) {
        mWorks.setName(name);
        return ApplicationContext.getInstance().getWorksManager().addWorks(mWorks);
    }

    /**
     * 保存播放列表
     *
     * @param name 名称
     * @return 结果
     */
    private int savePlaylist(String name) {
        mPlaylist.setName(name);
        return ApplicationContext.getInstance().getPlaylistManager().addPlaylist(mPlaylist);
    }

    /**
     * 返回主页
     */
    private void toMain() {
        // The saved work goes to the LED setter with 0 as the second argument before navigation
        // and the DataHolder clear.
        ApplicationContext.getInstance().getLedSetter().updateWorks(mWorks, 0);
        ActivityManager.getInstance().finishOtherActivity(MainActivity.class);
        DataHolder.getInstance().clear();
    }

    /**
     * 返回播放列表
     */
    private void toPlaylist() {
        // The renamed playlist is stored back under "data" before result code 1 is returned with
        // an empty Intent.
        DataHolder.getInstance().saveData("data", mPlaylist);
        setResult(1, new Intent());
        finish();
    }

    /**
     * 设置是否可点击
     *
     * @param enabled 是否可以点击
     */
    private void setEnabled(boolean enabled) {
        mImageSave.setEnabled(enabled);
    }
}
