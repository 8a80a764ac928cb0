/*
 * Shows a banner pager that flips to the next page every two seconds in a loop. The view is
 * inflated once in onCreateView. On every onResume the pager is looked up again and wired to a new
 * adapter. On every onPause scrolling is stopped and both references are dropped, so scrolling
 * runs only while the fragment is in the foreground.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.AutoScrollViewPagerAdapter;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Frg_Broadcast extends Fragment
{


    private View mView = null;
    private AutoScrollViewPager mAutoScrollView = null;
    private AutoScrollViewPagerAdapter adapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.LOGD(getClass().getName(), "broadcast oncreateview");
        mView = inflater.inflate(R.layout.frg_broadcast, container, false);
        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.out.println("broadcast onresume");
        // FindView must run before InitView, because InitView uses the pager field that FindView
        // sets.
        FindView(mView);
        InitView(mView);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the scroll timer before the references are dropped; the next onResume rebuilds
        // both from mView.
        mAutoScrollView.stopAutoScroll();
        mAutoScrollView = null;
        adapter = null;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mAutoScrollView = null;
    }

    private void FindView(View view)
    {
        mAutoScrollView = (AutoScrollViewPager) view.findViewById(R.id.AutoScrollViewPager);
    }

    private void InitView(View view)
    {

        // A new adapter is created on each resume, and the pager itself is passed to it.
        adapter = new AutoScrollViewPagerAdapter(mAutoScrollView);
        mAutoScrollView.setAdapter(adapter);
        mAutoScrollView.setInterval(2000);
        mAutoScrollView.setDirection(AutoScrollViewPager.RIGHT);
        mAutoScrollView.setCycle(true);
        // Used together with setCycle(true), so scrolling past the last page wraps to the first
        // instead of stopping at the edge.
        mAutoScrollView.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);

        mAutoScrollView.invalidate();
        mAutoScrollView.startAutoScroll();
    }

}
