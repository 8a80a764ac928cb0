/*
 * Shows selectable amounts in a grid, one cell per string in mList, each followed by the YUAN
 * string. The selected cell gets a focused background and a visible check icon, and every other
 * cell gets the normal background with the icon hidden. Child views are cached in a Holder stored
 * in each cell's tag.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class MoneySelectGridItemAdapter extends BaseAdapter {

	/**
	 * It is public and kept by reference, so callers may replace or edit it, and getCount follows
	 * the current list after a notify.
	 */
	public List<String> mList = null;
	
	public MoneySelectGridItemAdapter(List<String> list) {
		super();
		mList = list;
	}

	@Override
	public int getCount() {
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
		
		Holder holder;
		
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_moneyselect, parent, false);
	
			holder = new Holder();
			holder.tv_money = (TextView)convertView.findViewById(R.id.tv_Money);
			holder.iv_Select = (ImageView)convertView.findViewById(R.id.iv_Select);
		
			convertView.setTag(holder);	
		}
		
		// Reading the tag here covers both new and recycled cells, since a new cell had its tag
		// set just above.
		holder = (Holder)convertView.getTag();
		String money = mList.get(position) 
				+ parent.getContext().getResources().getString(R.string.YUAN); 
	
		holder.tv_money.setText(money);	
		
		Logger.LOGD(getClass().getName(),"item select = " + convertView.isSelected());
		
		// The highlight follows the recycled view's own selected flag at bind time; both branches
		// reset the background and icon so no state leaks between cells.
		if(convertView.isSelected()){
			convertView.setBackgroundResource(R.drawable.m_edit_focused);
			holder.iv_Select.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundResource(R.drawable.mm_edit_normal);
			holder.iv_Select.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class Holder{

		private TextView tv_money;
		private ImageView iv_Select;
		
	}
}
