/*
 * Shows the connected LED device's properties and offers a firmware upgrade and a link to the
 * hardware settings screen. onCreate calls initViews, which binds every text view and fills it
 * once from the device held by ApplicationContext. Counts and sizes appear as decimal strings,
 * while hardware type, hardware version and firmware version are packed into byte buffers and
 * shown as hex text through Utils. onClick dispatches taps by view id to the upgrade flow or to
 * HardwareSettingActivity.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.FirmwareUpdater;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.util.Utils;

public class HardwareInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextRow;
    private TextView mTextCol;
    private TextView mTextHardwareType;
    private TextView mTextHardwareVersion;
    private TextView mTextFirmwareVersion;
    private TextView mTextColorType;
    private TextView mTextMaxFramesOfAnimation;
    private TextView mTextMaxNumberOfWords;
    private TextView mTextReceiveBytes;

    @Override
    protected int getContentView() {
        return R.layout.activity_hardware_information;
    }

    @Override
    protected int getTitleBar() {
        return R.string.app_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Taps on views with any other id fall through both branches and do nothing.
        if (view.getId() == R.id.ll_firmware_upgrade) {
            firmwareUpgrade();
        } else if (view.getId() == R.id.ll_hardware_setting) {
            startActivity(new Intent(this, HardwareSettingActivity.class));
        }
    }

    private void initViews() {
        mTextRow = findViewById(R.id.tv_row);
        mTextCol = findViewById(R.id.tv_column);
        mTextHardwareType = findViewById(R.id.tv_hardware_type);
        mTextHardwareVersion = findViewById(R.id.tv_hardware_version);
        mTextFirmwareVersion = findViewById(R.id.tv_firmware_version);
        mTextColorType = findViewById(R.id.tv_color_type);
        mTextMaxFramesOfAnimation = findViewById(R.id.tv_max_frames_of_animation);
        mTextMaxNumberOfWords = findViewById(R.id.tv_max_number_of_words);
        mTextReceiveBytes = findViewById(R.id.tv_receive_bytes);
        // The values are read once when the screen is created, and nothing here updates them
        // afterwards, so they reflect the device as it was at that moment.
        Device device = ApplicationContext.getInstance().getDevice();
        mTextRow.setText(String.valueOf(device.getRow()));
        mTextCol.setText(String.valueOf(device.getCol()));
        mTextHardwareType.setText(getHardwareType(device));
        mTextHardwareVersion.setText(getHardwareVersion(device));
        mTextFirmwareVersion.setText(getFirmwareVersion(device));
        mTextColorType.setText(String.valueOf(device.getColorType()));
        mTextMaxFramesOfAnimation.setText(String.valueOf(device.getMaxNumberOfFrames()));
        mTextMaxNumberOfWords.setText(String.valueOf(device.getMaxNumberOfCharacters()));
        mTextReceiveBytes.setText(String.valueOf(device.getReceiveBytes()));
    }


    private String getHardwareType(Device device) {
        // setTwoBytesData writes the hardware type into this buffer at offset 0, and the hex text
        // of the buffer is what the user sees.
        byte[] bytes = new byte[2];
        Utils.setTwoBytesData(bytes, device.getHardwareType(), 0);
        return Utils.hexToString(bytes);
    }

    private String getHardwareVersion(Device device) {
        // The version is written into a four-byte buffer at offset 0 and rendered as hex, the same
        // way as the firmware version below.
        byte[] bytes = new byte[4];
        Utils.setFourBytesData(bytes, device.getHardwareVersion(), 0);
        return Utils.hexToString(bytes);
    }

    private String getFirmwareVersion(Device device) {
        byte[] bytes = new byte[4];
        Utils.setFourBytesData(bytes, device.getFirmwareVersion(), 0);
        return Utils.hexToString(bytes);
    }

    private void firmwareUpgrade() {
        // This activity is passed for both constructor arguments, and setInitialize(false) is
        // applied before start() so the run begins with that setting.
        FirmwareUpdater updater = new FirmwareUpdater(this, this);
        updater.setInitialize(false);
        updater.start();
    }
}
