/*
 * Shows the result of a charge: three amounts read from the fragment arguments fill three rows,
 * and a button returns to AtyMain. onAttach reads the amounts, onCreateView only inflates the
 * layout, and onResume looks up the views and fills them, so the views are bound and the click
 * listener set again on every resume. The arguments Bundle must be set before the fragment
 * attaches, because onAttach reads it without a null check.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

public class Frg_CompleteInfo extends Fragment {
    /**
     * Argument keys for the three amounts; a key that is missing from the Bundle reads as 0.
     */
    public static final String BEFORE_BALANCE = "quataro.ty.com.nfcapp_yichang.Control.BEFORE_BALANCE";
    public static final String CHARGE_MONEY = "quataro.ty.com.nfcapp_yichang.Control.CHARGE_MONEY";
    public static final String AFTER_BALANCE = "quataro.ty.com.nfcapp_yichang.Control.AFTER_BALANCE";
    private LinearLayout Lin_before;
    private LinearLayout Lin_charge;
    private LinearLayout Lin_after;
    /**
     * Each amount goes through NFC_Util.TransFen2Yuan before display, and a value of 0 also marks
     * the before or after row to be hidden.
     */
    private int before_balance=0;
    private int charge_money=0;
    private int after_balance=0;

    private TextView tv_before=null;
    private TextView tv_charge=null;
    private TextView tv_after=null;
    private View mView=null;
    private Button btn_backmain = null;
    private Context mContext = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        before_balance = getArguments().getInt(BEFORE_BALANCE, 0);
        charge_money = getArguments().getInt(CHARGE_MONEY, 0);
        after_balance = getArguments().getInt(AFTER_BALANCE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frg_completeinfo,container,false);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done here rather than in onCreateView, so mView must already be inflated; onResume
        // always follows onCreateView in the fragment lifecycle.
        FindView(mView);
        InitView(mView);
    }

    private void FindView(View v) {
        Lin_before =(LinearLayout)v.findViewById(R.id.lin_before);
        Lin_charge =(LinearLayout)v.findViewById(R.id.lin_charge);
        Lin_after = (LinearLayout)v.findViewById(R.id.lin_after);

        tv_before =(TextView)v.findViewById(R.id.tv_before);
        tv_charge =(TextView)v.findViewById(R.id.tv_charge);
        tv_after = (TextView)v.findViewById(R.id.tv_after);

        btn_backmain =(Button)v.findViewById(R.id.btn_backmain);
    }



    private void InitView(View v) {
        String yuan =getString(R.string.YUAN);
        // INVISIBLE hides the before and after rows but keeps their space, so the layout does not
        // shift; the charge row is shown even when the charge is 0.
        if (before_balance ==0){
            Lin_before.setVisibility(LinearLayout.INVISIBLE);
        }
        if (after_balance ==0){
            Lin_after.setVisibility(LinearLayout.INVISIBLE);
        }
        // Each amount is converted by NFC_Util.TransFen2Yuan and gets the R.string.YUAN text
        // appended as its unit.
        String before = NFC_Util.TransFen2Yuan(before_balance)+yuan;
        String charge = NFC_Util.TransFen2Yuan(charge_money)+yuan;
        String after = NFC_Util.TransFen2Yuan(after_balance)+yuan;
        tv_before.setText(before);
        tv_charge.setText(charge);
        tv_after.setText(after);
        btn_backmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AtyMain and then finishes the host activity, so pressing back does not
                // return to this result screen.
                Intent intent = new Intent(mContext, AtyMain.class);
                startActivity(intent);
                Activity activity = null;
                // The cast fails only when the attaching context is not an Activity; then the
                // error is printed and nothing is finished.
                try {
                    activity = (Activity) mContext;
                }
                catch(Exception e){
                    e.printStackTrace();
                    System.out.println("-----> context trans activity error " + e.getMessage());
                }
                if (activity !=null){
                    activity.finish();
                }
            }
        });
    }


}
