/*
 * Fetches a list of stations from a web service and shows each station's number, name, address and
 * phone in a list. A button click shows a progress dialog, creates a Handler on the UI thread and
 * starts a worker thread. The worker replaces clist and posts code 0 for parsed stations, code 1
 * for a short reply or code 2 for the error text. The handler then shows either the list with an
 * image or a message view, and dismisses the dialog for each of these codes.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.atyqueryadapter.ZdAdapter;
import quataro.ty.com.nfcapp_yichang.model.atyquerybean.GjStation;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.WebServiceDao;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.XmlDao;

public class AtyBasic_ZDnew extends AppCompatActivity {
	private ProgressDialog pd;
	private ListView mListView;
	private Handler mHandler;
	private List<String> mInfoList;
	private ZdAdapter adapter;
	private TextView tv1;

	/**
	 * Replaced by the worker on every request; the handler reads it only on code 0.
	 */
	private List<GjStation> clist = new ArrayList<>();
	private GjStation gjstation;
	private Thread mThread;

	private Button bt_qd;

	String methodName = "getGjStation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_basic_zdnew);
		init();
		InitToolbar();
	}

	private void init() {

		mListView = (ListView) findViewById(R.id.zdlist);
		bt_qd = (Button) findViewById(R.id.bt_zdnew);
		bt_qd.setOnClickListener(qd);

		tv1 = (TextView) findViewById(R.id.tv_null);

	}

	private void InitToolbar() {
		String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Title is entry 8 of the function-title array, so that array needs at least 9 entries.
		getSupportActionBar().setTitle(sFunction[8]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	private OnClickListener qd = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd = ProgressDialog.show(AtyBasic_ZDnew.this, "", "数据正在加载中...", true, true);
			//关闭键盘
			hintKbTwo();

			gjstation = new GjStation();
			mInfoList = new ArrayList<>();

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					switch (msg.what) {
						case 0:
							// Each station becomes a row with keys bh, mc, dz and dh, each value
							// prefixed with its label. The loop's local gjstation hides the field
							// of the same name.
							ArrayList<HashMap<String, String>> sslist = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < clist.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								GjStation gjstation = clist.get(i);
								map.put("bh", "站点编号：" + gjstation.getCzzdbh());
								map.put("mc", "站点名称：" + gjstation.getZdmc());
								map.put("dz", "地址：" + gjstation.getZddz());
								map.put("dh", "电话：" + gjstation.getLxdh());
								sslist.add(map);
							}

							adapter = new ZdAdapter(AtyBasic_ZDnew.this, sslist);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);

							ImageView img = (ImageView) findViewById(R.id.imge1);
							img.setVisibility(View.VISIBLE);

							// On success the message view is cleared and hidden while the list and
							// image imge1 are shown; codes 1 and 2 do the reverse.
							tv1.setText(null);
							tv1.setVisibility(View.GONE);
							pd.dismiss();
							break;
						case 1:
							tv1.setText("未查询到数据。");
							tv1.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

							ImageView img2 = (ImageView) findViewById(R.id.imge1);
							img2.setVisibility(View.GONE);

							pd.dismiss();
							break;
						case 2:
							tv1.setText("查询过程中发生了异常！");
							tv1.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

							ImageView img3 = (ImageView) findViewById(R.id.imge1);
							img3.setVisibility(View.GONE);
							pd.dismiss();
							break;
						default:
							break;
					}
				};
			};

			mThread = new Thread(new Runnable(){
				@Override
				public void run() {
					clist = new ArrayList<GjStation>();
					WebServiceDao web = new WebServiceDao("http://svr",
							"http://203.0.113.10:9090/PhoneApp/services/whpeService",
							methodName);
					// The parameter map is left empty, so the service method is called with no
					// arguments.
					Map<String, Object> map = new HashMap<String, Object>();
					web.setMapParams(map);
					String xml = web.getWebServiceXml();   //查询结果
					// Replies under 10 characters count as no data. This check runs first, and the
					// 11-character error text still passes it to reach code 2.
					if (xml.length() < 10) {
				Message	msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);

					} else if (xml.equals("查询过程中发生了异常！")) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
					else {
						// 站点信息解析
						XmlDao<GjStation> xd = new XmlDao<>(GjStation.class);
						clist = xd.getBeansByXml(xml);
						Message	msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			});
			mThread.start();
		}
	};

	public void backClick(View v){
		finish();
	}

	/**
	 * Hides the soft keyboard only when the input method manager is active and a focused view with
	 * a window token exists.
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
