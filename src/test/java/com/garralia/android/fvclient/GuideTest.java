/*
 * Signs in first, so the guide runs for a user with a cached login. It then moves through the
 * pages and checks that the skip link is visible on the middle page and hidden on the last.
 * Finally it taps the last page's button and checks that the main screen starts and the guide
 * finishes.
 */
package com.garralia.android.fvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.aijiasuclient.activity.GuideActivity;
import com.garralia.android.fvclient.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first-run guide: three pages, and its last page's button opens the app. */
public class GuideTest extends AppTest {

    @Test
    public void theLastPageOpensTheMainScreenOfASignedInUser() {
        signIn(ACCOUNT, PASSWORD);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        View skip = guide.findViewById(R.id.textSkip);
        // With smoothScroll false the page changes without a scroll animation to wait for.
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, skip.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, skip.getVisibility());

        pager.findViewById(R.id.textExperienceNow).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
