/*
 * Custom view that shows a list of drawables one after another as its own background, driven by
 * delayed messages on a Handler. A caller sets the list with SetAdapter, picks looping or one-pass
 * mode with setCircle, registers an end listener for one-pass mode, and then calls StartScroll.
 * Each handled message shows one drawable and schedules the next one after iInterval milliseconds.
 * In looping mode this continues until StopScroll removes the pending message; in one-pass mode
 * the listener fires once the last drawable has been shown.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import quataro.ty.com.nfcapp_yichang.model.SysUtil;

public class MultiSplashView extends View
{
    private boolean isCircle = false;
    private List<Drawable> mListDrawable = null;
    private static final int SCROLL_INTERVAL = 3 * 1000;
    private int iInterval = SCROLL_INTERVAL;
    private ScrollHandler mHandler = null;
    private OnEndListener endListener = null;

    public MultiSplashView(Context context)
    {
        super(context);
        Init();
        if (isInEditMode())
        {

        }
    }

    public MultiSplashView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
        if (isInEditMode())
        {

        }
    }

    public MultiSplashView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init();
        if (isInEditMode())
        {

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiSplashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        Init();
        if (isInEditMode())
        {

        }
    }


    private void Init()
    {
        // The handler is built with no looper argument, so it binds to the constructing thread's
        // looper and messages are handled on that thread.
        mHandler = new ScrollHandler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // If the parent gives no exact size, the view falls back to 720 by 1080 pixels, capped by
        // any AT_MOST limit.
        setMeasuredDimension(GetMyWidth(widthMeasureSpec), GetMyHigh(heightMeasureSpec));
    }


    private int GetMyWidth(int widthMeasureSpec)
    {
        final int iWidth = 720;
        int iResult = iWidth;
        int iSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int iSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.EXACTLY == iSpecMode)
        {
            iResult = iSpecSize;
        }
        else if (MeasureSpec.AT_MOST == iSpecMode)
        {
            // Example: AT_MOST 600 gives 600, AT_MOST 900 gives 720, and UNSPECIFIED keeps 720.
            iResult = Math.min(iSpecSize, iWidth);
        }
        return iResult;
    }

    private int GetMyHigh(int heightMeasureSpec)
    {
        final int iHigh = 1080;
        int iResult = iHigh;
        int iSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int iSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.EXACTLY == iSpecMode)
        {
            iResult = iSpecSize;
        }
        else if (MeasureSpec.AT_MOST == iSpecMode)
        {
            iResult = Math.min(iSpecSize, iHigh);
        }
        return iResult;
    }

    public void StartScroll()
    {
        if(mListDrawable == null || mListDrawable.isEmpty())
        {
            // Enforces the call order: SetAdapter must come first, and one-pass mode also needs a
            // listener so the end can be reported.
            throw new NullPointerException("must call setadapter first or you param is error!");
        }

        if(!isCircle && endListener== null)
        {
            throw new NullPointerException("must set endListener on one time mode!");
        }


        // Index 0 is queued with no delay, so the first drawable appears on the next handler turn
        // rather than inside this call.
        SendScrollMsg(0);
    }

    private void SendScrollMsg(int index)
    {
        Message msg = mHandler.obtainMessage(ScrollHandler.MSG_SCROLL);
        msg.arg1 = index;
        // Removing any queued scroll first keeps at most one pending step, so a repeated start
        // restarts the sequence instead of running two in parallel.
        mHandler.removeMessages(ScrollHandler.MSG_SCROLL);
        mHandler.sendMessageDelayed(msg, 0);
    }

    private void SendScrollMsg(int index, int iInterval)
    {
        Message msg = mHandler.obtainMessage(ScrollHandler.MSG_SCROLL);
        msg.arg1 = index;
        mHandler.removeMessages(ScrollHandler.MSG_SCROLL);
        mHandler.sendMessageDelayed(msg, iInterval);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void ScrollOnce(int index)
    {
        int sdkcode = SysUtil.GetSDKCode();
        if (sdkcode >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
            setBackground(mListDrawable.get(index));
        }
        else if (sdkcode < Build.VERSION_CODES.JELLY_BEAN)
        {
            setBackgroundDrawable(mListDrawable.get(index));
        }

    }

    private void SendMsgNext(int index)
    {
        // Example with three drawables, after showing index 2: looping mode wraps i from 3 to 0,
        // while one-pass mode calls OnFinsh instead of scheduling another step.
        int i = index + 1;
        if (isCircle) // 循环方式
        {
            if (i >= mListDrawable.size())
            {
                i = 0;
            }

            SendScrollMsg(i, iInterval);
        }
        else // 单次滚动
        {
            if (i < mListDrawable.size())
            {
                SendScrollMsg(i, iInterval);
            }
            else
            {
                endListener.OnFinsh();
            }
        }
    }

    public void StopScroll()
    {
        // Only the pending step is removed, so the drawable currently shown stays as the
        // background.
        mHandler.removeMessages(ScrollHandler.MSG_SCROLL);
    }

    public void SetiInterval(int iInterval)
    {
        // Keeps values from 1 to 4999 ms: 4000 is kept, while 0, negative values or 6000 fall back
        // to 3000.
        this.iInterval = (iInterval <= 0 || iInterval >= (5 * 1000)) ? SCROLL_INTERVAL : iInterval;
    }


    public void SetAdapter(List<Drawable> list)
    {
        if (list == null || list.isEmpty())
        {
            throw new NullPointerException("must set list adapter, check you code!");
        }
        // The list is stored by reference, so later changes made by the caller affect which
        // drawables are shown.
        this.mListDrawable = list;
    }

    public void setCircle(boolean circle)
    {
        isCircle = circle;
    }

    public void setOnEndListener(OnEndListener endListener)
    {
        if(endListener == null)
        {
            throw new NullPointerException("endlistener can not be null!");
        }
        this.endListener = endListener;
    }

    public interface OnEndListener
    {
        public void OnFinsh();
    }


    class ScrollHandler extends Handler
    {
        public static final int MSG_SCROLL = 0;

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_SCROLL)
            {
                // Shows the drawable first and then queues the following index, so each message
                // both draws and advances.
                ScrollOnce(msg.arg1);
                SendMsgNext(msg.arg1);
            }
            else
            {
                super.handleMessage(msg);
            }
        }
    }
}
