/*
 * Hosts a bank payment page in a WebView and turns the page's JavaScript callback into a stored
 * pay order, followed by the card-loading step. onCreate reads the URL, request code and no-NFC
 * flag from the Intent. Every onResume looks up the views, sets up cookies, the password keyboard
 * manager and the JS bridges, applies the WebView settings and loads the URL until a page has
 * finished once. The page calls CallbackBtn.OnClick with order number, amount, result code and
 * description, and the two accepted codes store a DBPayItemHolder. The screen then either returns
 * RESULT_OK to its caller or opens AtyNFCCircle.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.passguard.PassGuardEdit;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.SysUtil;
import quataro.ty.com.nfcapp_yichang.model.db.DBManager;
import quataro.ty.com.nfcapp_yichang.model.db.DBPayItemHolder;
import quataro.ty.com.nfcapp_yichang.utils.DataUtil;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;
import quataro.ty.com.nfcapp_yichang.utils.NXH.PassGuardManager;

/**
 * 进入Bank的Pay界面
 */
public class AtyWebBankPay extends AppCompatActivity {
    /**
     * Intent extra keys read in GetParams: page URL, the no-NFC flag and the request code.
     */
    public static final String KEY_URL = "quataro.ty.com.nfcapp_yichang.Control.key_url";
    public static final String KEY_WITHOUTNFC_REQUEST = "quataro.ty.com.nfcapp_yichang.Control.airpay";
    public static final String KEY_BANKTYPECODE = "quataro.ty.com.nfcapp_yichang.Control.banktype";

    /**
     * Default request code when the Intent carries none; it is also passed to onActivityResult
     * when the toolbar navigation is pressed.
     */
    public static final int ABC_BANKPAY_REQUESTCODE = 0x400;
    public static final int BANKPAY_RESULTCODE = 0x401;
    private int ReqeustCode;

