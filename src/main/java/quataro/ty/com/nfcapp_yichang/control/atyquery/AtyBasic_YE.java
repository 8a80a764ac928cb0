/*
 * Looks up a card's balance, then its charge records, then its consumption records from a web
 * service, and shows the balance in a text view and the records in one list. Each button click
 * creates a Handler on the UI thread and starts a worker thread. Each worker calls one service
 * method with a number made of the card-type code and the typed number, then posts a message code.
 * The handler shows each result and starts the next request, so the three requests run one after
 * another. The workers fill the shared fields clist and Consumelist, and the handler reads them.
 * The spinner sets sCardType.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import quataro.ty.com.nfcapp_yichang.model.atyquerybean.YyRecord;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.WebServiceDao;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.XmlDao;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class AtyBasic_YE extends AppCompatActivity {
	private static final String KEY_SPINNER_SELECTED = "quataro.ty.com.nfcapp_yichang.Control.Spinner_Selected_Position";

	String methodName = "lookCardMoney";
	String methodName_Record = "lookCardCzRecord"; //充值记录
	String methodName_Consume = "lookCardYyRecord"; //消费记录
	static int mkPosition = 1;

	private Button bt_qd;
	private TextView tv_ye;
	private ProgressDialog pd;
	private EditText ed_fxkh;  //发行卡号
	private Spinner spin_mklx = null;
	ArrayAdapter<String> ada_mk = null;
	private String[] ArrayCardType;
	private String[] ArrayCardTypeName;
	private Handler mHandler;
	private Thread mThread;
	private List<CzRecord> clist = new ArrayList<>();
	/**
	 * Card-type code taken from ArrayCardType by the spinner listener; while it is null or empty,
	 * every request uses ArrayCardType[0] instead.
	 */
	private String sCardType = null;
	private ListView lv_Record = null;
	private ListView lv_Consume = null;
	private NewListAdapter Ada_Record = null;
	private List<YyRecord> Consumelist = new ArrayList<>();
	private NewListAdapter Ada_Consume = null;
	/**
	 * Rows shared by the charge and consumption sections, each a map with keys id, time and mon;
	 * cleared at the start of every click, so one lookup's rows never mix with the next.
	 */
	private ArrayList<HashMap<String, String>> records = new ArrayList<>();

	/**
	 * Index into the parallel arrays ArrayCardType and ArrayCardTypeName; saved in the instance
	 * state under KEY_SPINNER_SELECTED.
	 */
	private int iSelectCardType_Position = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.LOGD(this.getClass().getName(), "onSaveInstanceState");

		super.onSaveInstanceState(outState);

		//保存记录：SPINNER选中的项
		outState.putInt(KEY_SPINNER_SELECTED, iSelectCardType_Position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.LOGD(this.getClass().getName(), "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);

		//恢复记录：SPINNER选中的项
		iSelectCardType_Position = savedInstanceState.getInt(KEY_SPINNER_SELECTED, 0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_basic_ye);
		init();
		InitToolbar();
	}

	private void init() {

		setSpinner();

		bt_qd = (Button) findViewById(R.id.bt_qd);
		tv_ye = (TextView) findViewById(R.id.tv_ye);
		ed_fxkh = (EditText) findViewById(R.id.et_icfxh);

		bt_qd.setOnClickListener(qd);

		lv_Record = (ListView) findViewById(R.id.lv_record);
		// Both lists start hidden; only lv_Record is made visible, once a record section has been
		// built.
		lv_Record.setVisibility(View.GONE);

		lv_Consume = (ListView) findViewById(R.id.lv_Consume);
		lv_Consume.setVisibility(View.GONE);
	}

	private void InitToolbar() {
		String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Title is entry 7 of the function-title array, so that array needs at least 8 entries.
		getSupportActionBar().setTitle(sFunction[7]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes the activity; the item is still passed to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}



	private OnClickListener qd = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed only on codes that end the chain (0, 1, 3, 6, 7). Codes 2, 4
			// and 5 leave it up because another request follows.
			pd = ProgressDialog.show(AtyBasic_YE.this, "", "数据正在加载中...",
					true, true);
			tv_ye.setText("");
			// Emptying records and notifying the old adapter clears the previous lookup's rows
			// before the new chain adds any.
			records.clear();
			if (Ada_Record != null)
				Ada_Record.notifyDataSetChanged();

			//关闭键盘
			hintKbTwo();

			// Codes: 0 error text, 1 no such card, 2 balance found (then charge request), 3 number
			// under 8 characters, 4 charge records parsed (then consumption request), 5 no charge
			// records (then consumption request), 6 consumption records parsed, 7 no consumption
			// records.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 0:
							tv_ye.setText("查询过程中发生了异常！");
							pd.dismiss();
							break;
						case 1:
							tv_ye.setText("没有该卡片信息！");
							pd.dismiss();
							break;
						case 2:
							// The "xml" bundle entry holds the raw service reply, shown as the
							// balance.
							tv_ye.setText("卡片余额为: " + msg.getData().getString("xml") + " 元");
							//卡片余额显示完之后，再显示充值记录
							DoChargeRecordRequest();
							break;
						case 3:
							tv_ye.setText("请输入八位有效发行卡号！");
							pd.dismiss();
							break;
						case 4:
							ShowChargeRecord();
							//充值记录显示完了之后，再显示消费记录
							DoConsumeRecordRequest();
							break;
						case 5:
							String str = tv_ye.getText().toString();
							str += "\n没有该卡充值记录";
							tv_ye.setText(str);
							//没有充值记录，仍显示消费记录
							DoConsumeRecordRequest();
							break;
						case 6:
							ShowConsumeRecord();
							pd.dismiss();
							break;
						case 7:
							String str1 = tv_ye.getText().toString();
							str1 += "\n没有该卡消费记录";
							tv_ye.setText(str1);
							pd.dismiss();
							break;
						default:
							break;
					}
				}
			};
			mThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String n;
					if (sCardType != null && !sCardType.isEmpty()) {
						// For example, type code "A" and typed number "12345678" give the argument
						// "A12345678".
						n = sCardType + ed_fxkh.getText().toString();
					} else {
						n = ArrayCardType[0] + ed_fxkh.getText().toString();
					}

					tv_ye = (TextView) findViewById(R.id.tv_ye);

					// Counts the characters in the field, so a 7-character number posts code 3 and
					// sends no request.
					if (ed_fxkh.length() < 8) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						WebServiceDao web = new WebServiceDao("http://svr",
								"http://203.0.113.10:9090/PhoneApp/services/whpeService",
								methodName);
						Map<String, Object> map = new HashMap<>();
						map.put("arg0", n);
						web.setMapParams(map);
						String xml = web.getWebServiceXml();
						// The reply is matched against exact strings: the error text gives code 0,
						// and a literal "null" or the no-card text gives code 1. Any other reply
						// is taken as the balance and gives code 2.
						if (xml.equals("查询过程中发生了异常！")) {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						} else if (xml.equals("null")) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else if (xml.equals("没有该卡片信息")) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putString("xml", xml);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}

					// Because quit() runs before loop(), loop() returns at once and the thread
					// ends after posting its one message.
					Looper.myLooper().quit();
					Looper.loop();
				}
			});
			mThread.start();
		}
	};


	/**
	 * 请求充值记录
	 */
	private void DoChargeRecordRequest() {
		// Worker for the charge-record request. A "null" reply gives code 5, and parsed records
		// give code 4.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				String n;
				if (sCardType != null && !sCardType.isEmpty()) {
					n = sCardType + ed_fxkh.getText().toString();
				} else {
					n = ArrayCardType[0] + ed_fxkh.getText().toString();
				}

				// Repeats the balance request's length check; the same short number again posts
				// code 3.
				if (ed_fxkh.length() < 8) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					WebServiceDao web = new WebServiceDao("http://svr",
							"http://203.0.113.10:9090/PhoneApp/services/whpeService",
							methodName_Record);
					Map<String, Object> map = new HashMap<>();
					map.put("arg0", n);
					web.setMapParams(map);
					String xml = web.getWebServiceXml();   //查询结果
					System.out.println("==============> xml = " + xml);
					if (xml.equals("查询过程中发生了异常！")) {
					Message	msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else if (xml.equals("null")) {
						Message	msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);

					} else {
						XmlDao<CzRecord> xd = new XmlDao<>(CzRecord.class);
						// clist is assigned before code 4 is posted because ShowChargeRecord reads
						// it on the UI thread when that message arrives.
						clist = xd.getBeansByXml(xml);

						Message	msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	//显示充值记录
	private void ShowChargeRecord() {

		// A header row with empty time and amount goes in first, so the charge section starts with
		// its title.
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "最近充值记录：");
		map1.put("time", "");
		map1.put("mon", "");

		records.add(map1);

		for (int i = 0; i < clist.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			CzRecord czRecord = clist.get(i);
			map.put("id", czRecord.getCzzd());
			map.put("time", czRecord.getCzsj());
			map.put("mon", czRecord.getCzje());
			records.add(map);
		}
		// A new adapter is built over the whole records list each time, so earlier rows stay above
		// the new ones.
		Ada_Record = new NewListAdapter(AtyBasic_YE.this, records);
		lv_Record.setAdapter(Ada_Record);
		Ada_Record.notifyDataSetChanged();
		lv_Record.setVisibility(View.VISIBLE);
	}


	/**
	 * 请求消费记录
	 */
	private void DoConsumeRecordRequest() {
		// Same steps as the charge request but with the consumption method. A "null" reply gives
		// code 7, and parsed records are stored in Consumelist before code 6 is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				String n;
				if (sCardType != null && !sCardType.isEmpty()) {
					n = sCardType + ed_fxkh.getText().toString();
				} else {
					n = ArrayCardType[0] + ed_fxkh.getText().toString();
				}

				if (ed_fxkh.length() < 8) {
					Message	msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);

				} else {

					WebServiceDao web = new WebServiceDao("http://svr",
							"http://203.0.113.10:9090/PhoneApp/services/whpeService",
							methodName_Consume);
					Map<String, Object> map = new HashMap<>();
					map.put("arg0", n);
					web.setMapParams(map);
					String xml = web.getWebServiceXml();   //查询结果

					if (xml.equals("查询过程中发生了异常！")) {
						Message	msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);

					} else if (xml.equals("null")) {
						Message	msg = new Message();
						msg.what = 7;
						mHandler.sendMessage(msg);

					}else {
						XmlDao<YyRecord> xd = new XmlDao<>(YyRecord.class);
						Consumelist = xd.getBeansByXml(xml);

						Message	msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}


	//显示消费记录
	private void ShowConsumeRecord() {

		// Appends a header and the consumption rows after any charge rows in records and binds
		// lv_Record again, so one list shows both sections; for example, 2 charge and 3
		// consumption records make 7 rows.
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "最近消费记录：");
		map1.put("time", "");
		map1.put("mon", "");

		records.add(map1);

		for (int i = 0; i < Consumelist.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			YyRecord yyRecord = Consumelist.get(i);
			map.put("id", yyRecord.getXfqd());
			map.put("time", yyRecord.getXfsj());
			map.put("mon", yyRecord.getXfje());
			records.add(map);
		}
		Ada_Record = new NewListAdapter(AtyBasic_YE.this, records);
		lv_Record.setAdapter(Ada_Record);
		Ada_Record.notifyDataSetChanged();
		lv_Record.setVisibility(View.VISIBLE);
	}


	//获取栏目卡类型
	private void setSpinner() {
		// The two arrays are parallel by index: the spinner shows the names, and the listener
		// turns the chosen position into the code at the same index.
		ArrayCardType = getResources().getStringArray(R.array.CardType);
		ArrayCardTypeName = getResources().getStringArray(R.array.CardTypeName);

		spin_mklx = (Spinner) findViewById(R.id.spin_1);
		ada_mk = new ArrayAdapter<>(this, R.layout.myspinner, ArrayCardTypeName);
		spin_mklx.setAdapter(ada_mk);

		// The starting selection comes from iSelectCardType_Position, which is 0 on first
		// creation.
		spin_mklx.setSelection(iSelectCardType_Position, true);
		spin_mklx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sCardType = ArrayCardType[position];
				iSelectCardType_Position = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	/**
	 * Closes the activity, just as the toolbar up arrow does.
	 */
	public void backClick(View v) {
		finish();
	}

	/**
	 * Hides the soft keyboard only when the input method manager is active and a focused view with
	 * a window token exists; otherwise it does nothing.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
