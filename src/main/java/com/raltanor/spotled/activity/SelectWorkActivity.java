/*
 * Shows a four-tab picker (animation, graffiti, text, square) whose pages are pre-built fragments
 * in a ViewPager2 that changes page only through the tabs. A horizontal strip beneath lists the
 * works picked so far; it is updated only through events handled by handleEvent, which pass the
 * strip's adapter to Utils. Confirming shows a loading dialog and hands selectWorkComplete to a
 * SyncTask as its callback. That callback stores the adapter's list in DataHolder under "works",
 * sets result code 1 and closes the screen.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.SelectedWorksAdapter;
import com.raltanor.spotled.databinding.ItemTabBinding;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.fragment.ClassifiedWorksFragment;
import com.raltanor.spotled.fragment.SquareFragment;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectWorkActivity extends BaseActivity {

    /**
     * Indexed by tab position in initViews, so its order must match both the tabs in the layout
     * and the fragments list; more than four tabs would overrun it.
     */
    private static final int[] TITLES = {
            R.string.animation,
            R.string.graffiti,
            R.string.text,
            R.string.square
    };

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager2;
    /**
     * Built once when the activity is constructed; createFragment hands back these same instances
     * instead of making new ones.
     */
    private ClassifiedWorksFragment mFragmentAnimation = new ClassifiedWorksFragment();
    private ClassifiedWorksFragment mFragmentGraffiti = new ClassifiedWorksFragment();
    private ClassifiedWorksFragment mFragmentText = new ClassifiedWorksFragment();
    private SquareFragment mFragmentSquare = new SquareFragment();

    /**
     * Filled by initFragment in page order: animation, graffiti, text, square.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private SelectedWorksAdapter mAdapterSelectedWorks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_select_work;
    }

    @Override
    protected int getTitleBar() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.transparentStatusBar(this, R.color.color_BEF000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // save() leaves the loading dialog open until finish(), so it is dismissed here to avoid
        // leaking its window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 统一处理Event时间,若不需要处理,子类不用重写该方法
     *
     * @param event Event对象
     */
    @Override
    protected void handleEvent(Event event) {
        // Any other mode is ignored.
        if ("select_works".equals(event.getMode())) {
            // Stays null when the event has no data; non-null data that is not a byte[] throws
            // ClassCastException on the cast.
            byte[] bytes = null;
            if (event.getData() != null) {
                bytes = (byte[]) event.getData();
            }
            Utils.handleSelectWorks(mAdapterSelectedWorks, event.getWorks(), bytes, event.isFlag());
        } else if ("delete_select_works".equals(event.getMode())) {
            // String.valueOf turns null data into the string "null" rather than throwing.
            Utils.deleteSelectWorks(mAdapterSelectedWorks, String.valueOf(event.getData()));
        }
    }

    private void initViews() {
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager2 = findViewById(R.id.view_pager);
        initFragment();
        // The listener is added only later, so the first tab's selected styling has to be applied
        // here by hand.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getCustomView(getString(TITLES[i])));
                if (i == 0) {
                    setSelectedTab(tabAt, true);
                }
            }
        }
        // The page count follows the tab count, and position i returns fragments.get(i).
        mViewPager2.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public int getItemCount() {
                return mTabLayout.getTabCount();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        });
        // With swiping off, pages change only through onTabSelected.
        mViewPager2.setUserInputEnabled(false);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTab(tab, true);
                mViewPager2.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the previous tab to grey text with its icon hidden.
                setSelectedTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        RecyclerView rvSelectedWorks = findViewById(R.id.rv_selected_works);
        rvSelectedWorks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapterSelectedWorks = new SelectedWorksAdapter(this);
        rvSelectedWorks.setAdapter(mAdapterSelectedWorks);

        findViewById(R.id.iv_cancel).setOnClickListener(v -> finish());

        findViewById(R.id.iv_confirm).setOnClickListener(v -> save());
    }

    /**
     * The icon starts hidden; setSelectedTab shows it only for the selected tab.
     */
    private View getCustomView(String text) {
        ItemTabBinding binding = ItemTabBinding.inflate(LayoutInflater.from(this));
        binding.tvName.setText(text);
        binding.ivIcon.setVisibility(View.GONE);
        return binding.getRoot();
    }

    private void setSelectedTab(TabLayout.Tab tab, boolean isSelected) {
        int titleColorId = isSelected ? R.color.color_353535 : R.color.color_666666;
        int iconVisibility = isSelected ? View.VISIBLE : View.GONE;
        // Assumes the tab's custom view was set in initViews; a tab without one would cause a
        // NullPointerException.
        TextView tvName = tab.getCustomView().findViewById(R.id.tv_name);
        tvName.setTextColor(getColor(titleColorId));
        View ivIcon = tab.getCustomView().findViewById(R.id.iv_icon);
        ivIcon.setVisibility(iconVisibility);
    }

    /**
     * Each category fragment gets an int under "data": 2 for animation, 0 for graffiti, 1 for
     * text. The square fragment gets a string under the same key.
     */
    private void initFragment() {
        fragments.add(mFragmentAnimation);
        fragments.add(mFragmentGraffiti);
        fragments.add(mFragmentText);
        fragments.add(mFragmentSquare);

        Bundle bundle = new Bundle();
        bundle.putInt("data", 2);
        mFragmentAnimation.setArguments(bundle);

        bundle = new Bundle();
        bundle.putInt("data", 0);
        mFragmentGraffiti.setArguments(bundle);

        bundle = new Bundle();
        bundle.putInt("data", 1);
        mFragmentText.setArguments(bundle);

        bundle = new Bundle();
        bundle.putString("data", "PLAY_LIST_SELECT");
        mFragmentSquare.setArguments(bundle);
    }

    private void save() {
        // Kept in the inherited field so that onDestroy can dismiss it.
        mLoadingDialog = Utils.showLoadingDialog(this);
        new SyncTask(this::selectWorkComplete).execute();
    }

    private void selectWorkComplete() {
        // The returned Intent has no extras, so the chosen works reach the caller only through
        // DataHolder.
        List<Works> works = mAdapterSelectedWorks.getWorks();
        DataHolder.getInstance().saveData("works", works);
        setResult(1, new Intent());
        finish();
    }
}
