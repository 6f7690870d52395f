/*
 * Shows a preview of one or several SingleWork items passed in through DataHolder and lets the
 * user start playback on the LED. onCreate runs initViews, which builds the animation grid and the
 * effects listener before getData reads the shared "device" and "data" entries, so the adapter
 * already exists when data arrives. getData chooses one of two layouts: a list fills the
 * three-column RecyclerView, while a single work is drawn in GridSquareView, and only the chosen
 * view stays visible. The play path checks LED availability, shows a progress indicator, and after
 * a short delay reads the work list and the effects progress.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.AnimationAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.SpecialEffectsView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener {
    private Device mDevice;
    private ConstraintLayout mLayoutSpecialEffects;
    private GridSquareView mGridSquareView;
    private SpecialEffectsView mSpecialEffectsView;
    private RecyclerView mRecyclerAnimation;

    private AnimationAdapter mAdapterAnimation;
    /**
     * Starts empty so the single-work branch of getData can append to it; in the list branch it is
     * replaced by the list taken from DataHolder.
     */
    private List<SingleWork> mSingleWorkList = new ArrayList<>();

    /**
     * Last mode id reported by SpecialEffectsView; it stays 0 until the listener fires.
     */
    private int mode = 0;
    /**
     * True when DataHolder's "data" entry is a List; it decides which preview view is shown.
     */
    private boolean isList;

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_preview;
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play_preview) {//播放
            play();
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        mLayoutSpecialEffects = findViewById(R.id.cl_special_effects);
        mRecyclerAnimation = findViewById(R.id.rv_animation);
        mGridSquareView = findViewById(R.id.view_grid_square);
        mSpecialEffectsView = findViewById(R.id.view_special_effects);
        // The "max_number" entry must already be stored in DataHolder as an Integer; the cast
        // unboxes it for the adapter.
        int maxNumber = (int) DataHolder.getInstance().getData("max_number");
        mAdapterAnimation = new AnimationAdapter(this, new ArrayList<>(), maxNumber);
        mRecyclerAnimation.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mRecyclerAnimation.setAdapter(mAdapterAnimation);
        mAdapterAnimation.preview();

        mSpecialEffectsView.setListener(new SpecialEffectsView.SpecialEffectsViewListener() {
            @Override
            public void onModeChanged(int checkedId) {
                mode = checkedId;
            }

            @Override
            public void onTimeChanged(int time) {
            }
        });

        setTitle("");

        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        mDevice = (Device) DataHolder.getInstance().getData("device");
        Object data = DataHolder.getInstance().getData("data");
        // Any List counts as multi-work input, and every other object is cast to SingleWork below,
        // so callers must store one of these two forms.
        isList = data instanceof List;
        if (isList) {
            mSingleWorkList = (List<SingleWork>) data;
            mAdapterAnimation.setAnimation(mSingleWorkList);

            // For lists the mode choice is hidden and the effects panel is shrunk to 130 dp.
            mSpecialEffectsView.showMode(false);
            mLayoutSpecialEffects.getLayoutParams().height = Utils.dp2px(this, 130);
        } else {
            SingleWork singleWork = (SingleWork) data;
            Device device = ApplicationContext.getInstance().getDevice();
            int screenWidth = Utils.getScreenWidth();
            int screenHeight = Utils.getScreenHeight();
            // The preview area leaves 40 dp of horizontal and 328 dp of vertical space for the
            // surrounding layout; on a 1080 px wide screen where 40 dp is 120 px, the width passed
            // is 960 px.
            int width = screenWidth - Utils.dp2px(this, 40);
            int height = screenHeight - Utils.dp2px(this, 328);
            mGridSquareView.preview(device, singleWork, width, height);
            mSingleWorkList.add(singleWork);
        }
        mRecyclerAnimation.setVisibility(isList ? View.VISIBLE : View.GONE);
        mGridSquareView.setVisibility(isList ? View.GONE : View.VISIBLE);
    }

    /**
     * 播放
     */
    private void play() {
        if (!Utils.isLEDAvailable(this)) {//LED不可用
            return;
        }

        ApplicationContext.getInstance().getLedSetter().showProgress(this);
        // The 200 ms timer lets the progress indicator appear first. The callback runs on the main
        // thread, and the lifecycle binding disposes it if the activity is destroyed before it
        // fires.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(tick -> {
                    SingleWork[] singleWorks = mSingleWorkList.toArray(new SingleWork[0]);
                    Utils.getKeepTime(mSpecialEffectsView.getProgress());
                }, error -> {
                });
    }
}
