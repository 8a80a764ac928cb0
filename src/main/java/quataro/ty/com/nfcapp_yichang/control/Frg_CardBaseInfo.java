/*
 * Shows the current card's public number and balance from shared data. It lets the user pick a
 * top-up amount from a grid and a pay method from a spinner. On submit it packs card and order
 * details into an Intent for DialogFrg_Wait. FindView runs in onCreateView, while InitView runs on
 * every onResume and rebuilds the adapters and listeners. The grid click and the spinner selection
 * set isClicked, iChargeMoney and sPayType, which the submit button checks before building the
 * request. The activity that hosts the wait dialog must implement
 * DialogFrg_Wait.OnSendBackRequest.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.MoneySelectGridItemAdapter;
import quataro.ty.com.nfcapp_yichang.model.PayType_SpinnerAdapter;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;
import quataro.ty.com.nfcapp_yichang.utils.StrUtil;
import quataro.ty.com.nfcapp_yichang.views.Frg_CardRecord;

public class Frg_CardBaseInfo extends Fragment {

    private View mView = null;

    private Button btn_submit = null;

    private String[] MoneyType = null;
    private int[] MoneyTypeInt = null;

    private Context mContext = null;

    /**
     * Set when a grid amount matching the string array is picked; submit clears it, so an amount
     * must be chosen again before each new request.
     */
    private boolean isClicked = false;

    private GridView mListMoney = null;

    private TextView tv_PublishCardNO = null;
    private TextView tv_Balance = null;
    private TextView tv_Record = null;

    private Frg_CardRecord frg_cardRecord = null;

    /**
     * Charge value taken from Value_money_select for the picked grid item; it is sent as
     * orderAmount.
     */
    private int iChargeMoney = 0 ;

    /**
     * "00" is the placeholder that submit treats as no pay method chosen; null means the chosen
     * spinner entry has no request code.
     */
    private String sPayType = "00";

    private DialogFrg_Wait wait = null;

    private SharePreferenceData share = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        System.out.println("----> frg onattatch to " + context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frg_cardbaseinfo , container,false);
        FindView(mView);//先找控件
        System.out.println("------> frg oncreateview");
        return mView;
    }

    @Override
    public void onResume() {
        System.out.println("-------> frg onresume");
        // Runs on every resume, so the listeners, adapters and card info are rebuilt each time the
        // fragment returns, picking up any newer shared data.
        InitView( mView);//再初始化
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the recent-records dialog, if one was opened, together with this view.
        if (null != frg_cardRecord)
            frg_cardRecord.dismissAllowingStateLoss();
    }

    private void FindView(View v){

        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        mListMoney = (GridView) v.findViewById(R.id.gv_money);
        tv_PublishCardNO = (TextView) v.findViewById(R.id.tv_PublishCardNO);
        tv_Balance = (TextView) v.findViewById(R.id.tv_Balance);
        tv_Record = (TextView) v.findViewById(R.id.tv_Record);
        // The view is invisible, so its click listener is set but the records dialog cannot be
        // opened by tapping it.
        tv_Record.setVisibility(View.INVISIBLE);
    }

    private void InitView(View v) {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an amount must be picked first, then a pay method whose
                // code is neither null nor "00".
                if (!isClicked){
                    Logger.ShowToastL(mContext,getString(R.string.select_money));
                }
                else{
                    //按钮点击发送协议
                    if ((null == sPayType) || ("00".equals(sPayType)) ) {
                        Logger.ShowToastL(mContext, mContext.getString(R.string.NOPayMethodSelectAlert));//选择充值方式提醒
                        return;
                    }

                    // Cleared before the request is sent, so a second tap without a new amount
                    // pick shows the select-money toast.
                    isClicked = false;
                    //支付方式设置
                    ((NFCApp)mContext.getApplicationContext()).getSharedata().SavePayMethod(sPayType);

                    // Card numbers, public data and init messages come from shared data, and
                    // orderNO and orderSeq each come from a separate GetOrderNO call. orderAmount
                    // pads the decimal charge value, while oldAmount pads the balance written in
                    // hex, e.g. a balance of 1250 becomes "4e2" before to8String.
                    Intent intent = new Intent();
                    intent.putExtra("cardNO" ,share.GetPublicCardNO() );
                    intent.putExtra("physics_cardNO" ,share.GetPhysicCardNO() );
                    intent.putExtra("imei" , NFC_Util.GetIMEI(mContext));
                    intent.putExtra("orderNO" , NFC_Util.GetOrderNO(mContext));
                    intent.putExtra("orderSeq" , NFC_Util.GetOrderNO(mContext));
                    intent.putExtra("orderAmount" , NFC_Util.to8String(iChargeMoney+""));
                    intent.putExtra("oldAmount" ,NFC_Util.to8String( Integer.toHexString(share.GetCardBalance())));
                    intent.putExtra("publicdata" ,share.GetPublicInfo());
                    intent.putExtra("payType" ,sPayType );
                    intent.putExtra("purchaseinit_data",share.GetPurchaseInitMsg());
                    intent.putExtra("circleinit",share.GetCircleInitMsg());

                    // The Intent goes into the dialog's static field, and the dialog runs the
                    // request itself when it resumes.
                    wait = DialogFrg_Wait.getInstance(getString(R.string.Communicating) ,intent);
                    wait.show(getFragmentManager() ,DialogFrg_Wait.class.getName());
                }
            }
        });

        tv_Record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示近期记录
                frg_cardRecord = new Frg_CardRecord();
                // A new dialog is created on each tap; only the latest one is dismissed in
                // onDestroyView.
                frg_cardRecord.show(getFragmentManager(),frg_cardRecord.getClass().getName());
            }
        });

        InitCardInfo();
        InitList(v);
        InitPayMethod(v);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitCardInfo() {

        share = ((NFCApp) mContext.getApplicationContext()).getSharedata();
        tv_PublishCardNO.setText(share.GetPublicCardNO());
        // Balance is stored in cents: 1250 / 100 = 12.5, rounded half-up to two places, then
        // turned back into a float, so the text reads "12.5", not "12.50".
        float money = new BigDecimal((double)share.GetCardBalance()/100).setScale(2 , BigDecimal.ROUND_HALF_UP).floatValue();

        tv_Balance.setText(money+"");
    }

    private void InitList(View v) {

        final MoneySelectGridItemAdapter adapter = new MoneySelectGridItemAdapter(getData());
        mListMoney.setAdapter(adapter);
        // Single choice, so only one amount cell is checked at a time.
        mListMoney.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mListMoney.invalidate();

        mListMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getData fills these arrays before the listener is set, so they are empty only if
                // the resource arrays are empty.
                if (null == MoneyType || MoneyType.length <= 0) {
                    throw new NullPointerException( "must set money select arrary!!!");
                }
                if (null == MoneyTypeInt || MoneyTypeInt.length <= 0) {
                    throw new NullPointerException( "must set money select int arrary!!!");
                }

                view.setSelected(true);
                ((MoneySelectGridItemAdapter)parent.getAdapter()).notifyDataSetChanged();

                MoneySelectGridItemAdapter adapter = (MoneySelectGridItemAdapter)parent.getAdapter();
                System.out.println("------>" + adapter.getItem(position) + "_" + MoneyType[position]);
                // Accepts the pick only when the adapter item equals the string at the same index,
                // and then reads MoneyTypeInt at that index, so both resource arrays need the same
                // order and length.
                if (MoneyType[position].equals(adapter.getItem(position))) {
                    isClicked = true;
                    System.out.println("-------->>>>>>>>");
                    Logger.ShowToastL(mContext, "充值金额：" + adapter.getItem(position) + getResources().getString(R.string.YUAN));
                    ((NFCApp)mContext.getApplicationContext()).getSharedata().SaveChargeMoney(MoneyTypeInt[position]);
                    iChargeMoney = MoneyTypeInt[position];
                }
            }
        });
    }

    private void InitPayMethod(View v) {

        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner_PayMethod);

        List<String> list = new ArrayList<String>();
        String[] sPay = getResources().getStringArray(R.array.PayType);
        for (int i=0 ; i<sPay.length ; i++)
        {
            list.add(sPay[i]);
        }
        final PayType_SpinnerAdapter  adapter = new PayType_SpinnerAdapter(mContext,list);
        spinner.setAdapter(adapter);

        // Starts on the first entry; its code becomes sPayType once the spinner reports a
        // selection.
        spinner.setSelection(0);
        spinner.invalidate();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//选择item的选择点击监听事件
                // Maps the shown text to its request code; null marks an unsupported entry, which
                // submit then refuses.
                sPayType = GetPayTypeCode(adapter.getItem(position));
                share.SavePayMethod(sPayType);
                if (null == sPayType)  Logger.ShowToastL(mContext ,mContext.getString(R.string.PayMthodNotSupport));//支付方式选择不支持

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.ShowToastL(mContext , mContext.getString(R.string.NOPayMethodSelectAlert));//未选择支付方式
            }
        });

    }

    private List<String> getData() {

        MoneyType = getResources().getStringArray(R.array.Key_money_select);
        // The key array is also read as ints, but only for the debug print; the loop indexes all
        // three arrays up to MoneyType's length.
        int[]  s = getResources().getIntArray(R.array.Key_money_select);
        MoneyTypeInt = getResources().getIntArray(R.array.Value_money_select);
        for (int i=0 ;i<MoneyType.length;i++)
        {
            System.out.println("------> "+MoneyType[i]+"_"+MoneyTypeInt[i] + "_"+s[i]);
        }

        // Fixed-size list backed by MoneyType, so the grid shows the same strings that the click
        // handler compares against.
        return Arrays.asList(MoneyType);
    }

    //获取要上送的支付方式对应编号
    private String GetPayTypeCode(String type){

        String[] sPayCode = getResources().getStringArray(R.array.RequestPayTypeCode);
        String[] sPayType = getResources().getStringArray(R.array.PayType_Standard);
        String result = null;
        // type is looked up in PayType_Standard, and its index picks the code from
        // RequestPayTypeCode; e.g. a match at index 2 returns sPayCode[2]. No match returns null.
        if (StrUtil.isStringArraryContainString(sPayType , type)){

            for (int i=0;i<sPayType.length;i++){
                if (type.equals(sPayType[i])){
                    result = sPayCode[i];
                    break;
                }
            }

            System.out.println("-------> paytype = "+type+"___"+result);

            return result;

        }else return result;
    }
}
