/*
 * Shows one row per order from a list of maps supplied by the caller, reading the keys
 * orderAmount, orderNO, orderSeq, order_date and bankTN. Each value gets a label taken from string
 * resources, and the amount is converted from fen to yuan first. SetColor then colours every text
 * field according to whether the row view is currently selected. Rows are recycled through a
 * Holder stored in each view's tag.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;

public class FailReCircleAdapter extends BaseAdapter {

	/**
	 * The empty default is replaced by whatever the constructor receives, which may be null;
	 * getCount treats null as zero rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private Context mContext = null;

	public FailReCircleAdapter(Context ctx, List<Map<String, String>> list) {
		mContext = ctx;
		// The caller's list is kept by reference, so the caller must edit it and then notify the
		// adapter for the changes to appear.
		this.list = list;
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

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_thirdpay, parent, false);

			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_OrderNO = (TextView) convertView
					.findViewById(R.id.tv_OrderNO);
			holder.tv_OrderSeq = (TextView) convertView
					.findViewById(R.id.tv_OrderSeq);
			holder.tv_OrderTime = (TextView) convertView
					.findViewById(R.id.tv_OrderTime);
			// The bank order text goes into the view with id tv_BankID.
			holder.tv_BankOrderNO = (TextView) convertView
					.findViewById(R.id.tv_BankID);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Resources res = mContext.getResources();

		//金额单位为分，转换为元
		int amount = 0;
		String yuan = "";
		// Unlike the card records, the amount is read as a decimal string. A missing orderAmount
		// key passes null to parseInt, which throws NumberFormatException.
		amount =Integer.parseInt(list.get(position).get("orderAmount"));

		// A value of 1250 fen gives 12.5, and after floatValue the displayed text is "12.5" rather
		// than "12.50".
		yuan = new BigDecimal( 
				(double)amount  / 100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";

		String money = res.getString(R.string.MoneyHead)
				+ yuan
				+ res.getString(R.string.YUAN);
		
		String OrderNO = res.getString(R.string.OrderNOHead) 
				+ list.get(position).get("orderNO");
		
		String OrderSeq = mContext.getString(R.string.OrderSeqHead)
				+ list.get(position).get("orderSeq");

		String OrderTime = res.getString(R.string.TimeHead) 
				+ list.get(position).get("order_date");

		String BankOrder = res.getString(R.string.BankOrderHead) 
				+ list.get(position).get("bankTN");
		
		holder.tv_money.setText(money);
		holder.tv_OrderNO.setText(OrderNO);
		holder.tv_OrderSeq.setText(OrderSeq);
		holder.tv_OrderTime.setText(OrderTime);
		holder.tv_BankOrderNO.setText(BankOrder);
		
		// Colour is applied after the text on every bind, so a recycled row never keeps the colour
		// of its previous position.
		SetColor(holder,convertView);

		return convertView;
	}

	/**
	 * Selected rows get black text and all others deep_gray; both branches set all five fields so
	 * no stale colour remains.
	 */
	private void SetColor(Holder holder,View v) {

		System.out.println("item select = " + v.isSelected() + "_" + v.isFocused() + "_");

		if (v.isSelected()) {

			holder.tv_money
					.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_OrderNO
					.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_OrderSeq
					.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_OrderTime
					.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_BankOrderNO
					.setTextColor(mContext.getResources().getColor(R.color.black));

		} else {

			holder.tv_money
					.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_OrderNO
					.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_OrderSeq
					.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_OrderTime
					.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			holder.tv_BankOrderNO
					.setTextColor(mContext.getResources().getColor(R.color.deep_gray));

		}

	}

	public class Holder {
		public TextView tv_money;
		public TextView tv_OrderNO;
		public TextView tv_OrderSeq;
		public TextView tv_OrderTime;
		public TextView tv_BankOrderNO;
	}

}
