/*
 * Lists pending third-party payments and reports the one the user picks back to a service through
 * a Messenger. onAttach takes the Messenger from the arguments, onCreateView inflates the layout
 * and binds the views, and onResume fills the list from the app's SharePreferenceData. Tapping a
 * row parses its displayed text, saves the order fields to shared data and keeps a comma-joined
 * summary; the submit button sends that summary as an NFC_CALLBACK_SELECT message.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.ThirdPayListAdapter;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class Frg_ThirdPayInfo extends Fragment {
    private View mView =null;
    private Context mContext =null;
    private ListView list=null;
    private Button btn_submit=null;
    /**
     * Reply channel supplied under Ser_NFCBase.KEY_INPUT_MESSENGER; ReplyMsg throws if it was not
     * provided.
     */
    private Messenger outbox = null;
    /**
     * Selection summary in the form money,orderNO,orderSeq,BankID; it stays null until a row is
     * tapped, and that null is what blocks the submit button.
     */
    private String sSelect =null;
    private boolean isSelect=false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        outbox = (Messenger) getArguments().getParcelable(Ser_NFCBase.KEY_INPUT_MESSENGER);
        System.out.println("----> frg onattatch to "+context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView= inflater.inflate(R.layout.frg_thirdpayinfo,container,false);
        FindView(mView);
        System.out.println("------> frg oncreateview");
        return mView;
    }


    private void FindView(View v){
        list = (ListView)v.findViewById(R.id.list);
        btn_submit=(Button)v.findViewById(R.id.btn_submit);
    }

    private void InitView(View v){
        // Runs on every resume, so the adapter is rebuilt from the current shared data each time
        // the fragment comes back, while sSelect keeps the earlier selection.
        SharePreferenceData share = ((NFCApp)mContext.getApplicationContext()).getSharedata();
        ThirdPayListAdapter adapter = new ThirdPayListAdapter(mContext,share.GetThirdPayMsg());

        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.invalidate();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isSelect =true;
                // Values are read back from the row's displayed text with the label strings
                // removed, so they rely on the Holder views carrying exactly those prefixes and
                // suffixes; if the money text is not a number after stripping, parseFloat throws
                // NumberFormatException.
                ThirdPayListAdapter.Holder holder =(ThirdPayListAdapter.Holder)view.getTag();
                String m = holder.tv_money.getText().toString().replace(getString(R.string.MoneyHead),"").replace(getString(R.string.YUAN),"");
                // Scales to hundredths, e.g. "12.50" gives 1250, rounded to the nearest cent.
                int money  =Math.round(Float.parseFloat(m)*100);
                String orderNO = holder.tv_OrderNO.getText().toString().replace(getString(R.string.OrderNOHead),"");
                // The order sequence is the order number itself, so both fields carry the same
                // string.
                String orderSeq = orderNO;
                String BankID= holder.tv_BankID.getText().toString().replace(getString(R.string.BankIDHead),"");

                // Example: money 1250, order "A1" and bank "B2" give "1250,A1,A1,B2".
                sSelect = money+","+orderNO+","+orderSeq+","+BankID;

                // Saved to shared data on every tap, so later readers of SharePreferenceData see
                // the last tapped row even if submit is never pressed.
                share.SaveOrderNO(orderNO);
                share.SaveChargeMoney(money);
                share.SaveOrderSeq(orderSeq);
                share.SaveBankID(BankID);
                System.out.println("item select = click");
                view.setSelected(true);

                //refresh listview
                ((ThirdPayListAdapter)parent.getAdapter()).notifyDataSetChanged();
            }
        });

        btn_submit.setText(getString(R.string.Btn_ThirdPay));
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tapped row only a toast is shown and nothing is sent.
                if (sSelect==null){
                    Logger.ShowToastL(mContext,getString(R.string.SelectThirdPayFirst));
                }else {
                    isSelect =false;
                    ReplyMsg(Ser_NFCBase.NFC_CALLBACK_SELECT,sSelect);
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        InitView(mView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void ReplyMsg(int status,String mes){
        if (outbox ==null){
            throw new NullPointerException("outbox is null check code!");
        }
        // Message.obtain reuses a pooled message; the status becomes msg.what.
        Message msg =Message.obtain(null,status);
        Bundle data =new Bundle();
        // NFC_CALLBACK_SELECT puts the text under KEY_SELECT_MSG. Any other status puts it under
        // KEY_SELECT_NOTHING.
        if (Ser_NFCBase.NFC_CALLBACK_SELECT ==status){
            data.putString(Ser_NFCBase.ServiceHandler.KEY_SELECT_MSG,mes);
        }else {
            data.putString(Ser_NFCBase.ServiceHandler.KEY_SELECT_NOTHING,mes);
        }
        msg.setData(data);
        try {
            // A RemoteException, such as when the receiving process has died, is only logged and
            // the send is not retried.
            outbox.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.LOGD(this.getClass().getName(),"error:"+e.getMessage());
        }
    }
}
