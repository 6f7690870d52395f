/*
 * Lists the available languages and applies the one the user taps. initViews fills the list from
 * LanguageAdapter, marks the stored language as selected, and on a tap marks that row and passes
 * its language code to switchLanguage. Choosing the language already in use just closes the
 * screen. Any other choice stores the code, reloads the web view, clears the navigator's
 * fragments, sets the recreate flag and restarts MainActivity.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hjq.language.MultiLanguages;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.LanguageAdapter;
import com.raltanor.spotled.util.LanguageUtil;
import com.raltanor.spotled.util.Utils;

public class LanguageActivity extends BaseActivity {

    private ListView mListLanguage;
    private LanguageAdapter mLanguageAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_language;
    }

    @Override
    protected int getTitleBar() {
        return R.string.language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mListLanguage = findViewById(R.id.lv_language);
        mLanguageAdapter = new LanguageAdapter(this);
        mListLanguage.setAdapter(mLanguageAdapter);
        mListLanguage.setDividerHeight(0);
        mListLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row is marked before the switch, so the selection is visible even when the
                // screen closes right away.
                mLanguageAdapter.selectItem(position);
                String language = mLanguageAdapter.getLanguage(position);
                switchLanguage(language);
            }
        });
        // Preselection matches the stored language string; this is a different overload from the
        // position-based selectItem used on tap.
        String currentLanguage = Utils.getLanAtr();
        mLanguageAdapter.selectItem(currentLanguage);
    }

    private void switchLanguage(String language) {
        // The adapter's code is compared with the stored code, and a match closes the screen
        // without restarting anything.
        if (language.equals(Utils.getLanAtr())) {
            finish();
        } else {
            Utils.setLanAtr(language);
            Utils.reloadWebView();
            ApplicationContext.getInstance().getNavigator().cleanFragment();
            // MainActivity reads this flag to start on the mine tab and skip the privacy prompt,
            // then clears it.
            ApplicationContext.getInstance().setRecreate(true);
            // LanguageUtil converts the stored code into the value MultiLanguages expects before
            // the app language is changed.
            MultiLanguages.setAppLanguage(this, LanguageUtil.getLanguage(language));
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP and no SINGLE_TOP, an existing MainActivity in the task is finished
            // and created again, so it is rebuilt in the new language.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
