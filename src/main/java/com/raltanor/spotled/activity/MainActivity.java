/*
 * Main screen that hosts three bottom-navigation tabs and the startup prompts. onCreate sets the
 * theme and keyboard mode, then makes sure LEDService is running and bound; once the service
 * exists, initNavigator registers a FixFragmentNavigator, builds the works, square and mine graph,
 * links the bottom menu and stores the navigator in ApplicationContext. initViews requests server
 * configs and then either handles the recreate flag set by a language change or, after 500 ms,
 * runs the privacy policy dialog followed by two location dialogs. Each answer is saved through
 * Utils, so these dialogs are not shown again once they have been answered. The back key goes to
 * the navigator first and otherwise sends the app to the home screen.
 */
package com.raltanor.spotled.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.fragment.MineFragment;
import com.raltanor.spotled.fragment.SquareFragment;
import com.raltanor.spotled.fragment.WorksFragment;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.navigation.FixFragmentNavigator;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.LocationPermissionsDialog;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

// 主页面
public class MainActivity extends BaseActivity {

    private BottomNavigationView mBottomNavigationView;
    private NavController mNavController;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate so the theme applies when views are created.
        // The window resizes for the keyboard and starts with it hidden.
        setTheme(R.style.AppTheme);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        // initNavigator runs inside this call when the service already exists, or later when
        // binding completes.
        startLEDService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is null until it has been bound, and in that case initLED is skipped on this
        // resume.
        LEDService service = ApplicationContext.getInstance().getLedService();
        if (service != null) {
          service.initLED();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FixFragmentNavigator navigator = ApplicationContext.getInstance().getNavigator();
        // Every key goes to the navigator first. Before initNavigator has run there is no
        // navigator, so this counts as not handled.
        boolean isFinish = navigator != null ? navigator.onKeyDown(keyCode, event) : false;
        // An unhandled back press opens the home screen instead of finishing, so this activity
        // stays alive in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinish) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return false;
        }
        // Every other key, and any back press the navigator handled, is reported as consumed.
        return true;
    }

    private void initViews() {
        initConfiguration();
        Utils.setCursorWindowSize();
        // Index 2 is the third menu item, the mine tab that initNavGraph picks as the start
        // destination when this flag is set. initNavGraph reads the flag too, which is why it is
        // cleared only after use here.
        if (ApplicationContext.getInstance().isRecreate()) {
            setBottomMenuSetChecked(2);
            ApplicationContext.getInstance().setRecreate(false);
        } else {
            // The prompt is delayed by 500 ms and bound to the lifecycle, so it is dropped if the
            // activity is destroyed first; errors are ignored.
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .compose(RxScheduler.Obs_io_main())
                    .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                    .subscribe(value -> {
                        showPrivacyPolicy();
                    }, throwable -> {});
        }
    }

    private void initBottomNavigation() {
        // This guard makes the view lookup happen once even if initNavigator runs again.
        if (mBottomNavigationView != null) {
            return;
        }
        mBottomNavigationView = findViewById(R.id.nav_view);
        // A null tint list makes the menu draw its icons in their own colors instead of a tint.
        mBottomNavigationView.setItemIconTintList(null);
    }

    private void initConfiguration() {
        RetrofitClient.getInstance().getApi().initConfigs()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // Only code 0 counts as success here, unlike login, which treats zero and
                    // positive codes alike; other codes are just logged.
                    if (bean.getCode() != 0) {
                        Log.e("initConfigs", "error msg=" + bean.getMsg());
                        return;
                    }
                    Utils.initConfigs(bean.getData());
                }, throwable -> {
                    System.out.println("throwable");
                });
    }

    @SuppressLint("RestrictedApi")
    private void initNavigator() {
        initBottomNavigation();
         // 绑定自定义Navigator跟NavController
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        mNavController = NavHostFragment.findNavController(fragment);
        FixFragmentNavigator navigator = new FixFragmentNavigator(this, fragment.getChildFragmentManager(), fragment.getId());
        NavigatorProvider navigatorProvider = mNavController.getNavigatorProvider();
        navigatorProvider.addNavigator(navigator);

        // 初始化graph并设置给NavController
        NavGraph navGraph = initNavGraph(navigatorProvider, navigator);
        mNavController.setGraph(navGraph);

        //绑定navController与底部导航
        mBottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mNavController.navigate(item.getItemId());
                return true;
            }
        });

        // When an earlier navigator exists, for example from a previous MainActivity instance, its
        // current fragment index is passed to the new one before it is replaced.
        FixFragmentNavigator fixFragmentNavigator = ApplicationContext.getInstance().getNavigator();
        if (fixFragmentNavigator != null) {
            int currentFragment = fixFragmentNavigator.getCurrentFragment();
            navigator.setCurrentFragment(currentFragment);
        }
        ApplicationContext.getInstance().setNavigator(navigator);
    }

    private NavGraph initNavGraph(NavigatorProvider navigatorProvider, FixFragmentNavigator fragmentNavigator) {
        // Each destination is bound to its fragment by the fragment's canonical class name.
        NavGraph navGraph = new NavGraph(new NavGraphNavigator(navigatorProvider));
        //works
        FragmentNavigator.Destination destinationOne = fragmentNavigator.createDestination();
        destinationOne.setId(R.id.navigation_works);
        destinationOne.setClassName(WorksFragment.class.getCanonicalName());
        navGraph.addDestination(destinationOne);
        //square
        FragmentNavigator.Destination destinationTwo = fragmentNavigator.createDestination();
        destinationTwo.setId(R.id.navigation_square);
        destinationTwo.setClassName(SquareFragment.class.getCanonicalName());
        navGraph.addDestination(destinationTwo);
        //mine
        FragmentNavigator.Destination destinationThree = fragmentNavigator.createDestination();
        destinationThree.setId(R.id.navigation_mine);
        destinationThree.setClassName(MineFragment.class.getCanonicalName());
        navGraph.addDestination(destinationThree);
        //设置startDestinationId
        int startDestId = R.id.navigation_works;
        if (ApplicationContext.getInstance().isRecreate()) {
            startDestId = R.id.navigation_mine;
        }
        navGraph.setStartDestination(startDestId);
        return navGraph;
    }

    private void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void showPrivacyPolicy() {
        // Declining the privacy policy closes this activity. Accepting saves the agreement and
        // moves on to the first location prompt.
        boolean isAgree = Utils.isAgreePrivacyPolicy();
        if (isAgree) {
            showLocationPermissionRequest();
        } else {
            LocationPermissionsDialog locationPermissionsDialog = new LocationPermissionsDialog(this).builder();
            locationPermissionsDialog.setListener(new LocationPermissionsDialog.PrivacyPolicyListener() {
                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }

                @Override
                public void onPositiveButtonClicked() {
                    Utils.setAgreePrivacyPolicy(true);
                    showLocationPermissionRequest();
                }
            });

            locationPermissionsDialog.showPrivacyPolicy();
        }
    }

    private void showLocationPermissionRequest() {
        // A stored "yes" or "no" means the prompt was already answered. The second prompt follows
        // only a "yes".
        boolean isShowed = !Utils.isEmptyString(Utils.getLocationPermission());
        if (isShowed) {
            return;
        }

        LocationPermissionsDialog locationPermissionsDialog = new LocationPermissionsDialog(this).builder();
        locationPermissionsDialog.setListener(new LocationPermissionsDialog.PrivacyPolicyListener() {
            @Override
            public void onNegativeButtonClicked() {
                Utils.setLocationPermission("no");
            }

            @Override
            public void onPositiveButtonClicked() {
                Utils.setLocationPermission("yes");
                showLocationPermissionRequest2();

            }
        });

        locationPermissionsDialog.show();
    }

    private void showLocationPermissionRequest2() {
        // This second prompt uses the same once-only rule with its own stored answer and opens
        // through showLocation.
        boolean isShowed = !Utils.isEmptyString(Utils.getLocationPermission2());
        if (isShowed) {
            return;
        }

        LocationPermissionsDialog locationPermissionsDialog = new LocationPermissionsDialog(this).builder();
        locationPermissionsDialog.setListener(new LocationPermissionsDialog.PrivacyPolicyListener() {
            @Override
            public void onNegativeButtonClicked() {
                Utils.setLocationPermission2("no");
            }

            @Override
            public void onPositiveButtonClicked() {
                Utils.setLocationPermission2("yes");
            }
        });

        locationPermissionsDialog.showLocation();
    }

    private void startLEDService() {
        LEDService service = ApplicationContext.getInstance().getLedService();
        if (service != null){
            initNavigator();
            return;
        }
        Intent intent = new Intent(this, LEDService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android O on, a started foreground service must call startForeground shortly after
        // it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ((LEDService.BinderImpl) iBinder).getService();
                // The navigator is set up only after the binding connects; the getService result
                // above is discarded.
                initNavigator();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        // BIND_AUTO_CREATE creates the service for the binding if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setBottomMenuSetChecked(int index) {
        // The same index picks both the navigator's current fragment and the menu item position,
        // so the two orders must match.
        ApplicationContext.getInstance().getNavigator().setCurrentFragment(index);
        mBottomNavigationView.getMenu().getItem(index).setChecked(true);
    }

    public void hideMenu(boolean isHide) {
        // Hiding uses GONE, so the content can take the space the bar frees.
        mBottomNavigationView.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }
}
