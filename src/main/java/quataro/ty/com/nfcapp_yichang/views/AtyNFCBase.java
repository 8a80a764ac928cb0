/*
 * Base activity for screens that react to NFC tags. A subclass must call InitAty with an action
 * type and a callback before onStart, which wraps the callback in an NFCHandler behind a
 * Messenger. When a new intent carries a tag and NFC is enabled, the intent, the action type and
 * that messenger go to ServiceFactory.startServer, so results return through the messenger to the
 * callback. The NFCManager follows the resume and pause lifecycle, and FindView and InitView are
 * empty hooks that subclasses fill, run on every resume.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

import quataro.ty.com.nfcapp_yichang.NFCHandler;
import quataro.ty.com.nfcapp_yichang.model.NFCManager;
import quataro.ty.com.nfcapp_yichang.model.ServiceFactory;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 *         此类是所有关于操作NFC的Activity的父类 包含了一些常用的对于NFC的操作
 */

public class AtyNFCBase extends AppCompatActivity {

	/**
	 * Passed with every tag to ServiceFactory to choose the work to perform.
	 */
	private String mNFC_action_type = null;

	/**
	 * Aty可以动态改变其NFC handler的回调信息
	 */
	private NFCHandler.Handler2Activity mCallBack = null;

	protected Messenger inbox = null;

	protected NFCManager mNFCManager = null;

	protected Vibrator mVibrator = null;

	/**
	 * <B>方法名：</B>InitAty<BR>
	 * <B>功能描述：</B>初始化NFC_ACTION_TYPE<BR>
	 * 
	 */
	protected void InitAty(String NFC_ACTION_TYPE, NFCHandler.Handler2Activity mCallBack) {
		// Both values are required, so a missing one fails at setup rather than when the first tag
		// arrives.
		if (NFC_ACTION_TYPE == null || mCallBack == null) {
			throw new NullPointerException("初始化AtyNFCBase错误！");
		} else {
			this.mNFC_action_type = NFC_ACTION_TYPE;
			this.mCallBack = mCallBack;
			System.out.println("mcallback00000 = " + (mCallBack == null));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化nfcmanager
		mNFCManager = new NFCManager(this);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// InitAty must have run before this point, typically in the subclass's onCreate, or the
		// activity crashes on start.
		if (mCallBack == null) {
			throw new NullPointerException("需要实现Handler2Activity接口");
		}

		// A new handler and messenger are built on every start, so a callback swapped through
		// InitAty later only takes effect at the next onStart.
		inbox = new Messenger(new NFCHandler(mCallBack));
		Logger.LOGD(getClass().getName(), "onstart--->" + getClass().getName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onnewIntent--->");
		System.out.println("===> nfcmanager = " + mNFCManager);
		if (mNFCManager == null) {
			Logger.LOGD(getClass().getName(), "mNFCManager is null!");
		} else if (!mNFCManager.isEnable()) {
			Logger.ShowToastL(getBaseContext(), "无NFC或未开启NFC");
		} else {
			if (mNFC_action_type == null) {
				throw new NullPointerException("NFC_ACTION_TYPE can not be null!");
			}
			if (inbox == null) {
				throw new NullPointerException("inbox must be init!");
			}
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// Intents without a tag extra are ignored.
			if (tag != null) {
				ServiceFactory.startServer(getBaseContext(), intent, mNFC_action_type, inbox);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume --->");
		if (mNFCManager != null) {
			mNFCManager.OnResume();
		}
		FindView();
		InitView();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mNFCManager != null) {
			mNFCManager.OnPause();
		}
		// 震动关闭
		if (mVibrator != null) {
			// Stops any pattern still playing when the activity leaves the foreground.
			mVibrator.cancel();
		}
	}

	protected void FindView() {

	}

	protected void InitView() {

	}

	protected void DoVibrator() {
		// The pattern lasts 1000 ms in total.
		long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		if (mVibrator != null) {
			mVibrator.vibrate(pattern, -1); // -1 表示不重复
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放资源
		mNFCManager = null;
		mVibrator = null;
	}

	//此类回传该acitvity
	protected void Back2Main(Activity activity, Class<?> cls) {
		// Starts cls and then finishes the given activity, so that activity leaves the back stack.
		Intent mIntent = new Intent(activity, cls);
		activity.startActivity(mIntent);
		activity.finish();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected boolean isAtyExist() {
		boolean isOk = true;
		// isDestroyed exists only from API 17, so older devices check just the finishing state.
		if (SysUtil.GetSDKCode() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (!isDestroyed() && !isFinishing()) {
				isOk = true;
			} else {
				isOk = false;
			}
		} else {
			if (!isFinishing()) {
				isOk = true;
			} else {
				isOk = false;
			}
		}

		Logger.LOGD(getClass().getName(), "=================> is aty exist ? " + isOk);
		return isOk;
	}
}
