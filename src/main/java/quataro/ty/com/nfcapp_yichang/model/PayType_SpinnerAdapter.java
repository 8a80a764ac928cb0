/*
 * Spinner adapter that shows each payment-method label with an icon. The closed view and the
 * dropdown rows both go through getCustomView, which reuses convertView with a Holder stored in
 * its tag. InitView then picks the icon by comparing the label with the PayType_Standard string
 * array loaded in the constructor.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import quataro.ty.com.nfcapp_yichang.R;

/**
 * 支付方式Spinner适配类
 */

public class PayType_SpinnerAdapter extends ArrayAdapter<String> {

    private List<String> payTypes;
    //支付方式
    private String[] sPayMethod = null;

    public PayType_SpinnerAdapter(Context context, List<String> objects) {
        super(context, android.R.id.text1, objects);

        payTypes = objects;
        sPayMethod = context.getResources().getStringArray(R.array.PayType_Standard);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return payTypes==null?0:payTypes.size();
    }

    @Override
    public String getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }



    private View getCustomView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            Holder holder = new Holder();
            // Inflated with attachToRoot set to false, because the spinner attaches the row
            // itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner_layout,parent,false);
            holder.tv_payMethod = (TextView) convertView.findViewById(R.id.tv_pay);
            holder.img_payMethod = (ImageView) convertView.findViewById(R.id.img_pay);
            convertView.setTag(holder);
        }
        // Works for new and recycled views alike, since both carry a Holder tag.
        Holder holder = (Holder) convertView.getTag();
        InitView(holder,position);
        return convertView;
    }

    private void InitView(Holder holder, int position){

        holder.tv_payMethod.setText(payTypes.get(position));

        // Labels are matched by exact text against array entries 0 to 5 in order. A later entry is
        // read only after the earlier ones fail to match, so the array needs six entries unless a
        // match comes first.
        if(sPayMethod[0].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.bestpay);
        }else if(sPayMethod[1].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.alipay);
        }else if(sPayMethod[2].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.ccbbank);
        }else if(sPayMethod[3].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.icbcbank);
        }else if(sPayMethod[4].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.abcbank);
        }else if(sPayMethod[5].equals(payTypes.get(position))){
            holder.img_payMethod.setImageResource(R.drawable.nshbank);
        }else{
            // A label that matches no entry gets the same icon as index 0.
            holder.img_payMethod.setImageResource(R.drawable.bestpay);
        }

    }

    private class Holder {
        TextView tv_payMethod;
        ImageView img_payMethod;
    }
}
