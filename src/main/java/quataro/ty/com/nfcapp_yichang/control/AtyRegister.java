/*
 * Collects registration details, checks them locally, then sends them to the web service behind a
 * wait dialog. A click on the register button runs DoRegister, which validates the fields in
 * order. When all of them pass, RequestRegister packs the values into an Intent and shows
 * DialogFrg_Wait. The dialog reports back through OnSend, which turns the extras into a parameter
 * map and calls WebService_Login.DoRequest with the "register" action. StartMain then either opens
 * AtyMain and closes this screen, or shows a failure toast.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.WebService_Login;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.LoginWS_Utils;

/**
 * Implements the wait dialog's callback, so the dialog can hand the registration Intent back to
 * this activity for the actual request.
 */
public class AtyRegister extends FragmentActivity implements DialogFrg_Wait.OnSendBackRequest
{
    /**
     * Holds the most recent wait dialog; each valid submit replaces it with a new instance.
     */
    private DialogFrg_Wait wait = null;

    private TextInputLayout TL_UserName = null;
    private TextInputLayout TL_Pass = null;
    private TextInputLayout TL_PassConfirm = null;
    private TextInputLayout TL_Mobile = null;
    private TextInputLayout TL_Email = null;
    private TextInputLayout TL_RealName = null;                // 用于显示错误提示等

    private EditText et_UserName = null;
    private EditText et_Pass = null;
    private EditText et_PassConfirm = null;
    private EditText et_Mobile = null;
    private EditText et_Email = null;
    private EditText et_RealName = null;                    // 输入注册内容 用户名，密码，手机号，邮箱，昵称

