/*
 * Binds a list of string maps to item_newlist rows showing "id", "time" and "mon", with
 * alternating row backgrounds. Views are recycled through a ViewHolder kept in each row's tag, so
 * every bind resets both the text and the color.
 */
package quataro.ty.com.nfcapp_yichang.model.atyqueryadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import quataro.ty.com.nfcapp_yichang.R;

/**
 * 充值/消费记录列表. Rows come from maps keyed "id" (terminal or channel), "time" and "mon".
 * The list is kept by reference, so callers may add rows and call notifyDataSetChanged().
 */
public class NewListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> data;

	public NewListAdapter(Context mcontext,
			ArrayList<HashMap<String, String>> data) {
		mContext = mcontext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Obtained on each call from the constructor's context.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		HashMap<String, String> hashmap = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_newlist, null);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_mon = (TextView) convertView.findViewById(R.id.tv_mon);
			// The tag lets recycled rows skip findViewById in the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every call, so a recycled row never shows its previous
		// values.
		holder.tv_id.setText(hashmap.get("id"));
		holder.tv_time.setText(hashmap.get("time"));
		holder.tv_mon.setText(hashmap.get("mon"));
		// 偶数行灰色, 奇数行白色
		if (position % 2 == 0) {
			// Both colors must be set, because a recycled view keeps its old background; position
			// 0 is gray, 1 white, 2 gray, and so on.
			convertView.setBackgroundColor(0xffcccccc);
		} else {
			convertView.setBackgroundColor(0xffffffff);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_id;
		TextView tv_time;
		TextView tv_mon;
	}
}
