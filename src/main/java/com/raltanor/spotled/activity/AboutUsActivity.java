/*
 * Shows three legal-document rows. Tapping one colours its label and opens a web view with the
 * matching document key.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mTextUserAgreement;
    private TextView mTextPrivacyPolicy;
    private TextView mTextDisclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v)
    {
        // The key passed to startWebViewActivity picks which document the web view opens.
        if (v.getId() == R.id.cl_user_agreement)
        {
            setTextSelected(mTextUserAgreement);
            Utils.startWebViewActivity(this, "USERAGREEMENT");
        }
        else if (v.getId() == R.id.cl_privacy_policy)
        {
            setTextSelected(mTextPrivacyPolicy);
            Utils.startWebViewActivity(this, "PRIVACY");
        }
        else if (v.getId() == R.id.cl_disclaimer)
        {
            setTextSelected(mTextDisclaimer);
            Utils.startWebViewActivity(this, "DISCLAIMER");
        }
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        mTextUserAgreement = findViewById(R.id.tv_user_agreement);
        mTextPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        mTextDisclaimer = findViewById(R.id.tv_disclaimer);
    }

    /**
     * 设置Text的选中状态
     *
     * @param selected TextView
     */
    private void setTextSelected(TextView selected)
    {
        // All three labels are reset to the normal colour before the tapped one is highlighted, so
        // exactly one stays marked after the user returns.
        int normalColor = getColor(R.color.textColorPrimary);
        mTextUserAgreement.setTextColor(normalColor);
        mTextPrivacyPolicy.setTextColor(normalColor);
        mTextDisclaimer.setTextColor(normalColor);
        selected.setTextColor(getColor(R.color.color_FA6400));
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitleBar()
    {
        return R.string.about_us;
    }
}
