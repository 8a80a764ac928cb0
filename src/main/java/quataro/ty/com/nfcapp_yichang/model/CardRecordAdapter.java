/*
 * Lists card transaction records in a ListView, taking the record list once at construction from
 * the application's shared data. Each record is a string cut at fixed character offsets into
 * amount, type code, terminal number and time. SetView turns the hex amount into a signed yuan
 * figure, picks an image and colour from the type code, and reformats the timestamp. Holder caches
 * each row's child views so recycled rows skip repeated view lookups.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * Function:从sharedata中获取充值，消费记录，并在界面中显示出来
 *
 */
public class CardRecordAdapter extends BaseAdapter{

	private Context mCtx = null;
	private List<String> list = null;
	
	public CardRecordAdapter(Context ctx){
		mCtx = ctx;
		// The list reference is fetched only here, so later changes show up only if they are made
		// to this same list object.
		list = ((NFCApp)mCtx.getApplicationContext()).getSharedata().GetRecord();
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
		// Only a freshly inflated row gets a new Holder; a recycled row reuses the one stored in
		// its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardrecord, parent, false);
			holder = new Holder();
			
			holder.img = (ImageView)convertView.findViewById(R.id.img_Img);
			holder.tv_Money = (TextView)convertView.findViewById(R.id.tv_Money);
			holder.tv_Time = (TextView)convertView.findViewById(R.id.tv_Time);
			holder.tv_TerminalID = (TextView)convertView.findViewById(R.id.tv_TerminalID);
			
			convertView.setTag(holder);		
		}else{
			holder = (Holder)convertView.getTag();
		}

		String record = list.get(position);
		SetView(holder,record);
		return convertView;
	}

	@Override
	public int getCount() {
		Logger.LOGD(getClass().getName(), "===> record size = " + (list == null ? 0 : list.size()));
		// A null or empty list gives zero rows, so getView is never reached without records.
		return list == null ? 0 : (list.isEmpty()? 0: list.size());
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void  SetView(Holder holder,String str){
		//记录格式：[10,18)金额(16进制) [18,20)类型 [20,32)终端号 [32,)时间
		System.out.println("-----> log " + str);
		// Offsets assume at least 32 characters, and a shorter record throws
		// StringIndexOutOfBoundsException here; characters 10 to 17 are the amount, 18 to 19 the
		// type, 20 to 31 the terminal number, and the rest the time.
		String Money = str.substring(10,18);
		String OprK = str.substring(18,20);
		String TerminalID = str.substring(20,32);
		String HappenTime = str.substring(32);
		
		String moneyHead = "+";
		
			// Type 02 is a recharge shown with "+". Types 06 and 09 are consumption shown with
			// "-". Any other type keeps "+" and sets no image or colour.
			// A recycled row first drops the previous record's image.
			holder.img.setBackgroundResource(0);
			holder.img.setImageDrawable(null);
			if (OprK.equals("02")) {
				holder.img.setBackgroundResource(R.mipmap.charge_text);
				
		        // Below API 23 the colour comes from Resources.getColor. From API 23 on it comes from
		        // Context.getColor.
		        if (SysUtil.GetSDKCode() < Build.VERSION_CODES.M) {
		        	holder.tv_Money.
		        	setTextColor(mCtx.getResources().
		        			getColor(R.color.light_yellow));  
		        } else {  
		        	holder.tv_Money.
		        	setTextColor(mCtx.getColor(R.color.light_yellow));  
		        }  
			} else if (OprK.equals("06")) {
				holder.img.setImageResource(R.mipmap.consume_text1);
				moneyHead = "-";
				if (SysUtil.GetSDKCode() < Build.VERSION_CODES.M) {
		        	holder.tv_Money.
		        	setTextColor(mCtx.getResources().
		        			getColor(R.color.red));  
		        } else {  
		        	holder.tv_Money.
		        	setTextColor(mCtx.getColor(R.color.red));  
		        }  
			} else if (OprK.equals("09")) {
				holder.img.setImageResource(R.mipmap.consume_text2);
				moneyHead = "-";
				if (SysUtil.GetSDKCode() < Build.VERSION_CODES.M) {
		        	holder.tv_Money.
		        	setTextColor(mCtx.getResources().
		        			getColor(R.color.red));  
		        } else {  
		        	holder.tv_Money.
		        	setTextColor(mCtx.getColor(R.color.red));  
		        }  
			}
			
		//金额单位为分，转换为元
		 int amount = 0;
		 String yuan = "";
		// The amount is eight hex digits, so "000003E8" becomes 1000 fen; a value above 7FFFFFFF
		// throws NumberFormatException.
		amount =Integer.parseInt(Money,16);
	    // 1000 fen gives 10.0, which is scaled to 10.00 but goes through floatValue, so the text
	    // is "10.0" and 1050 shows as "10.5".
	    yuan = new BigDecimal( 
	    		(double)amount  / 100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";

		
		String money = moneyHead + yuan + 
				mCtx.getResources().getString(R.string.YUAN);
		
		holder.tv_Money.setText(money);
		
		// Time must be in yyyyMMddHHmmss form, so "20200101120000" becomes "2020-01-01 12:00:00";
		// anything unparsable is shown raw in the catch block.
		SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMddHHmmss" );
		try {
			Date date = sdf.parse(HappenTime);
			  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  
			holder.tv_Time.setText(formatter.format(date));
		} catch (ParseException e) {
			holder.tv_Time.setText(HappenTime);
			System.out.println("-------> 卡片循环记录解析出错！");
			e.printStackTrace();
		}
		// The terminal number is shown after the TerminalHead prefix string, exactly as cut from
		// the record.
		holder.tv_TerminalID.setText(mCtx.getResources().getString(R.string.TerminalHead) + TerminalID );
	}
	
	/**
	 * Holds one row's child views, stored in the row's tag by getView.
	 */
	class Holder {

		private ImageView img;
		private TextView tv_Money;
		private TextView tv_Time;
		private TextView tv_TerminalID;
		
	}
	
}
