/*
 * Queries a web service method for the records of one card and shows them in a list. The user
 * picks a card type in the spinner and types a number; the button click shows a progress dialog,
 * then a worker thread builds the card number, calls WebServiceDao and parses the XML reply with
 * XmlDao into clist. The thread reports by message code to a Handler made on the UI thread, which
 * fills the list or shows a text in tv1 and dismisses the dialog. Codes are 0 for records, 1 for
 * no data, 2 for a query error and 3 for a number shorter than eight characters.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.atyqueryadapter.NewListAdapter;
import quataro.ty.com.nfcapp_yichang.model.atyquerybean.CzRecord;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.WebServiceDao;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.XmlDao;

public class AtyBasic_CZ extends AppCompatActivity {
    /**
     * Filled by the worker thread and read by the handler for code 0; reset to an empty list at
     * the start of every query.
     */
    private List<CzRecord> clist  = new ArrayList<CzRecord>();
    private NewListAdapter adapter;
    private ListView mListView;
    private List<String> mInfoList;
    private CzRecord czrecord;
    private TextView tv1;
    private EditText ed_fxkh;
    private Button bt_qd;
    private Handler mHandler;
    private Thread mThread;
    private String xml;
    /**
     * Remote method name passed to WebServiceDao on every query.
     */
    String methodName = "lookCardCzRecord";
    private ProgressDialog pd;

    private Spinner spin_mklx =null;
    /**
     * ArrayCardType holds the prefixes and ArrayCardTypeName the labels the spinner shows; the
     * spinner position indexes both, so the two arrays need the same order and length.
     */
    private String[] ArrayCardType =null;
    private String[] ArrayCardTypeName=null;

    ArrayAdapter<String> ada_mk=null;
    /**
     * Stays null until the spinner reports a selection; the worker then falls back to the first
     * prefix.
     */
    private String sCardType =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_basic_cz);
        init();
        InitToolbar();
    }

    private void InitToolbar() {

        String sFunction[] = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the fifth entry of R.array.Funcationgrid_title_Standard, so that array
        // needs at least five items.
        getSupportActionBar().setTitle(sFunction[4]);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void init() {
        setSpinner();
        mListView = (ListView) findViewById(R.id.jylist);
        bt_qd = (Button) findViewById(R.id.bt_qd);
        ed_fxkh = (EditText) findViewById(R.id.et_icfxh);
        bt_qd.setOnClickListener(qd);
        tv1 = (TextView) findViewById(R.id.tv_null);

    }

    private void setSpinner() {
        ArrayCardType = getResources().getStringArray(R.array.CardType);
        ArrayCardTypeName = getResources().getStringArray(R.array.CardTypeName);

        spin_mklx = (Spinner)findViewById(R.id.spin_1);
        ada_mk = new ArrayAdapter<>(this, R.layout.myspinner, ArrayCardTypeName);
        spin_mklx.setAdapter(ada_mk);
        spin_mklx.setSelection(0,true);
        spin_mklx.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                sCardType = ArrayCardType[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private View.OnClickListener qd = new View.OnClickListener() {
        public void onClick(View v) {
            // The dialog is cancelable, and each handler code from 0 to 3 dismisses it.
            pd = ProgressDialog.show(AtyBasic_CZ.this, "", "数据正在加载中...", true,
                    true);
            hintKbTwo();
            czrecord = new CzRecord();
            mInfoList = new ArrayList<String>();
            // Created inside the click on the UI thread, so it is bound to the main Looper and its
            // handleMessage can change the views; each click replaces the previous handler.
            mHandler = new Handler(){
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            // Each record becomes a map with keys id, time and mon taken from its
                            // getters; an empty parsed list still arrives as code 0 and shows an
                            // empty list.
                            ArrayList<HashMap<String,String>> sslist =new ArrayList<HashMap<String,String>>();
                            for (int i = 0; i < clist.size(); i++) {
                                HashMap<String,String> map  =new HashMap<String,String>();
                                CzRecord czRecord=clist.get(i);
                                map.put("id", czRecord.getCzzd());
                                map.put("time", czRecord.getCzsj());
                                map.put("mon", czRecord.getCzje());
                                sslist.add(map);
                            }
                            adapter = new NewListAdapter(AtyBasic_CZ.this,
                                    sslist);
                            mListView.setAdapter(adapter);
                            tv1.setText(null);
                            tv1.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            pd.dismiss();
                            break;
                        case 1:
                            tv1.setText("未查询到此卡交易信息。");
                            tv1.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            pd.dismiss();
                            break;
                        case 2:
                            tv1.setText("查询过程中发生了异常！");
                            tv1.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            pd.dismiss();
                            break;
                        case 3:
                            tv1.setText("请输入八位有效发行卡号！");
                            tv1.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            pd.dismiss();
                            break;
                        default:
                            break;
                    }
                };
            };
            mThread = new Thread(new Runnable() {
                public void run() {
                    String cardNumber;
                    // The prefix is joined to the typed number, e.g. prefix "A" and input
                    // "12345678" give "A12345678"; with no selection the first entry of
                    // ArrayCardType is used.
                    if (sCardType ==null || sCardType.isEmpty()){
                        cardNumber =ArrayCardType[0]+ed_fxkh.getText().toString();
                    }else {
                         cardNumber = sCardType+ed_fxkh.getText().toString();
                    }

                    clist = new ArrayList<CzRecord>();
                    // The length check counts only the typed characters, not the prefix: seven
                    // typed characters give code 3 and no request is made.
                    if (ed_fxkh.length() <8) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }else{
                        WebServiceDao service = new WebServiceDao("http://svr",
                                "http://203.0.113.35:9090/PhoneApp/services/whpeService", methodName);
                        Map<String, Object> map = new HashMap<String, Object>();

                        map.put("arg0", cardNumber);

                        service.setMapParams(map);
                        // A blocking network call, which is why the whole query runs on this
                        // worker thread and not on the UI thread.
                        xml = service.getWebServiceXml();

                        // The reply is a string: the service's error text maps to code 2, the
                        // literal "null" to code 1, and anything else is parsed as XML.
                        if(xml.equals("查询过程中发生了异常！")){
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        } else if(xml.equals("null")){
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }else{
                            // clist is assigned before message 0 is sent, so the handler reads the
                            // new records.
                            clist = new XmlDao<CzRecord>(CzRecord.class).getBeansByXml(xml);

                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            });
            mThread.start();
        }
    };
    /**
     * Takes a View so it matches the signature an android:onClick layout attribute needs; it only
     * closes the screen.
     */
    public void backClick(final View v){
        finish();
    }
    /**
     * Hides the soft keyboard only when the input method is active and a focused view has a window
     * token; otherwise it does nothing.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
