/*
 * Lets the user pick a screen flip state and sends it to the device. The selection view calls back
 * into playScreenFlipState with the chosen status, which passes this activity, the current shared
 * device and that status to PlayUtil.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.view.ScreenFlipStatusSelectionView;

public class HardwareSettingActivity extends BaseActivity {

    private volatile boolean isStop = false;
    private ScreenFlipStatusSelectionView mScreenFlipStatusSelectionView;

    @Override
    protected int getContentView() {
        return R.layout.activity_hardware_setting;
    }

    @Override
    protected int getTitleBar() {
        return R.string.hardware_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mScreenFlipStatusSelectionView = findViewById(R.id.screen_flip_status_view);
        // The device is fetched from ApplicationContext on every callback rather than cached, so
        // each selection goes to whichever device is current at that moment.
        mScreenFlipStatusSelectionView.setListener(this::playScreenFlipState);
    }

    private void playScreenFlipState(int screenFlipStatus) {
        PlayUtil.playScreenFlipState(this, ApplicationContext.getInstance().getDevice(), screenFlipStatus);
    }

}
