/*
 * Binds a list of string maps to item_ly rows, filling five TextViews from the keys xm, kkrq, yxq,
 * sjh and zjbh. The views of each inflated row are cached in a ViewHolder stored as the view's
 * tag, so recycled rows skip the view lookups and only have their text reset.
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
 * 旅游年卡信息列表. Rows come from maps keyed "xm", "kkrq", "yxq", "sjh" and "zjbh"; the values
 * already carry their labels.
 */
public class LyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data;

	public LyAdapter(Context mcontext,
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
		// Obtained on each call from the constructor's context, not from the parent.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		HashMap<String, String> hashmap = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_ly, null);
			holder.tv_xm = (TextView) convertView.findViewById(R.id.tv_xm);
			holder.tv_kkrq = (TextView) convertView.findViewById(R.id.tv_kkrq);
			// The yxq text goes to the view with id tv_lyyxq.
			holder.tv_yxq = (TextView) convertView.findViewById(R.id.tv_lyyxq);
			holder.tv_sjh = (TextView) convertView.findViewById(R.id.tv_sjh);
			holder.tv_zjbh = (TextView) convertView.findViewById(R.id.tv_zjbh);
			// The tag lets the else branch reuse these lookups when the view is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are set on every call, so a recycled row never keeps text from its
		// previous position.
		holder.tv_xm.setText(hashmap.get("xm"));
		holder.tv_kkrq.setText(hashmap.get("kkrq"));
		holder.tv_yxq.setText(hashmap.get("yxq"));
		holder.tv_sjh.setText(hashmap.get("sjh"));
		holder.tv_zjbh.setText(hashmap.get("zjbh"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_xm;
		TextView tv_kkrq;
		TextView tv_yxq;
		TextView tv_sjh;
		TextView tv_zjbh;
	}
}
