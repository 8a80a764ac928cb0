/*
 * Maps the three action strings to service classes and starts the chosen service. The new Intent
 * takes its action and class from the factory and all its extras from the caller's Intent, with
 * the reply Messenger added under KEY_REPLY.
 */
package quataro.ty.com.nfcapp_yichang.model;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;

/**
 * 功能：
 * 1、返回不同的服务类
 * 2、启动不同类型的服务
 *
 */
public class ServiceFactory{
    /**
     * 启动服务的action
     * 支持的action命令有：
     * NFC_INIT :NFC_Record处理:1、读取公交卡交易记录；2、获取圈存初始化，消费初始化指令
     * NFC_CIRCLE:NFC_Circle处理
     * NFC_THIRDPAY_CIRCLE:ThirdPayCircle处理
     */
    public static final String ACTION_NFC_INIT = "ACTION_NFC_INIT";
    public static final String ACTION_NFC_CIRCLE = "ACTION_NFC_CIRCLE";
    public static final String ACTION_NFC_THIRDPAY_CIRCLE = "ACTION_NFC_THIRDPAY_CIRCLE";

    public static final String KEY_REPLY = "KEY_REPLY";


    /**
     * 根据不同的action,启动不同的Service
     * @param ctx
     *      Activity的Context
     * @param inbox
     *      负责接收回复消息的Messenger
     */
    public static void startServer(Context ctx, Intent nfc, String action, Messenger inbox){
        if (action == null || action.isEmpty()){
            throw new NullPointerException("action can not be null or empty!");
        }

        Intent i = newServiceIntent(ctx, action);
        // This puts the Messenger into the caller's own Intent. replaceExtras then copies all of
        // that Intent's extras onto the service Intent, while the action and class come from
        // newServiceIntent.
        nfc.putExtra(KEY_REPLY,inbox);
        if (inbox == null){
            System.out.println("---------->");
        }
        ctx.startService(i.replaceExtras(nfc));
    }

    /**
     * 根据action返回对应服务的Intent
     * @param action
     * @return
     */
    public static Intent newServiceIntent(Context ctx, String action){
        Class clazz;
        if (action == null || action.isEmpty()){
            throw new NullPointerException("action can not be null");
        }
        if (ACTION_NFC_INIT.equals(action)){
            clazz = Ser_NFC_Record.class;
        }else if(ACTION_NFC_CIRCLE.equals(action)) {
            clazz = Ser_NFC_Circle.class;
        }else if(ACTION_NFC_THIRDPAY_CIRCLE.equals(action)){
            clazz = Ser_ThirdPayCircle.class;
        }
        else{
            // Any other action falls back to the base service class.
            clazz = Ser_NFCBase.class;
        }

        // An explicit Intent with no data URI, naming both the action and the service class.
        return new Intent(action, null, ctx, clazz);
    }
}
