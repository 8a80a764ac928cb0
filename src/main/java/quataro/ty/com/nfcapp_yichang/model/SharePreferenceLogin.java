/*
 * Keeps login-related state in a private SharedPreferences file named SHAREDATA_LOGIN, separate
 * from the SHAREDATA card file. LoginBean, RegisterBean and the broadcast and picture lists are
 * turned into Gson JSON strings on save and rebuilt on read, while the login status is a plain
 * boolean. Each save commits before it returns and reports success. When nothing has been saved,
 * each get returns a new empty bean, an empty list or false.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.LoginBean;
import quataro.ty.com.nfcapp_yichang.model.login_webservice.bean.RegisterBean;
import quataro.ty.com.nfcapp_yichang.utils.Logger;

/**
 * 用来操作登录信息保存
 */
public class SharePreferenceLogin {
    /**
     * Set once by the constructor; every accessor goes through it.
     */
    private SharedPreferences share = null;
    private static final String SHAREDATA_LOGIN = "SHAREDATA_LOGIN";//sahre data文件
    private static final String KEY_LOGIN = "KEY_LOGIN";//登录信息
    private static final String KEY_REGISTERINFO = "KEY_REGISTERINFO";//注册相关信息
    private static final String KEY_BROADCASTACK = "KEY_BROADCASTACK";//广播的时间和title
    private static final String KEY_PIC = "KEY_PIC";//图片地址和图片描述
    private static final String KEY_ISLOGIN = "KEY_ISLOGIN";//判断是否登录
    /**
     * 初始化构造函数
     * @param ctx 传入上下文
     */
    public SharePreferenceLogin(Context ctx){
        if(null == ctx)
        {
            throw new NullPointerException("context cannot be null!");
        }
        // MODE_PRIVATE limits the file to this application.
        share = ctx.getSharedPreferences(SHAREDATA_LOGIN, Context.MODE_PRIVATE);
        Logger.LOGD(getClass().getName(), "create login sharepreferences ");
    }

    /**
     * 保存登录信息
     * @param bean 登录信息
     * @return
     */
    public boolean SaveLogin(LoginBean bean)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        // A null bean becomes the JSON text null, which GetLogin then reads back as null rather
        // than as an empty bean.
        String gsonStr = gson.toJson(bean);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_LOGIN, gsonStr);
        return editor.commit();
    }
    /**
     * 获取登录信息
     * @return bean 登录信息，未保存时返回空的bean
     */
    public LoginBean GetLogin()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        LoginBean bean = new LoginBean();
        String str = share.getString(KEY_LOGIN, "");
        // The newly built LoginBean is returned only when the key is missing; otherwise the parsed
        // bean replaces it.
        if(!"".equals(str)) {
            Gson gson = new Gson();
            bean = gson.fromJson(str, new TypeToken<LoginBean>() {}.getType());
        }
        return  bean;
    }
    /**
     * 保存登录状态
     * @param isLogin 保存登录状态
     * @return
     */
    public boolean SaveLoginStatus(boolean isLogin)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        SharedPreferences.Editor editor = share.edit();
        // This flag is stored apart from the bean, so SaveLogin does not change it.
        editor.putBoolean(KEY_ISLOGIN, isLogin);
        return editor.commit();
    }
    /**
     * 获取登录状态
     * @return 登录状态
     */
    public boolean GetLoginStatus()
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        // Returns false when never saved.
        return share.getBoolean(KEY_ISLOGIN, false);

    }
    /**
     * 保存注册界面 需要带到添加用户中需要的信息
     * @param bean 注册信息
     * @return
     */
    public boolean SaveRegisterInfo(RegisterBean bean)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        // The whole bean is stored as one JSON string, so each save replaces the previous one
        // entirely.
        String gsonStr = gson.toJson(bean);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_REGISTERINFO, gsonStr);
        return editor.commit();
    }
    /**
     * 获取注册界面 需要带到添加用户中需要的信息
     * @return bean 注册信息，未保存时返回空的bean
     */
    public RegisterBean GetRegisterInfo()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        RegisterBean bean = new RegisterBean();
        String str = share.getString(KEY_REGISTERINFO, "");
        // A missing key leaves the freshly built RegisterBean, whose fields are whatever its
        // constructor sets.
        if(!"".equals(str)) {
            Gson gson = new Gson();
            bean = gson.fromJson(str, new TypeToken<RegisterBean>() {}.getType());
        }
        return  bean;
    }
    /**
     * 保存广播信息
     * @param list
     * @return
     */
    public boolean SaveBroadCast(List<Map<String,Object>> list)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        // The whole list is written as one JSON array under KEY_BROADCASTACK, replacing any
        // earlier list.
        String gsonStr = gson.toJson(list);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_BROADCASTACK, gsonStr);
        return editor.commit();
    }
    /**
     * 获取广播信息
     * @return list
     */
    public List<Map<String,Object>> GetBroadCast()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        String str = share.getString(KEY_BROADCASTACK, "");
        if(!"".equals(str)) {
            Gson gson = new Gson();
            // Gson rebuilds untyped Object values with its default types, so a number saved as 3
            // comes back as the Double 3.0.
            list = gson.fromJson(str, new TypeToken< List<Map<String,Object>>>() {}.getType());
        }
        return  list;
    }
    /**
     * 保存图片路径和图片描述
     * @param list
     * @return
     */
    public boolean SavePicUrl(List<Map<String,Object>> list)
    {
        if(null == share){
            throw new NullPointerException("get sharepreference error!");
        }
        Gson gson = new Gson();

        String gsonStr = gson.toJson(list);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(KEY_PIC, gsonStr);
        return editor.commit();
    }
    /**
     * 获取图片路径和图片描述
     * @return list
     */
    public List<Map<String,Object>> GetPicUrl()
    {
        if(null == share) {
            throw new NullPointerException("get sharepreference error!");
        }
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        String str = share.getString(KEY_PIC, "");
        if(!"".equals(str)) {
            Gson gson = new Gson();
            // Uses the same Object typing as GetBroadCast, so numeric map values come back as
            // Double.
            list = gson.fromJson(str, new TypeToken< List<Map<String,Object>>>() {}.getType());
        }
        return  list;
    }
}
