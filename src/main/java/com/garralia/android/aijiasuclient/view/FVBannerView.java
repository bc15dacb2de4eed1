/*
 * Shows a horizontally swiping, endlessly looping banner of images that also scrolls on its own.
 * setBanners builds one ImageView per banner, or two copies of each when there are exactly two. It
 * hands that shared list to an inner adapter, which reports a huge page count and maps each
 * position onto the list by modulo, and it starts on the middle page so the user can swipe either
 * way. startAutoScroll posts a task that reschedules itself every 6 seconds until stopAutoScroll
 * or a touch-down clears it, and a touch-up starts it again. Page changes animate over a fixed 500
 * ms through a scroller put into ViewPager by reflection.
 */
package com.garralia.android.aijiasuclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Scroller;

import com.garralia.android.aijiasuclient.activity.MainActivity;
import com.garralia.android.aijiasuclient.model.BannerItem;
import com.garralia.android.aijiasuclient.ui.purchase.PurchaseLauncher;
import app.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FVBannerView extends ViewPager {

    private Context context;
    /**
     * The adapter holds this same list object, so refilling it in setBanners and calling
     * notifyDataSetChanged is enough to change the pages.
     */
    private List<ImageView> bannerViews = new ArrayList<>();
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * view, and the auto-scroll task runs there.
     */
    private Handler handler = new Handler();
    /**
     * True while a delayed page advance is pending; it keeps startAutoScroll from queuing a second
     * one.
     */
    private boolean autoScrolling;
    private BannerPagerAdapter pagerAdapter;

    // 切换动画时长固定的 Scroller
    class BannerScroller extends Scroller {

        /**
         * Fixed length in ms for every scroll: both startScroll overloads use it in place of any
         * duration they are given, so swipes and animated setCurrentItem calls all take 500 ms.
         */
        private int duration = 500;

        public BannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    class BannerPagerAdapter extends PagerAdapter {

        private List<ImageView> views;

        BannerPagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // With more than one view the count is multiplied so the pager practically never
            // reaches an end; for example, 3 views give 3,000,000 pages. A single view, or none,
            // is not looped.
            if (views.size() > 1) {
                return views.size() * 1000000;
            }
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position maps back onto the list by modulo: with 3 views, page 1,500,001 shows
            // view 1500001 % 3 = 1, the second one.
            ImageView view = views.get(position % views.size());
            // 把一个图片添加到容器之间，需要先判断它是否有父控件，如果有的话就要移除，不然会闪退
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which is
            // needed because the same positions now map to new ImageViews.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public FVBannerView(Context context) {
        this(context, null);
    }

    public FVBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // If the field can't be found or set, the error is only printed and ViewPager keeps its
        // own scroller and timing.
        try {
            //通过反射设置ViewPager的切换速度
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            BannerScroller scroller = new BannerScroller(context, new AccelerateInterpolator());
            mScroller.set(FVBannerView.this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the views from banners, then creates or refreshes the adapter and jumps to the
     * middle page. With exactly two banners, pos is 0 and the outer loop runs twice, giving A, B,
     * A, B. With only two views, the pages on both sides of the current one would map to the same
     * ImageView. Any other count gives one pass, and an empty list leaves no pages.
     */
    public void setBanners(final MainActivity activity, List<BannerItem> banners) {
        bannerViews.clear();
        // 下面生成新的图片，如果加入的数据只有两张，则重复一遍生成4张，否则每项只生成一张
        int pos = banners.size() == 2 ? 0 : 1;
        for (int i = pos; i < 2; i++) {
            for (BannerItem banner: banners) {
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(banner.bitmap);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner's url picks the action: an http or https URL opens in the
                        // activity, the words "share" and "purchase" start sharing or the purchase
                        // screen, and any other value does nothing.
                        String url = banner.url;
                        if (URLUtil.isNetworkUrl(url)) {
                            activity.openUrl(url);
                        } else if (StringUtils.isEqual("share", url)) {
                            activity.share();
                        } else if (StringUtils.isEqual("purchase", url)) {
                            PurchaseLauncher.launch(activity, 0);
                        }
                    }
                });
                bannerViews.add(imageView);
            }
        }

        if (pagerAdapter == null) {
            pagerAdapter = new BannerPagerAdapter(bannerViews);
            setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // The middle page lines up with the first view: 4 views give 4,000,000 pages, and
        // 2,000,000 % 4 = 0.
        setCurrentItem(pagerAdapter.getCount() / 2);
    }

    public void startAutoScroll() {
        // 当动画执行时不能重复调用，否则会出现很多动画，同时运行，UI会卡顿
        if (autoScrolling) return;
        if (bannerViews == null) return;
        // With no views there is nothing to scroll, so no task is posted.
        if (bannerViews.size() == 0) return;

        autoScrolling = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves one page forward with animation; the huge page count means the end is
                // practically never reached.
                setCurrentItem(getCurrentItem() + 1, true);
                // 本次已执行完，允许安排下一次滚动
                autoScrolling = false;
                startAutoScroll();
            }
        }, 6000);
    }

    public void stopAutoScroll() {
        // Removes every pending task on this handler, so the queued advance never fires; clearing
        // the flag lets the next startAutoScroll schedule again.
        handler.removeCallbacksAndMessages(null);
        autoScrolling = false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch-down pauses auto-scroll so it does not fight the finger; other actions just pass
        // through to ViewPager.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                // 手指离开屏幕时，恢复滚动
                startAutoScroll();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
