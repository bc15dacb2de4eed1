/*
 * Base class for fragments hosted by MainActivity. It caches the host activity on creation and
 * styles the status and navigation bars around a toolbar found in the fragment's view. It offers
 * helpers that install that toolbar as the action bar, and it reports page start and end to
 * analytics as the fragment resumes and pauses.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;

import unnamed.Analytics;

public class BaseMainFragment extends ImmersionFragment {
    protected MainActivity activity;

    @Override
    public void initImmersionBar() {
        View view = getView();

        // Does nothing before the view exists or when its layout has no view with the toolbar id,
        // so fragments without a toolbar keep the default bars.
        if (view != null) {
            View toolbar = view.findViewById(R.id.toolbar);

            if (toolbar != null) {
                ImmersionBar.with(this)
                        .transparentStatusBar()  //透明状态栏，不写默认透明色

                        //黑色字体
                        .statusBarDarkFont(true, 0.2f)

                        //底部的导航栏颜色
                        .navigationBarColor(R.color.colorWhite)
                        .navigationBarDarkIcon(true)

                        .titleBar(toolbar)

                        .keyboardEnable(true)
                        .init();
            }
        }

    }

    /**
     * Relies on the activity cached in onCreate, so call it only after onCreate has run.
     */
    protected void setupToolbar(Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();

        // Options-menu and up-button setup are skipped when the activity has no action bar yet,
        // for example before setupToolbar.
        if (actionBar != null) {
            setHasOptionsMenu(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onPause() {
        // onPageEnd pairs with switchPage in onResume. TabFragment, which page tracking leaves
        // out, is a BaseFragment.
        Analytics.instance.pageEnd(this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are keyed by the runtime class name, so each subclass is counted as its own page.
        Analytics.instance.pageStart(this.getClass().getName());
    }

    /**
     * Empty by default; subclasses override these to react when they are shown or hidden.
     */
    public void onFragmentShow() {
    }

    public void onFragmentHide() {
    }
}
