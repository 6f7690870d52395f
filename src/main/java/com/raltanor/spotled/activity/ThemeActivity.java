/*
 * Lets the user choose one of three themes from Constants.THEMES, each bound to a clickable layout
 * view. The choice is stored through Utils.setTheme and the screen closes at once.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;

import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

@SuppressWarnings("rawtypes")
public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_theme;
    }

    @Override
    protected int getTitleBar() {
        return R.string.theme;
    }

    @Override
    public void onClick(View view) {
        // View ids map to theme indexes 0 to 2; clicks on any other view do nothing.
        if (view.getId() == R.id.cl_user_agreement) {
            themeSettings(Constants.THEMES[0]);

        } else if (view.getId() == R.id.cl_privacy_policy) {
            themeSettings(Constants.THEMES[1]);

        } else if (view.getId() == R.id.cl_disclaimer) {
            themeSettings(Constants.THEMES[2]);

        }
    }

    private void themeSettings(int theme) {
        Utils.setTheme(theme);

        // Closes right after the theme is stored, without confirmation.
        finish();
    }

    private void initViews() {
    }
}
