/*
 * Looks up a tourist annual card by its issue number and lists the holder's name, card-opening
 * date, validity, phone number and ID number. The query button starts a worker thread that sends
 * the typed number to WebServiceDao and parses the XML reply into LynkBean records held in clist.
 * The worker then posts a result code to a Handler built on the UI thread. That Handler either
 * fills LyAdapter or shows a message in tv_yxq, and each of its cases dismisses the progress
 * dialog. A help link opens a dialog showing a sample card image.
 */
package quataro.ty.com.nfcapp_yichang.control.atyquery;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.atyqueryadapter.LyAdapter;
import quataro.ty.com.nfcapp_yichang.model.atyquerybean.LynkBean;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.WebServiceDao;
import quataro.ty.com.nfcapp_yichang.model.atyquerydao.XmlDao;

/**
 * 旅游年卡查询
 *
 */
public class AtyBasic_LY extends AppCompatActivity {
	private Thread mThread;
	private ListView mListView;
	private Handler mHandler;
	private ProgressDialog pd;
	private LynkBean lynkbean;
	private EditText ed_fxkh;
	private LyAdapter adapter;
	private Button bt_qd;
	private List<String> mInfoList;
	String methodName = "lookTravelCardYxrq";
	/**
	 * Replaced by the worker thread on each successful query; the Handler reads it for code 0.
	 */
	List<LynkBean> clist = new ArrayList<LynkBean>();
	private TextView tv_yxq;
	private TextView tv_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_basic_ly);
		init();
		InitToolbar();
	}

	/**
	 * 控件实例化
	 */
	private void init() {
		bt_qd = (Button) findViewById(R.id.bt_qd);
		ed_fxkh = (EditText) findViewById(R.id.et_icfxh);
		tv_yxq = (TextView) findViewById(R.id.tv_yxq);
		mListView = (ListView) findViewById(R.id.listview);
		bt_qd.setOnClickListener(qd);
		tv_help = (TextView) findViewById(R.id.tv_help);
		// Html.fromHtml renders the help hint underlined, so it reads as a tappable link.
		tv_help.setText(Html.fromHtml("<u>输入8位旅游年卡的发行卡号。</u>"));
		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cancelable dialog that shows the sample card image centered at its own size.
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				ImageView imageView = new ImageView(v.getContext());
				imageView.setImageResource(R.drawable.travelcard_sample);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				builder.setView(imageView);
				builder.setCancelable(true);
				builder.show();
			}
		});
	}

	private void InitToolbar() {
		//获取功能名称
		String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		//显示返回键
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is entry 6 of the shared function-title array, so that array needs at least
		// seven entries.
		getSupportActionBar().setTitle(sFunction[6]);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		//返回键生效
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener qd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lynkbean = new LynkBean();
			mInfoList = new ArrayList<String>();
			pd = ProgressDialog.show(AtyBasic_LY.this, "", "数据正在加载中...", true, true);
			hintKbTwo();
			// Codes: 0 for parsed records, 1 for input shorter than 8 characters, 2 for a reply
			// under 10 characters and 3 for the exact error text.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 0:
							mListView.setVisibility(View.VISIBLE);
							ArrayList<HashMap<String, String>> sslist = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < clist.size(); i++) {
								HashMap<String, String> map = new HashMap<>();
								LynkBean lynkBean = clist.get(i);
								// Each value is stored with its label already prepended, for
								// example "姓名：" plus the holder's name.
								map.put("xm", "姓名：" + lynkBean.getXm());
								map.put("kkrq", "开卡日期：" + lynkBean.getKkrq());
								map.put("yxq", "有效期：" + lynkBean.getYxq());
								map.put("sjh", "手机号：" + lynkBean.getSjh());
								map.put("zjbh", "证件号：" + lynkBean.getZjbh());
								sslist.add(map);
							}
							adapter = new LyAdapter(AtyBasic_LY.this, sslist);
							mListView.setAdapter(adapter);
							// Clears and hides the message view after a successful query.
							tv_yxq.setText("");
							tv_yxq.setVisibility(View.GONE);
							pd.dismiss();
							break;
						case 1:
							mListView.setVisibility(View.GONE);
							tv_yxq.setVisibility(View.VISIBLE);
							tv_yxq.setText("请输入正确的旅游年卡卡号！");
							pd.dismiss();
							break;
						case 2:
							mListView.setVisibility(View.GONE);
							tv_yxq.setVisibility(View.VISIBLE);
							tv_yxq.setText("没有查到有效内容！");
							pd.dismiss();
							break;
						case 3:
							mListView.setVisibility(View.GONE);
							tv_yxq.setVisibility(View.VISIBLE);
							tv_yxq.setText("查询过程中发生了异常！");
							pd.dismiss();
							break;
					}
				}
			};
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Unlike the transaction query, no card-type prefix is added; the raw text
					// goes out as arg0.
					String n = ed_fxkh.getText().toString();
					if (n.length() < 8) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						final String nameSpace = "http://svr";
						String webServiceUrl = "http://203.0.113.10:9090/PhoneApp/services/whpeService";
						WebServiceDao service = new WebServiceDao(nameSpace, webServiceUrl, methodName);
						Map<String, Object> map = new HashMap<>();
						map.put("arg0", n);
						service.setMapParams(map);
						String xml = service.getWebServiceXml();
						// The length test runs first. A short reply such as "null" (4 characters)
						// gives code 2, while the 11-character error sentence passes this test and
						// reaches the equals check below.
						if (xml.length() < 10) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else if (xml.equals("查询过程中发生了异常！")) {
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							// clist is set before code 0 is sent, so the Handler reads this
							// query's records.
							clist = new XmlDao<LynkBean>(LynkBean.class).getBeansByXml(xml);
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
	 * Hides the soft keyboard only when an input method is active and the focused view has a
	 * window token.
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