    private WebView wv_BankPay = null;
    private PassGuardManager passGuardManager = null;
    private String url = null;
    private Toolbar mToolbar = null;
    private SharePreferenceData share = null;
    /**
     * True makes StartCircle hand RESULT_OK back to the caller instead of opening AtyNFCCircle.
     */
    private boolean isAirPay = false;
    /**
     * Set by onPageFinished; keeps onResume from reloading the URL once any page has finished, so
     * the page keeps its state when the screen returns.
     */
    private boolean isLoaded = false;
    private LinearLayout Lin_web = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_webbankpay);
        GetParams();
        share = ((NFCApp) getApplicationContext()).getSharedata();
    }

    private void GetParams() {
        url = getIntent().getStringExtra(KEY_URL);
        // Falls back to ABC_BANKPAY_REQUESTCODE, and the flag to false, when the caller omits
        // these extras.
        ReqeustCode = getIntent().getIntExtra(KEY_BANKTYPECODE, ABC_BANKPAY_REQUESTCODE);
        isAirPay = getIntent().getBooleanExtra(KEY_WITHOUTNFC_REQUEST, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so views, bridges and settings are set again each time the screen
        // comes back.
        FindView();
        InitView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void FindView() {
        wv_BankPay = (WebView) findViewById(R.id.wv_BankPay);
        Lin_web = (LinearLayout) findViewById(R.id.Lin_web);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }


    private void InitView() {
        InitData();

        InitSetting();

        InitToolbar();

        if (!isLoaded)
            wv_BankPay.loadUrl(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // passGuardManager is created in InitData during onResume, so it exists before any key
        // reaches this screen.
        if (passGuardManager.hasKeyBoardShowing()) {//如果键盘在显示状态，首要处理关闭键盘
            passGuardManager.StopPassGuardKeyBoardAll();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !wv_BankPay.canGoBack())
            finish();

        // Back with web history left falls through here, and onBackPressed then steps the page
        // back.
        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("JavascriptInterface")
    private void InitData() {
        // Cookie handling is set up before the first load so the bank pages can keep their session
        // cookies.
        CookieSyncManager.createInstance(getBaseContext());
        CookieManager.getInstance().setAcceptCookie(true);

        // The license is registered before PassGuardManager.getInstance below.
        PassGuardEdit.setLicense("bnRCUytpMHlYai9pNGipDTANBwvQS7qDJod0L4LZoLElCqHSi7VMg5BtOZVcX87pvYzGswD0awO5gHRfBKnxsPAFICZZHDUDUGX5QTI5NX0BJ1CdEELGBUS2H7MdZXLYSOA6LoGKCFLzdIYUHkD3RUZAamU9ukCCYeMIEmH0DbFQnbghgdukV818VPm5shU0VDJaPqVabNOGk37Xr5YsoqdfuEWqf75LZneGFXqhgUNgIlXfDnN9uZUfHmRskv6akIE2CxhhhQZss6OnJGC2GgWwFiSfn3VvnW26dR5hr97fooUxKDDwF7eeE2jfvitiUXgzTAEhdIktZL3gNsplJiYvkMlaxqlmfQHvFKMgePJ6Uf1diPI9Qp5=");
        //密码控件管理类
        passGuardManager = PassGuardManager.getInstance(this);

        //绑定WebView
        passGuardManager.setWebView(wv_BankPay);

        //在jsAct内对密码控件内容进行赋值
        wv_BankPay.addJavascriptInterface(passGuardManager, "passGuardManager");
        //设置和js的接口对象，名称合,自动添加类
        wv_BankPay.addJavascriptInterface(this, "activity");
        // Adds the CallbackBtn bridge that carries the payment result back from the page.
        InitJsCallBack();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void InitSetting() {
        //设置页面可编码格式
        wv_BankPay.getSettings().setDefaultTextEncodingName("gbk");
        //设置页面支持js
        wv_BankPay.getSettings().setJavaScriptEnabled(true);

        //自定义UserAgent
        wv_BankPay.getSettings().setUserAgentString("Linux/Android/tigerbrowser/2.0");

        // Zoom controls are turned on while zooming itself is off; wide viewport with overview
        // mode fits the page to the screen width.
        wv_BankPay.getSettings().setBuiltInZoomControls(true);
        wv_BankPay.getSettings().setSupportZoom(false);
        wv_BankPay.getSettings().setUseWideViewPort(true);
        wv_BankPay.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wv_BankPay.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        wv_BankPay.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Form data is not saved; setSavePassword is only applied below API 18.
        wv_BankPay.getSettings().setSaveFormData(false);
        if (SysUtil.GetSDKCode() < Build.VERSION_CODES.JELLY_BEAN_MR2)
            wv_BankPay.getSettings().setSavePassword(false);

        //设置自适应屏幕，两者合用
        wv_BankPay.getSettings().setLoadWithOverviewMode(true);

        //隐藏滚动条
        wv_BankPay.setHorizontalScrollBarEnabled(false);
        wv_BankPay.setVerticalScrollBarEnabled(false);

        wv_BankPay.setWebChromeClient(new WebChromeClient() {
            /**
             * 获取WebView的title标签的内容
             * @param view
             * @param title
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows the title of whatever page is loaded.
                mToolbar.setTitle(title);
            }
        });

        wv_BankPay.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // http and https links load inside this WebView, so
                                            // navigation stays here and builds the history that
                                            // canGoBack checks.
                                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                                //确保WebView内部走自己的处理逻辑
                                                view.loadUrl(url);
                                                return true;
                                            }

                                            //对于其他协议，交给系统处理
                                            return false;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            // Marks that a page has finished once; later resumes
                                            // then skip loadUrl.
                                            isLoaded = true;
                                        }
                                    }
        );
    }

    //JavaScript回调接口

    @JavascriptInterface
    private void InitJsCallBack() {
        //设置和js的接口对象，名称合,自动添加类
        wv_BankPay.addJavascriptInterface(new WebAppInterface(this), "CallbackBtn");
    }

    /**
     * Exposed to the page as CallbackBtn; the page calls its OnClick with the payment outcome.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Amount text is turned into an integer count of hundredths, e.g. "12.34" parses to about
         * 1233.9999 and Math.round gives 1234.
         */
        @JavascriptInterface
        public void OnClick(String sOrderNO, String sAmount, String sResultCode, String sDes) {//返回多个参数待解析
            String str = "===> OrderNO = " + sOrderNO + "\n"
                    + "===> Amount = " + sAmount + "\n"
                    + "===> ResultCode = " + sResultCode + "\n"
                    + "===> Des = " + sDes;

            Logger.LOGD(getClass().getName(), str);
            int money = 0;
            try {
                float famout = Float.parseFloat(sAmount);
                money = Math.round(famout * 100);
            } catch (NumberFormatException e) {
                // On a bad amount, money stays 0 and a matching result code still stores the order
                // with "0".
                e.printStackTrace();
                Logger.LOGD(getClass().getName(), "bank pay back amount trans error " + e.getMessage());
            }

            // Only these two result codes lead anywhere, and both take the same path; any other
            // code leaves the page open with nothing stored.
            if ("0000".equals(sResultCode)) {//请求成功
                InsertOrder(sOrderNO, money + "");
                StartCircle(AtyWebBankPay.this);

            } else if ("20".equals(sResultCode)) {
                InsertOrder(sOrderNO, money + "");
                StartCircle(AtyWebBankPay.this);
            }
        }
    }

    private void StartCircle(Context ctx) {
        // Caller-driven flow: the result goes back to whoever started this screen, with no Intent
        // data.
        if (isAirPay) {
            setResult(RESULT_OK, null);
            finish();
        } else {
            // Otherwise the NFC load screen is started and this screen closes so back does not
            // return to the paid page.
            Intent intent = new Intent(this, AtyNFCCircle.class);
            ctx.startActivity(intent);
            ((AtyWebBankPay) ctx).finish();
        }
    }

    private void InsertOrder(String sOrderNO, String sAmount) {
        DBPayItemHolder item = new DBPayItemHolder();
        // Order time comes from the device clock, and the order number doubles as the sequence
        // since the page sends no sequence.
        item.setsOrderTime(DataUtil.getYYYYMMddHHmmss());
        item.setsOrderNO(sOrderNO);
        item.setsOrderSeq(sOrderNO);
        item.setsOrderAmount(NFC_Util.to8String(sAmount));
        // Pay method, card number and bank TN come from the shared store, filled earlier in the
        // payment flow.
        item.setsPayMethod(share.GetPayMethod());
        item.setsPublishCardId(share.GetPublicCardNO());
        item.setiOrderPayStatus(true);
        item.setsBankTN(share.GetBankTN());
        // Each insert opens and closes its own DBManager.
        DBManager dm = new DBManager(this);
        dm.InsertItem(item);
        dm.CloseDB();
    }

    private void InitToolbar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with the stored request code, also passing it to this screen's own
                // onActivityResult before closing.
                setResult(RESULT_CANCELED);
                onActivityResult(ReqeustCode, RESULT_CANCELED, null);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.LOGD(getClass().getName(), "--------> cangoback = " + wv_BankPay.canGoBack());
        // Back steps through web history first and only leaves the screen when none is left.
        if (wv_BankPay.canGoBack()) {
            wv_BankPay.goBack();
        } else {
            super.onBackPressed();
        }
    }


}
