/*
 * Binds a list of string maps to item_thirdpay rows that show an amount, an order number, an order
 * time and a card number, each prefixed by a string resource. getView reuses row views through the
 * Holder kept in each view's tag. It converts orderAmount from hundredths into a two-decimal
 * figure, then SetColor restyles the row from the row view's own selected state.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;

public class ThirdPayListAdapter extends BaseAdapter{

	/**
	 * The constructor replaces this empty list with the caller's list as given, not a copy;
	 * getCount treats a null list as zero rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Context mContext = null;

	public  ThirdPayListAdapter(Context ctx ,  List<Map<String, String>> list) {
		this.list = list;
		mContext = ctx;	
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with the parent and false gives the row layout params from the parent
			// without adding it, since the list adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_thirdpay, parent, false);

			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_OrderNO = (TextView) convertView.findViewById(R.id.tv_OrderNO);
			holder.tv_OrderTime = (TextView) convertView.findViewById(R.id.tv_OrderTime);
			holder.tv_BankID = (TextView) convertView.findViewById(R.id.tv_BankID);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.img);
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Resources res = mContext.getResources();
		// orderAmount must be an integer string; a missing key or non-digit text makes parseInt
		// throw NumberFormatException, which getView does not catch.
		int amount = Integer.parseInt(list.get(position).get("orderAmount"));
		// Divides by 100 and rounds half up to two places, so "12345" gives 123.45; as a float,
		// "12300" prints as 123.0, not 123.00.
		float yuan = new BigDecimal((double)amount/100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		
		String money = res.getString(R.string.MoneyHead)+yuan+res.getString(R.string.YUAN);
		// A key missing from the map is appended as the text "null".
		String OrderNO = res.getString(R.string.OrderNOHead) + list.get(position).get("orderNO");
		String OrderTime =  res.getString(R.string.TimeHead) + list.get(position).get("order_date");
		String BankID = res.getString(R.string.BankIDHead) + list.get(position).get("bank_cardNO");
		holder.tv_money.setText(money);
		holder.tv_OrderNO.setText(OrderNO);
		holder.tv_OrderTime.setText(OrderTime);
		holder.tv_BankID.setText(BankID);
		// Runs after the texts are set so styling follows the state of the view being returned.
		SetColor(holder,convertView);
				
		return convertView;
	}
	
	/**
	 * Both branches set every text colour, the image visibility and the background, so a recycled
	 * row never keeps the styling of the row it last showed.
	 */
	private void SetColor(Holder holder, View v) {
		
		System.out.println("item select = "+v.isSelected() + "_"+ v.isFocused()+"_" );
		if(v.isSelected()) {
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_OrderNO.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_OrderTime.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_BankID.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.iv_img.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.lightgreen_background);
		}
		else {
			holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_OrderNO.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_OrderTime.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_BankID.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.iv_img.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.lightgray_background);
		}		
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public class Holder {
		public TextView tv_money;
		public TextView tv_OrderNO;
		public TextView tv_OrderTime;
		public TextView tv_BankID;
		public ImageView iv_img;
	}

}
