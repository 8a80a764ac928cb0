/*
 * Holds a context and an optional WebView; closing the keyboards only hides the system soft input
 * for that WebView's window, and no separate keyboard is ever shown.
 */
package quataro.ty.com.nfcapp_yichang.utils.NXH;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

/**
 * 密码控件管理类: 管理网页中密码输入框的键盘
 * 厂商的安全键盘 (cn.passguard) 不可用，不会弹出安全键盘，页面的输入框使用系统输入法
 */
public class PassGuardManager {

    private Context mContext = null;
    private WebView mWebView = null;

    private PassGuardManager(Context ctx) {
        mContext = ctx;
    }

    public static PassGuardManager getInstance(Context ctx) {
        // Each call returns a new instance, so a WebView set on one instance is not seen by
        // another.
        return new PassGuardManager(ctx);
    }

    /**
     * 绑定WebView
     */
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * 是否有安全键盘正在显示，安全键盘不可用，始终为false
     */
    public boolean hasKeyBoardShowing() {
        return false;
    }

    /**
     * 关闭所有键盘
     */
    public void StopPassGuardKeyBoardAll() {
        // Does nothing until setWebView has been given a non-null view.
        if (null != mWebView) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }
}
