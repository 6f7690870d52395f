/*
 * Navigator registered as "keep_state_fragment" that keeps destination fragments alive: navigate
 * hides the current primary fragment and shows the target, creating and adding it only when no
 * fragment has its tag, which is the destination ID. Each shown fragment's class name is mapped to
 * its tag in fragmentMap, and currentFragment records which known fragment class is in front as 0,
 * 1 or 2. The public helpers use these two pieces of state to find the Works or Square fragment
 * again for key handling, updates and removal, so they only see fragments that navigate has shown
 * since the last removeFragment.
 */
package com.raltanor.spotled.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.fragment.MineFragment;
import com.raltanor.spotled.fragment.SquareFragment;
import com.raltanor.spotled.fragment.WorksFragment;
import com.raltanor.spotled.util.Utils;

import java.util.HashMap;
import java.util.Map;

@Navigator.Name("keep_state_fragment")
public class FixFragmentNavigator extends FragmentNavigator {

    private Context context;

    private FragmentManager manager;

    private int containerId;

    /**
     * Index of the fragment in front: 0 for WorksFragment, 1 for SquareFragment, 2 for
     * MineFragment; starts at 0.
     */
    private int currentFragment = 0;

    /**
     * Maps a fragment class name to its tag; one entry per class, so a later navigation to the
     * same class overwrites the tag.
     */
    private Map<String, String> fragmentMap = new HashMap<>();

    public FixFragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
    }

    /**
     * Clears the Utils cache, then removes the SquareFragment from the manager if it was shown;
     * its map entry stays, so getFragment(1) returns null until navigate adds that fragment again.
     */
    public void cleanFragment() {
        Utils.clearCache();
        String tag = getFragmentTag(1);
        if (!Utils.isEmptyString(tag)) {
            removeFragment(tag);
        }
    }

    /**
     * Removes every tracked fragment, then clears the map and resets the index to 0, so the next
     * navigate starts from an empty set.
     */
    public void removeFragment() {
        for (String tag : fragmentMap.values()) {
            removeFragment(tag);
        }
        fragmentMap.clear();
        currentFragment = 0;
    }

    /**
     * Does nothing when the WorksFragment has not been shown or has been removed.
     */
    public void updateWorksFragment(Works mWorks, int action) {
        WorksFragment fragment = (WorksFragment) getFragment(0);
        if (null == fragment) {
            return;
        }
        fragment.updateWorks(mWorks, action);
    }

    /**
     * Forwards key events to the fragment in front: index 0 to WorksFragment, 1 to SquareFragment;
     * any other index returns false without a lookup.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandel = false;
        if (currentFragment == 0) {
            isHandel = ((WorksFragment) getFragment(0)).onKeyDown(keyCode, event);
        } else if (currentFragment == 1) {
            isHandel = ((SquareFragment) getFragment(1)).onKeyDown(keyCode, event);
        }
        return isHandel;
    }

    public int getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(int currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        // The destination ID doubles as the fragment tag, so each destination maps to at most one
        // fragment in the manager.
        String tag = String.valueOf(destination.getId());
        FragmentTransaction ft = manager.beginTransaction();
        int initialNavigate = 0;

        Fragment primaryNavigateFragment = manager.getPrimaryNavigationFragment();
        // With no primary fragment this is the first navigation: nothing is hidden and the flag
        // marks it for the return value.
        if (primaryNavigateFragment != null) {
            ft.hide(primaryNavigateFragment);
        } else {
            initialNavigate = 1;
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        // Only a fragment not yet in the manager is instantiated from the destination's class
        // name; an existing one is just shown, keeping its view and state.
        if (fragment == null) {
            String className = destination.getClassName();
            fragment = manager.getFragmentFactory().instantiate(context.getClassLoader(), className);
            ft.add(containerId, fragment, tag);
        } else {
            ft.show(fragment);
        }

        // Marking the fragment primary is what lets the next navigate find it and hide it.
        ft.setPrimaryNavigationFragment(fragment);
        ft.setReorderingAllowed(true);
        // Set before the commit, so that a newly added fragment's onResume sees itself current.
        setCurrentFragment(destination.getClassName());
        // Committed synchronously, so the fragment is in the manager before its class is mapped
        // and getFragment can find it at once.
        ft.commitNowAllowingStateLoss();

        String className = fragment.getClass().getName();
        fragmentMap.put(className, tag);
        // Updated again from the instance's own class, which also covers a fragment that was
        // reused rather than created.
        setCurrentFragment(className);

        // Only the first navigation is reported as a new destination
        return initialNavigate == 0 ? null : destination;
    }

    private void removeFragment(String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (null == fragment) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(fragment);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Type 0 looks up WorksFragment and 1 SquareFragment; any other type, or a class not yet
     * mapped, gives null.
     */
    private String getFragmentTag(int type) {
        if (type == 0) {
            String className = WorksFragment.class.getName();
            return fragmentMap.get(className);
        } else if (type == 1) {
            String className = SquareFragment.class.getName();
            return fragmentMap.get(className);
        } else {
            return null;
        }
    }

    private Fragment getFragment(int type) {
        String tag = getFragmentTag(type);
        if (Utils.isEmptyString(tag)) {
            return null;
        }
        return manager.findFragmentByTag(tag);
    }

    /**
     * A class name matching none of the three fragments leaves currentFragment unchanged.
     */
    private void setCurrentFragment(String className) {
        if (className.equals(WorksFragment.class.getName())) {
            currentFragment = 0;
        } else if (className.equals(SquareFragment.class.getName())) {
            currentFragment = 1;
        } else if (className.equals(MineFragment.class.getName())) {
            currentFragment = 2;
        }
    }
}
