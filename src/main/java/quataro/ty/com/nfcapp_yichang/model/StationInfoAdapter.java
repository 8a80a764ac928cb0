/*
 * Adapts a list of maps to rows showing each map's "title". Each row's view keeps its "url" in a
 * Holder tag, so a click handler can read it via getUrl without going back to the list.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;

/**
 * 公告列表 adapter: 每行显示 "title", 点击时由 Holder 取 "url"
 */
public class StationInfoAdapter extends BaseAdapter {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    private List<Map<String, Object>> mList = null;

    public StationInfoAdapter(List<Map<String, Object>> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_stationinfo, parent, false);
            // One holder is created per inflated view and reused whenever that view is recycled.
            Holder holder = new Holder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        // A missing key makes String.valueOf print the text "null".
        holder.tv_title.setText(String.valueOf(mList.get(position).get(KEY_TITLE)));
        // Rebound on every call, because recycled views carry the previous row's url.
        holder.url = String.valueOf(mList.get(position).get(KEY_URL));
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to its adapter.
     */
    public static class Holder {
        TextView tv_title;
        String url;

        public String getUrl() {
            return url;
        }
    }
}