    private Button btn_register = null;                        // 点击注册按钮

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_register);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // View lookup and the click listener are redone on every resume, so the fields are ready
        // before any click; the layout itself is set only once, in onCreate.
        FindView();                // 获取UI元素
        InitView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 处理dialogwait 返回结果后执行的操作
     * 1.获取wait返回的环境变量intent
     * 2.获取所需要的 变量
     * 3.获取webservice 返回值
     * 4.启动mainactivity
     */
    @Override
    public String OnSend(Intent intent)
    {
        Logger.LOGD(getClass().getName(), "onsend");
        // These map keys match the extra names written in RequestRegister, so renaming one side
        // alone breaks the request.
        Map<String, String> params = new HashMap<>();
        params.put("UserName", intent.getStringExtra("UserName"));
        params.put("PassWord", intent.getStringExtra("PassWord"));
        params.put("RealName", intent.getStringExtra("RealName"));
        params.put("Mobile", intent.getStringExtra("Mobile"));
        params.put("Email", intent.getStringExtra("Email"));
        // The list is the service reply; StartMain treats a null or empty list as a communication
        // failure.
        List<Map<String, Object>> list = WebService_Login.DoRequest("register", params);
        StartMain(list);
        // The text returned to the dialog is a fixed message when the reply is null, otherwise the
        // list's own string form.
        return (null == list) ? "return list is null" : list.toString();
    }

    /**
     * 启动主activity
     */
    private void StartMain(List<Map<String, Object>> list)
    {
        if (list == null || list.isEmpty())        //webservice 通信失败
        {
            Logger.ShowToastL(this, getString(R.string.Register_Fail));
        }
        else                        // webservice 通信成功
        {
            // A non-empty reply must carry a Boolean under the key "result" in its first row; the
            // cast and unboxing fail if that key is absent or holds another type.
            boolean isOk = (Boolean) list.get(0).get("result");
            if (isOk)                // 注册成功
            {
                Logger.ShowToastL(this, getString(R.string.Register_Success));
                Intent intent = new Intent(this, AtyMain.class);
                // CLEAR_TOP removes any activities above an existing AtyMain in the task, and
                // finish() then drops this screen so Back does not return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            else                    // 注册失败
            {
                Logger.ShowToastL(this, getString(R.string.Register_Fail));
            }
        }

    }

    /**
     * 初始化UI元素
     */

    private void FindView()
    {
        et_UserName = (EditText) findViewById(R.id.et_UserName);
        et_Pass = (EditText) findViewById(R.id.et_Pass);
        et_PassConfirm = (EditText) findViewById(R.id.et_PassConfirm);
        et_Mobile = (EditText) findViewById(R.id.et_Mobile);
        et_Email = (EditText) findViewById(R.id.et_Email);
        et_RealName = (EditText) findViewById(R.id.et_RealName);

        TL_UserName = (TextInputLayout) findViewById(R.id.TL_UserName);
        TL_Pass = (TextInputLayout) findViewById(R.id.TL_Pass);
        TL_PassConfirm = (TextInputLayout) findViewById(R.id.TL_PassConfirm);
        TL_Mobile = (TextInputLayout) findViewById(R.id.TL_Mobile);
        TL_Email = (TextInputLayout) findViewById(R.id.TL_Email);
        TL_RealName = (TextInputLayout) findViewById(R.id.TL_RealName);

        btn_register = (Button) findViewById(R.id.btn_register);

    }

    private void InitView()
    {
        // Each click re-reads every field, so a failed check can be corrected and submitted again.
        btn_register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DoRegister();
                System.out.println("register click");
            }
        });
    }

    /**
     * 用于读取输入框的字符和检测字符的合法性
     * 根据判断结果设置显示信息并弹出dialogFrg_wait对话框
     */

    private void DoRegister()
    {

        // getText().toString() yields an empty string for an empty field, so the validators
        // receive empty text rather than null.
        String sUserName = et_UserName.getText().toString();
        String sPass = et_Pass.getText().toString();
        String sPassConfirm = et_PassConfirm.getText().toString();
        String sMobile = et_Mobile.getText().toString();
        String sEmail = et_Email.getText().toString();
        String sRealName = et_RealName.getText().toString();

        // The checks run in a fixed order, and only the first failing field shows an error. Each
        // branch clears the other layouts, and the request clears them all, so a stale message
        // does not stay visible. RealName is sent as typed, with no check.
        if (!(LoginWS_Utils.isValidUserName(sUserName)))
        {
            TL_UserName.setErrorEnabled(true);
            TL_UserName.setError(getString(R.string.UserNameHint));
            TL_Pass.setErrorEnabled(false);
            TL_PassConfirm.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            System.out.println("username invalid" + sUserName);
        }
        else if (!(LoginWS_Utils.isValidPass(sPass)))
        {
            TL_Pass.setErrorEnabled(true);
            TL_Pass.setError(getString(R.string.PassHint));
            TL_UserName.setErrorEnabled(false);
            TL_PassConfirm.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            System.out.println("pass invalid");
        }
        else if (!(LoginWS_Utils.isValidPass(sPassConfirm)))
        {
            TL_PassConfirm.setErrorEnabled(true);
            TL_PassConfirm.setError(getString(R.string.PassHint));
            TL_UserName.setErrorEnabled(false);
            TL_Pass.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            System.out.println("passconfirm invalid");
        }
        else if (!LoginWS_Utils.isValidMobile(sMobile))
        {
            TL_Mobile.setErrorEnabled(true);
            TL_Mobile.setError(getString(R.string.MobileHint));
            TL_UserName.setErrorEnabled(false);
            TL_Pass.setErrorEnabled(false);
            TL_PassConfirm.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            System.out.println("mobile invalid" + sMobile);
        }
        else if (!(LoginWS_Utils.isValidEmail(sEmail)))
        {
            TL_Email.setErrorEnabled(true);
            TL_Email.setError(getString(R.string.EmailHint));
            TL_UserName.setErrorEnabled(false);
            TL_Pass.setErrorEnabled(false);
            TL_PassConfirm.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            System.out.println("email invalid" + sEmail);
        }
        else if (!(sPass.equals(sPassConfirm)))
        {
            // Reached only after the username, both passwords, the mobile and the email have all
            // passed their checks. For example, with pass "abc123", confirm "abc124" and a bad
            // mobile, the mobile error shows first; the mismatch appears only once the mobile is
            // fixed.
            TL_PassConfirm.setErrorEnabled(true);
            TL_PassConfirm.setError(getString(R.string.PassWordDoNotMatch));
            TL_UserName.setErrorEnabled(false);
            TL_Pass.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            System.out.println("pass diff invalid");
        }
        else
        {
            // All five error states are turned off before the request, so no earlier message
            // remains while the dialog is shown.
            TL_UserName.setErrorEnabled(false);
            TL_Pass.setErrorEnabled(false);
            TL_PassConfirm.setErrorEnabled(false);
            TL_Email.setErrorEnabled(false);
            TL_Mobile.setErrorEnabled(false);
            RequestRegister(sUserName, sPass, sRealName, sMobile, sEmail);
            System.out.println("request register");
        }

    }

    /**
     * 弹出等待框向主界面传入注册的参数
     */
    private void RequestRegister(String sUserName, String sPass, String sRealName, String sMobile, String sEmail)
    {
        // This Intent only carries the form values and names no target component; the dialog
        // receives it together with the wait message.
        Intent intent = new Intent();
        intent.putExtra("UserName", sUserName);
        intent.putExtra("PassWord", sPass);
        intent.putExtra("RealName", sRealName);
        intent.putExtra("Mobile", sMobile);
        intent.putExtra("Email", sEmail);
        // The support fragment manager matches this FragmentActivity, and the dialog's class name
        // serves as the fragment tag.
        wait = DialogFrg_Wait.getInstance(getString(R.string.Communicating), intent);
        wait.show(getSupportFragmentManager(), DialogFrg_Wait.class.getName());
    }

}
