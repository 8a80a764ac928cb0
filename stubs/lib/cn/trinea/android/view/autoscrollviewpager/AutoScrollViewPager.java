// Stand-in for trinea's android-auto-scroll-view-pager: a ViewPager that turns its pages on a Handler.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class AutoScrollViewPager extends ViewPager {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 1500;
    private int direction = RIGHT;
    private boolean isCycle = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private float downX = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }

    /**
     * RIGHT turns to the next page, LEFT to the previous one; at an end it wraps only when cycling.
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int count = adapter.getCount();
        int next = getCurrentItem() + (direction == RIGHT ? 1 : -1);
        if (next >= 0 && next < count) {
            setCurrentItem(next, true);
        } else if (isCycle) {
            // Wrapping at an end jumps without animation here, while the library animates border
            // turns by default.
            setCurrentItem((next + count) % count, false);
        }
    }

    /**
     * In SLIDE_BORDER_MODE_CYCLE a swipe past the first or the last page wraps to the other end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touching does not pause auto scrolling in this stub, unlike the library, which by
        // default stops it on touch-down and restarts it on release.
        int current = getCurrentItem();
        boolean handled = super.onTouchEvent(ev);
        PagerAdapter adapter = getAdapter();
        if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && adapter != null && adapter.getCount() > 1) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            int last = adapter.getCount() - 1;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                if (current == 0 && ev.getX() - downX > slop) {
                    setCurrentItem(last, false);
                } else if (current == last && downX - ev.getX() > slop) {
                    setCurrentItem(0, false);
                }
            }
        }
        return handled;
    }
}
