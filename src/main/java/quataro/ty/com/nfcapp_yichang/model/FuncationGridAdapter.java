/*
 * Builds the function grid from two parallel resource arrays, one of titles and one of images. It
 * reads them once in the constructor into maps keyed by KEY_TITLE and KEY_PICTURE. getView then
 * binds each map to a recycled grid cell through a Holder stored in the cell's tag.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;

/**
 * Function:功能模块adapter
 *
 */
public class FuncationGridAdapter extends BaseAdapter{
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_PICTURE = "picture";  
	
	private Context mContext = null;
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private String[] titles = null;
	private int[] Imgs = null;
	public FuncationGridAdapter(Context ctx){
		mContext = ctx;
		 titles = mContext.getResources().getStringArray(R.array.Funcationgrid_title);
		 // TypedArray is used because the image array holds resource references, and it must be
		 // recycled once reading is done.
		 TypedArray ar = mContext.getResources().obtainTypedArray(R.array.Funcationgrid_img);
		 Imgs =  new int[ar.length()];
		// The loop runs over the titles but writes into an array sized by the image list, so the
		// image array must be at least as long or this throws; extra images are ignored, and a
		// missing reference reads as 0.
		for(int i = 0;i < titles.length;i++){
			Imgs[i] = ar.getResourceId(i, 0);
			
		 Map<String,Object> map = new HashMap<String,Object>();
		 map.put(KEY_TITLE, titles[i]);
		 map.put(KEY_PICTURE, Imgs[i]);
		 System.out.println("in imgs = " + Imgs[i] + "_____" + Imgs.length);
		 mList.add(map);
		}
		ar.recycle();
	}
	

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size() ;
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
		
		// This new Holder is used only when a cell is inflated; for a recycled cell it is
		// discarded and replaced by the tag read below.
		Holder holder = new Holder();
		if(convertView == null){
			convertView = (LayoutInflater.from(mContext)).inflate(
					R.layout.item_funcationgrid, parent, false);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView)convertView.findViewById(R.id.iv_img);
		
			convertView.setTag(holder);	
		}
		
		holder = (Holder)convertView.getTag();
		holder.tv_title.setText((String)mList.get(position).get(KEY_TITLE));
		// The stored Integer is unboxed to the drawable resource id taken from the image array.
		holder.image.setImageResource((Integer)mList.get(position).get(KEY_PICTURE));
		System.out.println("---> imge = " + (Integer)mList.get(position).get(KEY_PICTURE));
		return convertView;
	}
	

	public class Holder{
		TextView tv_title;
		ImageView image;
		
		public TextView getTv_title() {
			return tv_title;
		}
		public void setTv_title(TextView tv_title) {
			this.tv_title = tv_title;
		}
		
		public ImageView getImage() {
			return image;
		}
		public void setImage(ImageView image) {
			this.image = image;
		}
		
	}

}
