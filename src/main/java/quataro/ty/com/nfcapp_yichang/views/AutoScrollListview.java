/*
 * ListView that scrolls itself step by step down to its last row and back up, and ignores drag
 * gestures. A Timer thread walks the positions and posts each one as a message to a Handler, which
 * calls smoothScrollToPosition on the UI thread. That Handler is built in DoAutoScrollList
 * whenever a child view is added. StartAutoScroll and StopAutoScroll control the loop through the
 * shared isStart flag and the timer. Starting and building the handler both require an adapter.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class AutoScrollListview extends ListView {

    private Handler mHandler = null;


    /**
     * Serves both as the pause between scroll steps and as the timer period.
     */
    private int iAutoScrollInterval = 2000;//automatic control step length (unit:ms)

    private TimerTask timerTask;

    private Timer timer;

    private boolean isStart = false;

    public AutoScrollListview(Context context) {
        super(context);
        if (!isInEditMode()) {
            Init();
        }
    }

    public AutoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Init();
        }
    }

    public AutoScrollListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            Init();
        }
    }

    @TargetApi(21)
    public AutoScrollListview(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            Init();
        }
    }

    public void setiAutoScrollInterval(int iAutoScrollInterval) {
        // Values under 1000 ms fall back to 2000: 500 becomes 2000, and 1500 is kept. Sleeps in a
        // running pass read the new value, but the timer period stays as scheduled.
        if (iAutoScrollInterval < 1000) {
            this.iAutoScrollInterval = 2000;
        } else {
            this.iAutoScrollInterval = iAutoScrollInterval;
        }
    }

    private void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void StartAutoScroll() {
        if (getAdapter() == null) {
            throw new NullPointerException(
                    "adapter can not be null, check you code!");
        }
        setStart(true);
        // The item count is captured at start, so rows added later are not reached until the next
        // start.
        final int size = getAdapter().getCount();
        // A timer left from an earlier start is stopped, so only one pass loop posts positions.
        if (timer != null) {
            timer.cancel();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // isStart is checked only at the beginning of a pass, and Timer.cancel does not
                // interrupt a running task, so a pass already under way finishes all its steps
                // after a stop.
                if (isStart) {
                    int po = 0;

                    try {

                        // scroll down to the last item, then back up
                        for (int i = 0; i < size * 2 - 1; i++) {
                            Logger.LOGD(getClass().getName(), "-->in run po = " + i + "_ isStart = " + isStart);
                            Message msg = mHandler.obtainMessage(0);
                            if (i < size) {
                                msg.arg1 = i;
                                po = i;
                            } else {
                                // After the last row is reached, the positions count back down
                                // toward 0.
                                po -= 1;
                                msg.arg1 = po;
                            }
                            mHandler.sendMessage(msg);
                            Thread.sleep(iAutoScrollInterval);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        timer = new Timer();
        // The first pass begins one second after the start.
        timer.schedule(timerTask, 1000, iAutoScrollInterval);
    }

    public void StopAutoScroll() {
        setStart(false);
        Logger.LOGD(getClass().getName(), "=====>  autoscrolllistview StopAutoScroll");
        timer.cancel();
        timer = null;
    }

    private void Init() {
        // Scrollbars and row dividers are hidden.
        setVerticalScrollBarEnabled(false);//去掉scrollbar
        setDividerHeight(0);//去掉divide
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Runs whenever a row view is added, rebuilding mHandler each time, and throws if no
        // adapter is set yet.
        DoAutoScrollList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void DoAutoScrollList() {
        if (getAdapter() == null) {
            throw new NullPointerException(
                    "adapter can not be null, check you code!");
        }
        final int size = getAdapter().getCount();
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // ListView滑动到position指定的位置
                    int po = msg.arg1;
                    // smoothScrollToPosition only scrolls until the row is visible, so a row
                    // already on screen does not move the list.
                    smoothScrollToPosition(po);
                    Logger.LOGD(getClass().getName(), "-->in handler -->" + po + "_" + size);
                    invalidate();
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // swallow move events so the user cannot scroll the list by hand
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Down, up and cancel events still pass through, so rows can still be tapped.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
