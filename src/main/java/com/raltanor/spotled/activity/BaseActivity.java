/*
 * Base for the app's screens. It attaches the chosen language and a fixed font scale to the
 * context, sets the layout from getContentView, registers the screen with ActivityManager and
 * EventBus, and sets up the custom title bar when getTitleBar is non-zero. It wraps three Activity
 * Result launchers (activity result, multiple permissions, take picture) behind launch,
 * permissionLaunch and takePictureLaunch. Each call stores a single listener in a field and then
 * fires its launcher, and the registered callback forwards to whichever listener is stored at that
 * moment. onDestroy undoes the registrations and clears the shared LEDSetter.
 */
package com.raltanor.spotled.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.hjq.language.MultiLanguages;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.LEDSetter;
import com.raltanor.spotled.R;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.LoadingDialog;
import com.raltanor.spotled.view.PressImageView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    private ConstraintLayout mLayoutTitle;
    protected LoadingDialog mLoadingDialog;
    private PressImageView mImageBack;
    private TextView mTextTitle;
    protected ActivityResultLauncher<Intent> startActivityForResultLauncher;
    protected ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher;
    protected ActivityResultLauncher<Uri> takePictureLauncher;
    /**
     * Each field holds only the latest caller's listener; calling the same launch method again
     * before a result arrives replaces the earlier callback.
     */
    public OnStartActivityForResultListener startActivityForResultListener;
    public OnRequestMultiplePermissionsListener requestMultiplePermissionsListener;
    public OnTakePictureListener takePictureListener;

    @Override
    protected void attachBaseContext(Context context) {
        // The language context is built first, then its font scale is forced to 1.0, so the system
        // font-size setting does not scale text in these screens.
        Context ctx = MultiLanguages.attach(context);
        ctx = getConfigurationContext(ctx);
        super.attachBaseContext(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen except PictureClipActivity gets a light status bar.
        if (!(this instanceof PictureClipActivity)) StatusBarUtil.statusBarLightMode(this);
        setContentView(getContentView());
        ActivityManager.getInstance().addActivity(this);
        // Launchers must be registered in onCreate; registerForActivityResult throws
        // IllegalStateException once the activity is started.
        initLauncher();
        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        int titleBar = getTitleBar();
        // A title resource of 0 opts out, skipping the action-bar hiding, fullscreen and title
        // wiring below.
        if (titleBar == 0) return;
        hideTitleBar();
        int landscape = Utils.isLandscape(this);
        // Utils.isLandscape returns an int, and only a value of 1 switches to full screen.
        if (landscape == 1) Utils.fullScreen(this);
        mLayoutTitle = findViewById(R.id.cl_title);
        mImageBack = findViewById(R.id.iv_back);
        mTextTitle = findViewById(R.id.tv_title);
        // Layouts without cl_title stop here, so the back button and title text are wired only
        // where the title layout exists.
        if (mLayoutTitle == null) return;

        mImageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });

        mTextTitle.setText(titleBar);
        Utils.setBoldText(mTextTitle);
        // Save, play, text save and confirm controls start hidden. The play icon is loaded through
        // Glide before its view is hidden, so it is ready once the view is shown.
        findViewById(R.id.iv_save).setVisibility(View.GONE);
        ImageView view = findViewById(R.id.iv_play);
        Glide.with(this).load(R.drawable.play).into(view);
        findViewById(R.id.iv_play).setVisibility(View.GONE);
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        findViewById(R.id.iv_confirm).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        ActivityManager.getInstance().removeActivity(this);
        LEDSetter ledSetter = ApplicationContext.getInstance().getLedSetter();
        // The shared LEDSetter is cleared whenever any screen is destroyed.
        if (ledSetter != null) ledSetter.clear();
        Utils.dismiss(mLoadingDialog);
    }

    protected abstract int getContentView();

    protected abstract int getTitleBar();

    /**
     * Hook for Event posts, called on the main thread by onMessageEvent; the default does nothing.
     */
    protected void handleEvent(Event event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        handleEvent(event);
    }

    /**
     * Writes to the custom title view, not the window title.
     */
    @Override
    public void setTitle(int titleId) {
        mTextTitle.setText(titleId);
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    public void hideLayoutTitle() {
        mLayoutTitle.setVisibility(View.GONE);
    }

    public void showLayoutTitle() {
        mLayoutTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        mTextTitle.setTextColor(color);
    }

    public void setLayoutTitleBackgroundResource(int id) {
        mLayoutTitle.setBackgroundResource(id);
    }

    public void setBackImageDrawable(int resId, int color) {
        mImageBack.setImageDrawable(resId, color);
    }

    /**
     * The listener is stored before launching, so the result callback in initLauncher finds it.
     */
    public void launch(Intent intent, OnStartActivityForResultListener listener) {
        this.startActivityForResultListener = listener;
        startActivityForResultLauncher.launch(intent);
    }

    public void permissionLaunch(String[] permissions, OnRequestMultiplePermissionsListener listener) {
        this.requestMultiplePermissionsListener = listener;
        requestMultiplePermissionsLauncher.launch(permissions);
    }

    public void takePictureLaunch(Uri uri, OnTakePictureListener listener) {
        this.takePictureListener = listener;
        takePictureLauncher.launch(uri);
    }

    private void hideTitleBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    private Context getConfigurationContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    private void initLauncher() {
        startActivityForResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            int resultCode = result.getResultCode();
            if (startActivityForResultListener != null)
                startActivityForResultListener.onStartForActivityResult(resultCode, data);
        });

        requestMultiplePermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

            @Override
            public void onActivityResult(Map<String, Boolean> map) {
                // Starts as true, so an empty result map also reports all permissions as granted.
                boolean allGranted = true;

                for (boolean granted : map.values()) {
                    if (!granted) {
                        allGranted = false;
                        break;
                    }
                }

                if (requestMultiplePermissionsListener != null)
                    requestMultiplePermissionsListener.onResult(allGranted);
            }

        });

        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {

            @Override
            public void onActivityResult(Boolean result) {
                if (takePictureListener != null) takePictureListener.onResult(result);
            }

        });
    }

    public interface OnStartActivityForResultListener {

        void onStartForActivityResult(int resultCode, Intent intent);

    }

    public interface OnRequestMultiplePermissionsListener {

        void onResult(boolean allGranted);

    }

    public interface OnTakePictureListener {

        void onResult(boolean result);

    }

}
