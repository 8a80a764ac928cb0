/*
 * Shows an automatically scrolling list of broadcast entries read from the shared login store, and
 * opens the tapped entry's link in AtyBroadCast. onAttach captures the context and the store.
 * onCreateView inflates the layout. Each onResume finds the list, fills it and starts scrolling.
 * Each onPause stops the scrolling. When the store returns no entries, FakeData supplies a single
 * entry, so the list is never shown empty.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceLogin;
import quataro.ty.com.nfcapp_yichang.model.StationInfoAdapter;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Frg_StationInfo extends Fragment
{
    private View mView = null;
    private AutoScrollListview mListView = null;
    private SharePreferenceLogin shareLogin = null;
    private Context mContext = null;
    private Timer AutoScrollTimer = null;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.mContext = context;
        // The cast requires the app's Application class to be NFCApp; the store is read later in
        // InitView.
        shareLogin = ((NFCApp) context.getApplicationContext()).getShareLogin();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.frg_stationinfo, container, false);
        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FindView(mView);
        InitView(mView);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Logger.LOGD(getClass().getName(), "====>autoscrolllistview frg_stationinfo onpause");
        // mListView is only assigned in onResume, hence the null check.
        if (mListView != null)
        {
            mListView.StopAutoScroll();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    private void FindView(View v)
    {
        mListView = (AutoScrollListview) v.findViewById(R.id.listview);
    }

    private void InitView(View v)
    {
        // Each entry is a map; the single entry that FakeData builds holds "title" and "url" keys.
        List<Map<String, Object>> list = shareLogin.GetBroadCast();


        //测试代码========================================
        List<Map<String, Object>> fakelist = FakeData(list);
        // FakeData returns null when the stored list has entries, so in that case the stored list
        // is kept.
        if (fakelist != null)
        {
            list = fakelist;
        }
        //到此处=============================================


        StationInfoAdapter adapter = new StationInfoAdapter(list);
        mListView.setAdapter(adapter);
        // Starts at the first row, then advances every 2000 ms until onPause calls StopAutoScroll.
        mListView.setSelection(0);
        mListView.invalidate();
        mListView.setiAutoScrollInterval(2 * 1000);
        mListView.StartAutoScroll();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's tag is expected to be the adapter's Holder, which carries the link for
                // that row.
                StationInfoAdapter.Holder holder = (StationInfoAdapter.Holder) view.getTag();
                String url = holder.getUrl();

                // Uses the context captured in onAttach to start the viewer activity with the
                // row's link.
                Intent intent = new Intent(mContext, AtyBroadCast.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * For a null or empty input, returns a new list with one map holding the CompanyName string
     * under "title" and a web address under "url". For any input with entries it returns null.
     */
    private List<Map<String, Object>> FakeData(List<Map<String, Object>> list)
    {
        List<Map<String, Object>> mlist = null;
        Logger.LOGD("===>", "list =  " + list);
        if (list == null || list.isEmpty())
        {
            mlist = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("title", getString(R.string.CompanyName));
            map.put("url", "http://www.transit-info.example");
            mlist.add(map);
        }
        return mlist;
    }
}
