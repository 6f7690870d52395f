/*
 * Shows the activity_test layout and hides its color picker view as soon as the activity is
 * created; the screen has no title bar resource (getTitleBar returns 0).
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.colorpicker.ColorPickerView;

import java.util.ArrayList;

public class TestActivity extends BaseActivity {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_test;
    }

    @Override
    protected int getTitleBar() {
        return 0;
    }

    private void initViews() {
        ColorPickerView colorPickerView = findViewById(R.id.color_picker_view);
        // The picker starts hidden, with nothing here to show it again.
        colorPickerView.hide();
    }
}
