/*
 * Shows a three-page swipeable introduction, then leaves for the main screen or the login screen.
 * onCreate inflates the three page layouts, gives them to a PageAdapter on the ViewPager and binds
 * a CircleIndicator to the same pager. The page listener hides the skip link on the third page.
 * The skip link and the button on the third page both go through onClick, which stores a
 * GuideVersion preference of 0, picks the next activity from the last login-sync result and
 * finishes this one.
 */
package com.garralia.android.aijiasuclient.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.config.AppConfig;
import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.adapter.PageAdapter;
import com.garralia.android.fvclient.activity.LoginActivity;
import com.garralia.android.fvclient.activity.MainActivity;
import me.relex.circleindicator.CircleIndicator;
import com.garralia.android.fvcore.FVNetClient;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView skipButton;
    private ViewPager viewPager;
    private TextView experienceButton;
    private List<View> pageViews;
    /**
     * Position 2 is the third and last page, counting from 0. onPageScrolled repeats the check so
     * the link follows the leftmost visible page while a drag is still under way, not only after
     * onPageSelected fires.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 2) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 2) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        skipButton = (TextView) findViewById(R.id.textSkip);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        skipButton.setOnClickListener(this);

        pageViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        View page1 = inflater.inflate(R.layout.view_guide1, null);
        View page2 = inflater.inflate(R.layout.view_guide2, null);
        View page3 = inflater.inflate(R.layout.view_guide3, null);

        // The button lives in the third page's layout, which is not attached to the window yet, so
        // it is looked up on page3 rather than through the activity.
        experienceButton = (TextView) page3.findViewById(R.id.textExperienceNow);
        experienceButton.setOnClickListener(this);

        // 将要分页显示的View装入数组中
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);

        // 创建适配器
        PageAdapter pageAdapter = new PageAdapter(pageViews);
        // The adapter is set before the listener and the indicator are attached, so both act on a
        // pager that already has its three pages.
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Indicator
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both buttons share one exit, so the destination is chosen in one place.
        if (id == R.id.textExperienceNow || id == R.id.textSkip) {
            // Update GuideVersion
            AppConfig.setIntPref("GuideVersion", 0);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            Intent intent;
            // The choice rests on the login-sync reply held statically by FVNetClient. An accepted
            // auth goes straight to MainActivity, and anything else goes to LoginActivity.
            if (FVNetClient.mResponseApiLoginSync.isAuthOk()) {
                intent = new Intent(GuideActivity.this, MainActivity.class);
            } else {
                intent = new Intent(GuideActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            // Finishing removes the guide from the back stack, so back from the next screen does
            // not reopen it.
            finish();
        }
    }
}
