/*
 * Shows a list of string maps as rows of basic_zdlistitem, reading the keys bh, mc, dz and dh into
 * four TextViews. For each row, getView takes a fresh or recycled view, sets its texts and then
 * gives it an opaque background chosen by position parity.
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

public class ZdAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; getCount calls size() on it, so it must not be null.
	 */
	private ArrayList<HashMap<String, String>> data;

	public ZdAdapter(Context mcontext,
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
		// Returns the position boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Fetched before any view work, so a position past the end throws
		// IndexOutOfBoundsException here.
		HashMap<String, String> hashmap = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.basic_zdlistitem, null);
			holder.ho_bh = (TextView) convertView.findViewById(R.id.tv_zdbh);
			holder.ho_mc = (TextView) convertView.findViewById(R.id.tv_zdmc);
			holder.ho_dz = (TextView) convertView.findViewById(R.id.tv_zddz);
			holder.ho_dh = (TextView) convertView
					.findViewById(R.id.tv_zddh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A key absent from the map yields null, which TextView shows as empty text.
		holder.ho_bh.setText(hashmap.get("bh"));
		holder.ho_mc.setText(hashmap.get("mc"));
		holder.ho_dz.setText(hashmap.get("dz"));
		holder.ho_dh.setText(hashmap.get("dh"));
		// Both colours are opaque, so each bind overwrites any colour left on a recycled view:
		// position 0 gets grey 0xffcccccc and position 1 gets white.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(0xffcccccc);
		} else {
			convertView.setBackgroundColor(0xffffffff);
		}
		return convertView;
	}

	class ViewHolder {
		TextView ho_bh;
		TextView ho_mc;
		TextView ho_dz;
		TextView ho_dh;
	}
}
