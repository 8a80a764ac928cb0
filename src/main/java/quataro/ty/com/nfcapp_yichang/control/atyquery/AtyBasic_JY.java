/*
 * Looks up a card's transaction records from a web service and lists each record's channel, time
 * and amount. The spinner picks a card-type code from the CardType array, and the query button's
 * listener joins that code to the typed issue number. A background thread then calls
 * WebServiceDao, parses the XML reply into YyRecord beans in clist, and posts a result code to a
 * Handler built on the UI thread. The Handler either fills NewListAdapter or shows a message in
 * tv1, and each of its cases dismisses the progress dialog. The listener depends on init having
 * already found the spinner, EditText, list and tv1.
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
import quataro.ty.com.nfcapp_yichang.model.atyquerybean.YyRecord;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.WebServiceDao;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.XmlDao;

public class AtyBasic_JY extends AppCompatActivity {
	private List<String> mInfoList;
	private Thread mThread;
	private Handler mHandler;
	private ListView mListView;
	private YyRecord yyrecord;
	private NewListAdapter adapter;
	private EditText ed_fxkh;
	/**
	 * Starts empty; each query replaces it from the worker thread, and the Handler reads it only
	 * for code 0.
	 */
	private List<YyRecord> clist = new ArrayList<YyRecord>();
	String methodName = "lookCardYyRecord";
	private Button bt_qd;
	private String xml;
	private Spinner spin_mklx = null;
	ArrayAdapter<String> ada_mk = null;
	static int mkPosition = 1;
	/**
	 * ArrayCardType and ArrayCardTypeName are parallel arrays: the spinner shows the names, and
	 * the selected position indexes the matching type code.
	 */
	private String[] ArrayCardType;
	private String[] ArrayCardTypeName;
	/**
	 * Stays null until onItemSelected fires, and run then falls back to ArrayCardType[0].
	 */
	private String sCardType = null;
	private TextView tv1;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_basic_jy);
		init();
		InitToolbar();
	}

	private void init() {
		setSpinner();
		mListView = (ListView) findViewById(R.id.jylist);
		bt_qd = (Button) findViewById(R.id.bt_qd);
		ed_fxkh = (EditText) findViewById(R.id.et_icfxh);
		bt_qd.setOnClickListener(qd);
		tv1 = (TextView) findViewById(R.id.tv_null);
	}

	private void InitToolbar() {
		String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is entry 5 of the shared function-title array, so that array needs at least
		// six entries.
		getSupportActionBar().setTitle(sFunction[5]);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void setSpinner() {
		ArrayCardType = getResources().getStringArray(R.array.CardType);
		ArrayCardTypeName = getResources().getStringArray(R.array.CardTypeName);
		spin_mklx = (Spinner) findViewById(R.id.spin_1);
		ada_mk = new ArrayAdapter<String>(this, R.layout.myspinner, ArrayCardTypeName);
		spin_mklx.setAdapter(ada_mk);
		// Starts on the first card-type name.
		spin_mklx.setSelection(0, true);
		spin_mklx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long
					id) {
				// The position taken from the name list indexes the code list, so both arrays must
				// keep the same length and order.
				sCardType = ArrayCardType[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private View.OnClickListener qd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is cancelable, and every branch of the Handler below dismisses it.
			pd = ProgressDialog.show(AtyBasic_JY.this, "", "数据正在加载中...", true, true);
			hintKbTwo();
			yyrecord = new YyRecord();
			mInfoList = new ArrayList<String>();
			// A new Handler is built on the UI thread for each click, so handleMessage may touch
			// views. The worker only sends codes: 0 for parsed records, 1 for no record, 2 for the
			// error text and 3 for input that is too short.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 0:
							ArrayList<HashMap<String, String>> sslist = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < clist.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								YyRecord yyRecord = clist.get(i);
								map.put("id", yyRecord.getXfqd());
								map.put("time", yyRecord.getXfsj());
								map.put("mon", yyRecord.getXfje());
								sslist.add(map);
							}
							adapter = new NewListAdapter(AtyBasic_JY.this, sslist);
							mListView.setAdapter(adapter);
							// Clears and hides the message view so that only the list shows.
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
					}
				}
			};
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String n;
					// The query key is the type code followed by the typed digits; for example,
					// code "A" and input "12345678" give "A12345678".
					if (sCardType != null && !sCardType.isEmpty()) {
						n = sCardType + ed_fxkh.getText().toString();
					} else {
						n = ArrayCardType[0] + ed_fxkh.getText().toString();
					}
					clist = new ArrayList<>();
					// This counts the EditText's characters, not the combined key. Fewer than 8
					// posts code 3 without any service call, and longer input is accepted.
					if (ed_fxkh.length() < 8) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						final String nameSpace = "http://svr";
						String webServiceUrl = "http://203.0.113.10:9090/PhoneApp/services/whpeService";
						WebServiceDao service = new WebServiceDao(nameSpace, webServiceUrl, methodName);
						Map<String, Object> map = new HashMap<>();
						map.put("arg0", n);
						service.setMapParams(map);
						// The reply is matched exactly against the error sentence and then against
						// the literal text "null"; anything else is parsed as XML, so a change in
						// that wording must be mirrored here.
						xml = service.getWebServiceXml();
						if (xml.equals("查询过程中发生了异常！")) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else if (xml.equals("null")) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							// clist is replaced before code 0 is posted, so the Handler builds
							// rows from this query's records.
							clist = new XmlDao<YyRecord>(YyRecord.class).getBeansByXml(xml);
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

	public void backClick(View v) {
		finish();
	}

	/**
	 * Hides the soft keyboard only when an input method is active and a focused view with a window
	 * token exists.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context
				.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
