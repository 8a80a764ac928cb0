/*
 * Shows three parallel string arrays as rows of basic_jylistitem, one row per index. The row count
 * comes from number alone, so time and mon need at least as many entries, or getView throws
 * ArrayIndexOutOfBoundsException. Rows are reused through the ViewHolder stored in the view tag,
 * and their rl_setting background is striped by position.
 */
package quataro.ty.com.nfcapp_yichang.model.atyqueryadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quataro.ty.com.nfcapp_yichang.R;

public class JYAdapter extends BaseAdapter {
	private Context mcontext;
	private String[] number;
	private String[] time;
	private String[] mon;

	public JYAdapter(Context context, String[] number, String[] time,
			String[] mon) {
		mcontext = context;
		this.number = number;
		this.time = time;
		this.mon = mon;
	}

	@Override
	public int getCount() {
		return number.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the number entry for that row.
		return number[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = LayoutInflater.from(mcontext);
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the root's own layout attributes are not applied, and the row
			// takes default layout params from the list.
			convertView = mInflater
					.inflate(R.layout.basic_jylistitem, null);
			holder.tvnum = (TextView) convertView
					.findViewById(R.id.tv_1);
			holder.tvtime = (TextView) convertView
					.findViewById(R.id.tv_2);
			holder.tvmon = (TextView) convertView
					.findViewById(R.id.tv_3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvtime.setText(time[position]);
		holder.tvmon.setText(mon[position]);
		holder.tvnum.setText(number[position]);
		// Even positions (0, 2, 4…) give rl_setting an opaque grey background; odd ones clear it.
		if (position % 2 == 0) {
			RelativeLayout rlSetting = (RelativeLayout) convertView
					.findViewById(R.id.rl_setting);
			rlSetting.setBackgroundColor(0xffcccccc);
		} else {
			// Clearing the colour on odd rows is needed because a recycled view may still carry
			// the grey set when it showed an even row.
			convertView.findViewById(R.id.rl_setting).setBackgroundColor(0x00000000);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvnum;
		TextView tvtime;
		TextView tvmon;
	}
}
