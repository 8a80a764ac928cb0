/*
 * Login screen that checks the username and password formats, stores the credentials, and sends
 * them to the login web service through a wait dialog. The wait dialog receives the credentials in
 * an Intent and calls back into OnSend. OnSend calls WebService_Login.DoRequest("login", ...) and
 * hands the reply list straight to StartMain. StartMain reads the Boolean "result" of the first
 * map. When it is true, it marks the stored login status, opens AtyMain and finishes this
 * activity. Any other outcome shows a failure toast.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceLogin;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.WebService_Login;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.LoginBean;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.LoginWS_Utils;

public class AtyLogin extends FragmentActivity implements DialogFrg_Wait.OnSendBackRequest {
	private View mView = null;
	private TextView tv_Register = null;
	private TextView tv_Forget = null;
	private EditText et_UserName = null;
	private EditText et_Pass = null;
	private Button btn_Login = null;
	private Context mContext = null;
	/**
	 * Holds the last wait dialog shown by RequestLogin.
	 */
	private DialogFrg_Wait wait = null;
	private TextInputLayout TL_UserName = null;
	private TextInputLayout TL_Pass = null;
	private SharePreferenceLogin shareLogin = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		mContext = this;
		// The application object must be NFCApp, since the shared login store is taken from it
		// with a cast.
		shareLogin = ((NFCApp) getApplicationContext()).getShareLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up and listeners set again on every resume.
		FindView();
		InitView();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void FindView() {
		et_UserName = (EditText) findViewById(R.id.et_UserName);
		et_Pass = (EditText) findViewById(R.id.et_Pass);
		tv_Register = (TextView) findViewById(R.id.tv_Register);
		tv_Forget = (TextView) findViewById(R.id.tv_Forget);
		btn_Login = (Button) findViewById(R.id.btn_login);
		TL_UserName = (TextInputLayout) findViewById(R.id.TL_UserName);
		TL_Pass = (TextInputLayout) findViewById(R.id.TL_Pass);
	}

	private void InitView() {
		btn_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoLogin();
				System.out.println("login");
			}
		});
		tv_Register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartRegister();
			}
		});
		tv_Forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartForgetPass();
			}
		});
	}

	/**
	 * 检查当前输入的用户信息并做提示，成功后则执行信息的网络传输
	 */
	private void DoLogin() {
		String sUserName = et_UserName.getText().toString();
		String sPass = et_Pass.getText().toString();
		// Fields are checked in order and only the first failing one is flagged; the other field's
		// error is switched off so no stale message stays visible.
		if (!LoginWS_Utils.isValidUserName(sUserName)) {
			TL_UserName.setErrorEnabled(true);
			TL_UserName.setError(getString(R.string.UserNameHint));
			TL_Pass.setErrorEnabled(false);
		} else if (!LoginWS_Utils.isValidPass(sPass)) {
			TL_Pass.setErrorEnabled(true);
			TL_Pass.setError(getString(R.string.PassHint));
			TL_UserName.setErrorEnabled(false);
		} else {
			TL_UserName.setErrorEnabled(false);
			TL_Pass.setErrorEnabled(false);
			RequestLogin(sUserName, sPass);
		}
	}

	/**
	 * 提交登录的用户信息，并且显示等待
	 *
	 * @param sUserName
	 * @param sPass
	 */
	private void RequestLogin(String sUserName, String sPass) {
		Intent intent = new Intent();
		intent.putExtra("UserName", sUserName);
		intent.putExtra("Password", sPass);
		LoginBean bean = new LoginBean();
		bean.setsUserName(sUserName);
		bean.setsPass(sPass);
		// Credentials are saved before the request is sent, so they are kept even when login
		// fails. Only StartMain's SaveLoginStatus(true) marks a successful login.
		shareLogin.SaveLogin(bean);
		wait = DialogFrg_Wait.getInstance(getString(R.string.Communicating), intent);
		wait.show(getSupportFragmentManager(), DialogFrg_Wait.class.getName());
	}

	private void StartRegister() {
		Intent intent = new Intent(mContext, AtyRegister.class);
		startActivity(intent);
	}

	private void StartForgetPass() {
		// Opens the same AtyRegister screen as StartRegister.
		Intent intent = new Intent(mContext, AtyRegister.class);
		startActivity(intent);
	}

	/**
	 * 登录成功，保存登录之后的用户信息并且跳转到主页
	 *
	 * @param list
	 */
	private void StartMain(List<Map<String, Object>> list) {
		// A null or empty reply counts as a failed login.
		if (list == null || list.isEmpty()) {
			Logger.ShowToastL(this, getString(R.string.Login_Fail));
		} else {
			// The first map's "result" value must be a Boolean, because it is unboxed on the next
			// line.
			Boolean isOk = (Boolean) list.get(0).get("result");
			if (isOk) {
				shareLogin.SaveLoginStatus(true);
				Logger.ShowToastL(this, getString(R.string.Login_Success));
				Intent intent = new Intent(this, AtyMain.class);
				// CLEAR_TOP together with finish() keeps this login screen off the back stack once
				// the main screen opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Logger.ShowToastL(this, getString(R.string.Login_Fail));
			}
		}
	}

	@Override
	public String OnSend(Intent intent) {
		// Returns the reply list's text, or a fixed message when it is null, to the dialog after
		// StartMain has already acted on the reply.
		Logger.LOGD(getClass().getName(), "onsend");
		Map<String, String> params = new HashMap<>();
		String sUserName = intent.getStringExtra("UserName");
		String sPassword = intent.getStringExtra("Password");
		params.put("UserName", sUserName);
		params.put("Password", sPassword);
		List<Map<String, Object>> list = WebService_Login.DoRequest("login", params);
		StartMain(list);
		return list == null ? "return list is null" : list.toString();
	}
}
