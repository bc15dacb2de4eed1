package com.garralia.android.fvclient.fragment.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.navigation.fragment.NavHostFragment;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvcore.FVNetClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionDispatcher;
import app.config.AppConfig;
import unnamed.AppPrefs;
import unnamed.BaseFragment;
import unnamed.Checks;
import unnamed.LoginSyncConfig;
import app.util.StringUtils;
import unnamed.ab;
import unnamed.cc;
import unnamed.d20;
import unnamed.g00;
import unnamed.g20;
import unnamed.i10;
import unnamed.ko;
import unnamed.mo;
import unnamed.r20;
import unnamed.t00;
import unnamed.v8;
import unnamed.x8;

/**
 * Hosts the bottom navigation and the nested tab content. It also watches layout changes to adjust
 * padding while the on-screen keyboard is up.
 */
public class TabFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    public BottomNavigationView bottomNav;

    /**
     * Each tab maps to a bottom navigation item id. None uses 0 and means no tab was requested.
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
    public final View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tab, container, false);
        bottomNav = view.findViewById(R.id.bottomNav);

        final NavHostFragment navHostFragment = (NavHostFragment) j().B(R.id.tabContent);
        final i10 navController = navHostFragment.Y();
        bottomNav.setOnItemSelectedListener(new cc(9, navController));
        {
            // Keep the selected item in sync with the current destination
            final WeakReference<BottomNavigationView> weakReference = new WeakReference<>(bottomNav);
            // The weak reference lets the destination listener run without keeping the navigation
            // view alive.
            final r20 bakListener = new r20(weakReference, navController);
            final t00 navControllerState = navController.b;
            navControllerState.o.add(bakListener);
            // If the back stack already has an entry, the listener is called once with it so the
            // selection matches right away.
            if (!navControllerState.f.isEmpty()) {
                final g00 backStackEntry = (g00) navControllerState.f.last();
                backStackEntry.h.a();
                bakListener.a(navControllerState.a, backStackEntry.b);
            }
        }
        bottomNav.setOnItemSelectedListener(new ActionDispatcher(this, navController, 4));
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // A listener can only be added to an observer that is still alive.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
        return view;
    }

    @Override
    public final void D() {
        View view = H;
        if (view != null) {
            // Removes the layout listener added when the view was created.
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        }
        F = true;
    }

    @Override
    public final void K() {
        super.K();
        // Badges are refreshed every time this step runs.
        updateMineBadgeVisibility();
    }


    @Override
    public final void O(View view, Bundle savedInstanceState) {
        final Bundle arguments = this.g;
        if (arguments != null) {
            // Read the "tab" argument
            TabFragmentArgs tabFragmentArgs = new TabFragmentArgs();
            // The class loader is set so the Tab enum can be read back from the bundle.
            arguments.setClassLoader(TabFragmentArgs.class.getClassLoader());
            boolean containsKey = arguments.containsKey("tab");
            HashMap argumentMap = tabFragmentArgs.arguments;
            if (containsKey) {
                if (!Parcelable.class.isAssignableFrom(Tab.class) && !Serializable.class.isAssignableFrom(Tab.class)) {
                    throw new UnsupportedOperationException(Tab.class.getName()
                            .concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                Tab argTab = (Tab) arguments.get("tab");
                if (argTab != null) {
                    argumentMap.put("tab", argTab);
                } else {
                    Checks.fail("Argument \"tab\" is marked as non-null but was passed a null value.");
                    tabFragmentArgs = null;
                }
            } else {
                // A missing "tab" argument becomes None, and None never changes the selection.
                argumentMap.put("tab", Tab.None);
            }
            final Tab tabToSelect = tabFragmentArgs.getTab();
            // The selection changes only when a real tab is requested and it is not already
            // selected.
            if (Tab.getId(tabToSelect) != bottomNav.getSelectedItemId() && tabToSelect != Tab.None) {
                if (bottomNav != null) {
                    bottomNav.setSelectedItemId(Tab.getId(tabToSelect));
                }
            }
            // Clearing the arguments means the requested tab is applied once. A later call finds
            // no "tab" and falls back to None.
            arguments.clear();
        }
    }

    @Override
    public final void X() {
    }

    @Override
    public final void onPageVisible() {
        // Visibility is passed on only when the Home tab is selected and its fragment is a
        // HomeFragment.
        if (bottomNav.getSelectedItemId() == Tab.getId(Tab.Home)) {
            final ko fragment = getCurrentFragment();
            if (fragment instanceof HomeFragment && fragment.s()) {
                ((HomeFragment)fragment).onPageVisible();
            }
        }
    }

    @Override
    public final void onPageHidden() {
        updateMineTabBadge();
        final ko fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && fragment.s()) {
            ((BaseFragment)fragment).onPageHidden();
        }
    }

    /**
     * Returns the first fragment under the navigation fragment. Returns null when there is no
     * navigation fragment, it has no host, or it holds no fragments.
     */
    public final ko getCurrentFragment() {
        final ko navFragment = j().x;
        if (navFragment != null) {
            final mo host = navFragment.u;
            if ((host == null ? null : host.h) != null) {
                final List fragments = navFragment.j().c.l();
                if (!fragments.isEmpty()) {
                    return (ko) fragments.get(0);
                }
            }
        }
        return null;
    }

    public final void updateMineBadgeVisibility() {
        updateMineTabBadge();
        if (bottomNav.getSelectedItemId() == Tab.getId(Tab.Mine)) {
            final ko fragment = getCurrentFragment();
            // INVISIBLE rather than GONE keeps the dot's space in the layout when there are no
            // unread messages.
            if (fragment instanceof MineFragment && fragment.s()) {
                ((MineFragment)fragment).messageCenterDot.setVisibility(AppPrefs.unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public final void updateMineTabBadge() {
        boolean showMessageDot = false;
        final LoginSyncConfig response = FVNetClient.mResponseApiLoginSync;
        // The message dot needs both the message center flag and at least one unread message.
        if (response.messageCenterDisplay) {
            showMessageDot = AppPrefs.unreadCount > 0;
        }
        boolean showUpdateDot = false;
        // The update dot shows while an update is required and the latest version differs from the
        // version last recorded as read.
        if (response.isUpdateRequired()) {
            showUpdateDot = !StringUtils.isEqual(response.latestVersion,
                    AppConfig.getStringPref("LastVersionHaveRead", ""));
        }
        boolean shouldShowDot = showMessageDot || showUpdateDot;

        final int tabId = Tab.getId(Tab.Mine);
        final ab menuView = bottomNav.b;

        if (tabId == View.NO_ID) {
            throw new IllegalArgumentException(tabId + " is not a valid view id");
        }

        SparseArray badgeDrawables = menuView.v;
        // One badge is created per item id on first use and reused on later calls.
        v8 badgeDrawable = (v8) badgeDrawables.get(tabId);
        d20 itemView = null;
        if (badgeDrawable == null) {
            Context context = menuView.getContext();
            badgeDrawable = new v8(context, null);
            badgeDrawables.put(tabId, badgeDrawable);
        }
        x8 badgeState = badgeDrawable.e;
        if (tabId == View.NO_ID) {
            throw new IllegalArgumentException(tabId + " is not a valid view id");
        }

        // Attach the badge to the matching item view
        g20[] menuItemViews = menuView.g;
        if (menuItemViews != null) {
            for (g20 menuItemView : menuItemViews) {
                if (menuItemView instanceof d20) {
                    final d20 childItemView = (d20) menuItemView;
                    if (childItemView.getId() == tabId) {
                        itemView = childItemView;
                        break;
                    }
                }
            }
        }
        // If no item view has the Mine id, the badge is not attached, but its visibility is still
        // stored below.
        if (itemView != null) {
            itemView.setBadge(badgeDrawable);
        }

        if (shouldShowDot) {
            int redColor = activity.getColor(R.color.colorRed);
            badgeState.a.b = redColor;
            badgeState.b.b = redColor;
            ColorStateList backgroundColor = ColorStateList.valueOf(badgeState.b.b);
            // The badge is redrawn only when its background color actually changes.
            if (badgeDrawable.b.b.c != backgroundColor) {
                badgeDrawable.b.m(backgroundColor);
                // Invalidate to update badge drawable
                badgeDrawable.invalidateSelf();
            }
        }
        // The color is set only when showing the dot. Hiding the dot just clears the visibility
        // flags.
        badgeState.a.t = shouldShowDot;
        badgeState.b.t = shouldShowDot;
        badgeDrawable.setVisible(badgeState.b.t, false);
    }

    @Override
    public final void onGlobalLayout() {
        final View view = H;
        if (view == null) {
            return;
        }
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect); // Area except keyboard
        int screenHeight = view.getRootView().getHeight();
        // Example: a root height of 2400 with a visible bottom at 1500 gives a keyboard height of
        // 900. That is above the threshold of 360, which is 15% of 2400.
        int keyboardHeight = screenHeight - rect.bottom;
        // Before the navigation bar has been measured, 56dp is used instead. At a density of 2.75
        // that is 56 × 2.75 + 0.5 = 154.5, which becomes 154 px.
        int bottomNavHeight =
                (this.bottomNav != null && this.bottomNav.getHeight() > 0)
                ? this.bottomNav.getHeight()
                : (int) (56 * activity.getResources().getDisplayMetrics().density + 0.5f);

        // Padding becomes the negative navigation height while the keyboard covers more than 15%
        // of the screen, and 0 otherwise.
        view.setPadding(0, 0, 0,
                (keyboardHeight > screenHeight * 0.15) ? -bottomNavHeight : 0);
    }
}
