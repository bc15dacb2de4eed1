/*
 * Hosts the bottom-navigation tabs over a nested NavHostFragment. The bar is tied to the
 * NavController, and item selection goes through an ActionDispatcher. Arguments are consumed once
 * in onViewCreated to select a tab and optionally start the VPN, then cleared. A global layout
 * listener detects a shown keyboard and shifts the bar out of view with negative bottom padding.
 * The Mine tab badge combines unread messages and an unread update version, and page visible and
 * hidden events are forwarded to the current child fragment.
 */
package com.garralia.android.fvclient.fragment.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import unnamed.ConnectionUtil;
import unnamed.ActionDispatcher;
import app.config.AppConfig;
import app.items.LoginSync;
import app.settings.AppSettings;
import unnamed.BaseFragment;
import app.util.StringUtils;

public class TabFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    public BottomNavigationView bottomNav;

    /**
     * Each constant carries the navigation item id it selects; None carries 0 and onViewCreated
     * skips it.
     */
    public enum Tab {
        None(0),
        Home(R.id.homeFragment),
        Purchase(R.id.purchaseFragment),
        Mine(R.id.mineFragment);

        private final int id;

        Tab(int id) {
            this.id = id;
        }

        public static int getId(Tab tab) {
            return tab.id;
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tab, container, false);
        bottomNav = view.findViewById(R.id.bottomNav);

        // The nav host is looked up in the child fragment manager, and the cast expects the
        // tabContent container to hold a NavHostFragment.
        final NavHostFragment navHostFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.tabContent);
        final NavController navController = navHostFragment.getNavController();
        // Keep the selected item in sync with the current destination
        NavigationUI.setupWithNavController(bottomNav, navController);
        // Set after setupWithNavController, so this listener replaces the item-selected listener
        // that call installed, and the dispatcher gets the NavController to act on.
        bottomNav.setOnItemSelectedListener(new ActionDispatcher(this, navController, 4));
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        // The listener is removed here because it was added to this view's observer in
        // onCreateView; without this it would outlive the view.
        View view = getView();
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateMineBadgeVisibility();
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Read the "tab" argument. A missing "tab" argument becomes None, and None never
            // changes the selection.
            TabFragmentArgs tabFragmentArgs = TabFragmentArgs.fromBundle(arguments);
            final Tab tabToSelect = tabFragmentArgs.getTab();
            if (Tab.getId(tabToSelect) != bottomNav.getSelectedItemId() && tabToSelect != Tab.None) {
                if (bottomNav != null) {
                    bottomNav.setSelectedItemId(Tab.getId(tabToSelect));
                }
            }
            // A server picked in the server lists is connected from here, as the connect button
            // does.
            if (arguments.getBoolean("BundleKeyConnectServer")) ConnectionUtil.manager.startVpn(activity);
            // Cleared so that recreating the view does not select the tab again or start another
            // connection.
            arguments.clear();
        }
    }

    @Override
    public final void onPageVisible() {
        // Visibility is forwarded only when the Home tab is selected and its fragment is attached.
        if (bottomNav.getSelectedItemId() == Tab.getId(Tab.Home)) {
            final Fragment fragment = getCurrentFragment();
            if (fragment instanceof HomeFragment && fragment.isAdded()) {
                ((HomeFragment)fragment).onPageVisible();
            }
        }
    }

    @Override
    public final void onPageHidden() {
        // Refreshes the badge first, then forwards the hide event to whatever BaseFragment is
        // current.
        updateMineTabBadge();
        final Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment)fragment).onPageHidden();
        }
    }

    public final Fragment getCurrentFragment() {
        // The primary navigation fragment is the nested host; its first child is taken as the
        // current page. Returns null when there is no host, the host has no activity, or it has no
        // children.
        final Fragment navFragment = getChildFragmentManager().getPrimaryNavigationFragment();
        if (navFragment != null) {
            if (navFragment.getActivity() != null) {
                final List<Fragment> fragments = navFragment.getChildFragmentManager().getFragments();
                if (!fragments.isEmpty()) {
                    return fragments.get(0);
                }
            }
        }
        return null;
    }

    public final void updateMineBadgeVisibility() {
        updateMineTabBadge();
        // The in-page message dot is updated only when Mine is selected: VISIBLE when unread count
        // is above 0, INVISIBLE otherwise.
        if (bottomNav.getSelectedItemId() == Tab.getId(Tab.Mine)) {
            final Fragment fragment = getCurrentFragment();
            if (fragment instanceof MineFragment && fragment.isAdded()) {
                ((MineFragment)fragment).messageCenterDot.setVisibility(AppSettings.unBrowsedMessageNum > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public final void updateMineTabBadge() {
        boolean showMessageDot = false;
        // The dot shows for unread messages only when the message center is displayed, or for an
        // update whose latestVersion differs from the stored "LastVersionHaveRead" (default "").
        // For example, latest "2.1" with stored "2.0" shows the dot, while matching values hide
        // it.
        final LoginSync response = FVNetClient.mResponseApiLoginSync;
        if (response.messageCenterDisplay) {
            showMessageDot = AppSettings.unBrowsedMessageNum > 0;
        }
        boolean showUpdateDot = false;
        if (response.needsUpdate()) {
            showUpdateDot = !StringUtils.isEqual(response.latestVersion,
                    AppConfig.getStringPref("LastVersionHaveRead", ""));
        }
        boolean shouldShowDot = showMessageDot || showUpdateDot;

        final int tabId = Tab.getId(Tab.Mine);
        // getOrCreateBadge creates the badge on first use, so this never works on a missing badge.
        BadgeDrawable badgeDrawable = bottomNav.getOrCreateBadge(tabId);

        // The color is set only when showing the dot. Hiding the dot just clears the visibility.
        if (shouldShowDot) {
            badgeDrawable.setBackgroundColor(activity.getColor(R.color.colorRed));
        }
        badgeDrawable.setVisible(shouldShowDot);
    }

    @Override
    public final void onGlobalLayout() {
        final View view = getView();
        if (view == null) {
            return;
        }
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect); // Area except keyboard
        int screenHeight = view.getRootView().getHeight();
        // Keyboard height is the root view height minus the bottom of the visible frame; with no
        // keyboard this is near 0.
        int keyboardHeight = screenHeight - rect.bottom;
        // Uses the bar's measured height once laid out; before that, falls back to 56 dp rounded
        // to pixels, e.g. density 3 gives 56*3+0.5 = 168.5, truncated to 168.
        int bottomNavHeight =
                (this.bottomNav != null && this.bottomNav.getHeight() > 0)
                ? this.bottomNav.getHeight()
                : (int) (56 * activity.getResources().getDisplayMetrics().density + 0.5f);

        // More than 15% of the screen covered counts as the keyboard being shown; for example, 800
        // px on a 2000 px screen exceeds 300, so the padding becomes minus the bar height, and
        // otherwise it is reset to 0.
        view.setPadding(0, 0, 0,
                (keyboardHeight > screenHeight * 0.15) ? -bottomNavHeight : 0);
    }
}
