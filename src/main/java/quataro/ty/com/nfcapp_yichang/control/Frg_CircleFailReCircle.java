/*
 * Fills a list with the failed top-up orders for the card number given in the fragment arguments,
 * reading them through DBManager and showing them with FailReCircleAdapter. Each onResume queries
 * the database again and rebuilds the adapter and listeners. The item listener parses the chosen
 * row's text back into an amount and order fields, saves them to shared data and keeps a
 * comma-joined copy. The submit button sends that copy through the Messenger taken from the
 * arguments, and does nothing but warn until a row has been picked.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.FailReCircleAdapter;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.db.DBManager;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * Lists failed top-ups for one card from the database. Picking a row stores its order in shared
 * data, and submit replies through the Messenger with what NFC_CALLBACK_SELECT.
 */
public class Frg_CircleFailReCircle extends Fragment {

    private View mView = null;
    private ListView mListView = null;
    private Button btn_submit = null;

    private Context mContext = null;

    private List<Map<String, String>> mList = null;

    private Messenger outbox = null;

    private String PublishCardNO = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Arguments must be set before attach and carry both the reply Messenger and the card
        // number.
        outbox = (Messenger) getArguments().getParcelable(Ser_NFCBase.KEY_INPUT_MESSENGER);
        PublishCardNO = getArguments().getString("publishCardNO");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on every resume, using the mView set in onCreateView.
        FindView(mView);
        InitView(mView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.frg_circlefailrecircle, container, false);
        return mView;
    }

    private void FindView(View v){

        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        mListView = (ListView) v.findViewById(R.id.list);
    }

    private void InitView(View v) {

        final SharePreferenceData share = ((NFCApp) mContext.getApplicationContext()).getSharedata();

        // Fills mList before the adapter is built; a query with no rows gives an empty list, not
        // null.
        QueryUnCircle(PublishCardNO);
        final FailReCircleAdapter  adapter = new FailReCircleAdapter(mContext,mList);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.invalidate();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks a selection for the submit button; it stays set until submit sends it.
                isSelect = true;

                FailReCircleAdapter.Holder holder = (FailReCircleAdapter.Holder) view.getTag();
                // Only the number is left after removing the MoneyHead prefix and the YUAN suffix;
                // any other leftover text makes parseFloat throw NumberFormatException.
                String m = holder.tv_money.getText().toString()
                        .replace(getString(R.string.MoneyHead), "")
                        .replace(getString(R.string.YUAN), "");
                // Yuan text to cents, e.g. "12.50" becomes 1250, rounded to the nearest cent.
                int money = Math.round(Float.parseFloat(m) * 100);
                String orderNO = holder.tv_OrderNO.getText().toString().replace(getString(R.string.OrderNOHead), "");
                String orderSeq = holder.tv_OrderSeq.getText().toString().replace(getString(R.string.OrderSeqHead), "");
                String BankOrderNO = holder.tv_BankOrderNO.getText().toString().replace(getString(R.string.BankOrderHead), "");

                // Fields in order: amount in cents, order number, order sequence, bank order
                // number, e.g. "1250,<orderNO>,<orderSeq>,<bankOrderNO>".
                sSelect = money +","+orderNO+","+orderSeq+","+BankOrderNO;

                // The same order number, sequence and cent amount are also saved to shared data.
                share.SaveOrderNO(orderNO);
                share.SaveOrderSeq(orderSeq);
                share.SaveChargeMoney(money);

                System.out.println("item select = click");
                view.setSelected(true);
                ((FailReCircleAdapter)parent.getAdapter()).notifyDataSetChanged();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect){
                    // Cleared before sending, so another reply needs a new row pick.
                    isSelect = false;
                    ReplyMsg(Ser_NFCBase.NFC_CALLBACK_SELECT ,sSelect);
                }
                else Logger.ShowToastL(mContext , getString(R.string.SelectCircleFailFirst));
            }
        });

    }

    private boolean isSelect = false;
    private String sSelect = null;
    /**
     * Opens the database, copies the cursor rows into mList, then closes the cursor and the
     * database; the rows are copied first because the cursor cannot be read after close.
     */
    private void QueryUnCircle(String PublishCardID){
        DBManager dm = new DBManager(mContext);
        Cursor c = dm.QueryCircleFailByPublishCardID(PublishCardID);
        if (0 != c.getCount()){

        }
        mList = GetUnCircleData(c);
        c.close();
        dm.CloseDB();
    }

    private List<Map<String ,String>> GetUnCircleData(Cursor c){

        List<Map<String ,String>> list = new ArrayList<>();
        // moveToNext starts before the first row, so each row is read once and an empty cursor
        // yields an empty list.
        while (c.moveToNext()){

            Map<String ,String> map = new HashMap<>();
            // Copies five columns into the keys orderAmount, orderNO, orderSeq, order_date and
            // bankTN.
            map.put("orderAmount" , c.getString(c.getColumnIndex("OrderAmount")));
            map.put("orderNO" , c.getString(c.getColumnIndex("OrderNO")));
            map.put("orderSeq" , c.getString(c.getColumnIndex("OrderSeq")));
            map.put("order_date" , c.getString(c.getColumnIndex("OrderTime")));
            map.put("bankTN" ,c.getString(c.getColumnIndex("bankTN")));

            list.add(map);
        }
        return list;
    }

    /**
     * The status becomes msg.what. NFC_CALLBACK_SELECT sends the text under KEY_SELECT_MSG and
     * any other status under KEY_SELECT_NOTHING. A RemoteException is only logged.
     */
    private void ReplyMsg(int status, String mes) {
        // Fails at once if the arguments carried no Messenger.
        if (null == outbox) throw new NullPointerException("outbox is null check code!");
        // Message.obtain takes a message from the shared pool; no target Handler is given because
        // delivery goes through the Messenger.
        Message msg = Message.obtain(null, status);
        Bundle data = new Bundle();
        if (Ser_NFCBase.NFC_CALLBACK_SELECT == status) data.putString(Ser_NFCBase.ServiceHandler.KEY_SELECT_MSG, mes);
        else data.putString(Ser_NFCBase.ServiceHandler.KEY_SELECT_NOTHING, mes);
        msg.setData(data);
        try {
            outbox.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.LOGD(getClass().getName(), "error:" + e.getMessage());
        }
    }

}
