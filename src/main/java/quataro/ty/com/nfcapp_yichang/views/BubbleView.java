/*
 * Compound view that inflates the bubble layout, shows the given text in its station label, and
 * reports taps on the bus area to a listener that the constructor requires. A tap also turns the
 * click label deep gray, and nothing turns it back.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;

public class BubbleView extends RelativeLayout{
	private View mView = null;
	
	private TextView tv_stationinfo;
	
	private RelativeLayout Rel_Bus;
	
	private TextView tv_click;
	
	private BubbleButtonClicklistener clicklistener;
	
	public BubbleView(Context context,String info,BubbleButtonClicklistener clicklistener) {
		super(context);
		if (clicklistener == null) {
			// The null check runs before any view is built, so a missing listener fails at
			// construction rather than on the first tap.
			throw new NullPointerException("clicklistener can not be null!");
		}
		this.clicklistener = clicklistener;
		InitView(context,info);
	}

	private void InitView(Context ctx,String str) {
		// Inflated without a parent, so the layout attributes on the XML root are dropped, and the
		// view is attached later through addView.
		mView = LayoutInflater.from(ctx).inflate(R.layout.bubbleview, null);
		tv_stationinfo = (TextView)mView.findViewById(R.id.tv_stationinfo);
		Rel_Bus = (RelativeLayout)mView.findViewById(R.id.Rel_BusTransit);
		tv_click = (TextView)mView.findViewById(R.id.tv_click);
		tv_stationinfo.setText(str);
		
		Rel_Bus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_click.setTextColor(SysUtil.GetColor(v.getContext(), R.color.deep_gray));
				clicklistener.OnClickListener();
			}
		});
		
		addView(mView);
	}
	
	/**
	 * Callback with no arguments, fired after the label color changes on each tap of the bus area.
	 */
	public interface BubbleButtonClicklistener{
		public void OnClickListener();
	}
}
