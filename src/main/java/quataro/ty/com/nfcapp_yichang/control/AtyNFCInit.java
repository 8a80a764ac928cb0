/*
 * Runs the card-reading screen of the top-up flow. A ripple fragment waits in one container, and
 * NFC callbacks swap it for either a card-info fragment or a failed-load recovery fragment, which
 * share a second container. Order data moves through the SharePreferenceData object taken from the
 * application. OnSend stores the order, sends the pay request and acts on the reply's
 * four-character prefix. The static database helpers open a DBManager, run one query or write, and
 * close it again, so callers outside the activity can use them too.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.math.BigDecimal;
import java.util.HashMap;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.NFCHandler;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.Ser_CompleteReport;
import quataro.ty.com.nfcapp_yichang.model.ServiceFactory;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.db.DBManager;
import quataro.ty.com.nfcapp_yichang.model.db.DBPayItemHolder;
import quataro.ty.com.nfcapp_yichang.model.db.DBTypeException;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.DataUtil;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;
import quataro.ty.com.nfcapp_yichang.views.AtyNFCBase;
import quataro.ty.com.nfcapp_yichang.views.Frg_NFCRipple;

/**
 * 金额类型选择 实体Model比较简单
 * <p/>
 * 该Aty存在时 【一定】存在一个 ripple
 */
public class AtyNFCInit extends AtyNFCBase implements DialogFrg_Wait.OnSendBackRequest {
    /**
     * Set once in onCreate; every callback and the OnSend path read order and card state from it
     * rather than from fields of this activity.
     */
    private NFCApp mApp = null;
    private ProtocolHandler mHandler = null;
    private SharePreferenceData share = null;
    private Context mContext = null;
    //UI
    private Frg_NFCRipple ripple = null;
    /**
     * Holds the card-info fragment last shown, so RemoveCardInfo and onBackPressed act on that
     * same instance; it stays non-null after removal.
     */
    private Frg_CardBaseInfo frg_CardBaseSelect = null;
    /**
     * Holds the last recovery fragment created by ShowCircleFailInfo; like the card-info field, it
     * is only replaced, never cleared.
     */
    private Frg_CircleFailReCircle frg_circleFailReCircle = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_nfcinit);
        // Registers mCallBack for the NFC init action, so DoSuccess, DoFail and DoPause are
        // delivered to this activity.
        InitAty(ServiceFactory.ACTION_NFC_INIT, mCallBack);
        mHandler = new ProtocolHandler(this);
        share = ((NFCApp) getApplicationContext()).getSharedata();
        mContext = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the big-card flag is set again when the
        // user returns from another screen.
        share.SetIsBigCard(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Fragment removals run before super.onDestroy while isAtyExist can still pass; each
        // removal only acts if its fragment is resumed.
        RemoveCardInfo();
        RemoveTrans();
        RemoveCircleFailInfo();
        super.onDestroy();
    }

    @Override
    protected void FindView() {
        super.FindView();
    }

    @Override
    protected void InitView() {
        super.InitView();
        // AddTrans must run first so the ripple is placed before the toolbar is set up.
        AddTrans();
        InitToolbar();
    }

    private void InitToolbar() {
        String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Index 1 of the function-title array is the title for this screen; the array needs at
        // least two entries.
        getSupportActionBar().setTitle(sFunction[1]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the screen and still passes the item to super, so the default handling also
            // runs.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While card info is visible, Back returns to the waiting ripple instead of closing the
        // screen.
        if (null != frg_CardBaseSelect && frg_CardBaseSelect.isVisible()) {
            RemoveCardInfo();
            ReShowTrans();
        } else {
            super.onBackPressed();
        }
    }


    /************************* NFC Call Back ***********************************/
    NFCHandler.Handler2Activity mCallBack = new NFCHandler.Handler2Activity() {
        @Override
        public void DoSuccess() {
            // Success path: the amount is formatted first, the order is marked loaded, the UI is
            // reset, and only then is the shared data cleared.
            DoVibrator();

            String format = getResources().getString(R.string.MoveCardNotice_CircleIn);
            // Converts the stored amount from fen to yuan with half-up rounding, e.g. 1234 becomes
            // 12.34, then fills the notice string.
            float money = new BigDecimal(share.GetChargeMoney() / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            format = String.format(format, money);
            Logger.ShowToastL(mContext, format);

            // The order number and TAC are read from share here, before ClearData runs a few lines
            // below.
            UpdateDBCircleStatus(mContext, share.GetOrderNO(), true, share.GetCardTac());

            RemoveCircleFailInfo();

            ReShowTrans();
            share.ClearData();
            Intent intent = new Intent(mContext, Ser_CompleteReport.class);
            // The completion report is started as a service only after the local database row is
            // updated.
            startService(intent);
        }

        @Override
        public void DoFail() {
            // 显示错误信息
            Logger.ShowToastL(mContext, mContext.getString(R.string.CardReadRetry));
            // Clears both card-info and recovery UI and puts the ripple back so the card can be
            // tapped again.
            RemoveCardInfo();
            RemoveCircleFailInfo();
            ReShowTrans();
        }

        @Override
        public void DoPause(Messenger outbox) {
            // The ripple is removed before the next fragment is chosen, because the detail
            // fragments take its place on screen.
            RemoveTrans();
            JudgeCircleType(outbox);
        }
    };

    /**
     * circle info ui
     */
    private void JudgeCircleType(Messenger outbox) {
        // Picks the recovery fragment when the server-side failure flag is set; otherwise shows
        // the normal card info.
        if (share.GetRecircle_FromBackFlag()) {
            // 存在圈存失败信息
            System.out.println("=================>>>>>>>>>>>>>>>> here ");
            Logger.ShowToastL(mContext, mContext.getString(R.string.HaveFailCircleRecord));
            // The outbox Messenger is passed on so the recovery fragment can reply to the paused
            // NFC step.
            ShowCircleFailInfo(outbox);
        } else {
            // 无圈存失败信息
            Logger.ShowToastL(mContext, mContext.getString(R.string.MoveCardNotice));
            ShowCardInfo();
        }
    }

    /**
     * 判断该卡是否有 未被圈存的记录
     *
     * @param PublishCardID 发行商卡ID
     * @return 是否存在未被圈存的记录
     */
    private boolean QueryUnCircle(String PublishCardID) {
        boolean result = false;
        DBManager dm = new DBManager(this);
        Cursor c = dm.QueryCircleFailByPublishCardID(PublishCardID);
        // A non-empty cursor means at least one failed-load row exists for the card; the cursor
        // and database are closed before returning.
        if (c.getCount() != 0) {
            result = true;
        }
        c.close();
        dm.CloseDB();
        return result;
    }

    /**
     * 判断该卡是否存在圈存异常的记录
     *
     * @param ctx           上下文
     * @param PublishCardID 发行商卡ID
     * @return 是否存在圈存异常的记录
     */
    public boolean QueryUnCircle_FromBack(Context ctx, String PublishCardID) {
        boolean result = false;
        // Uses this activity for the DBManager context; the ctx parameter is not read.
        DBManager dm = new DBManager(this);
        Cursor c = dm.QueryCircleFailByPublishCardID_FromBack(PublishCardID);
        if (c.getCount() != 0) {
            result = true;
        }
        c.close();
        dm.CloseDB();
        return result;
    }

    /**
     * 判断该卡的该订单是否有 未被圈存的记录
     *
     * @param PublishCardID 发行商卡ID
     * @param OrderNO       订单号
     * @return 是否存在未被圈存的记录
     */
    public static boolean QueryUnCircle_OrderNOAndCardID(Context ctx, String PublishCardID, String OrderNO) {
        boolean result = false;
        // Static, so it takes the application context from ctx and can run without an activity
        // instance.
        DBManager dm = new DBManager(ctx.getApplicationContext());
        Cursor c = dm.QueryCircleFailByPublishCardIDAndOrderNO(PublishCardID, OrderNO);
        if (c.getCount() != 0) {
            result = true;
        }
        c.close();
        dm.CloseDB();
        return result;
    }

    private void ShowCircleFailInfo(Messenger outbox) {
        if (isAtyExist()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            frg_circleFailReCircle = new Frg_CircleFailReCircle();
            Bundle args = new Bundle();
            // The fragment gets the NFC reply Messenger and the card number as arguments.
            args.putParcelable(Ser_NFCBase.KEY_INPUT_MESSENGER, outbox);
            args.putString("publishCardNO", share.GetPublicCardNO());
            frg_circleFailReCircle.setArguments(args);
            // Both detail fragments replace each other in the frg_MoneySelect container, so only
            // one is ever shown there.
            transaction.replace(R.id.frg_MoneySelect, frg_circleFailReCircle, frg_circleFailReCircle.getClass().getName());
            // commitAllowingStateLoss avoids an exception if the callback arrives after the
            // activity state was saved.
            transaction.commitAllowingStateLoss();
        }
    }

    private void RemoveCircleFailInfo() {
        // Removal is skipped unless the fragment is resumed, so calling this when nothing is shown
        // does nothing.
        if (isAtyExist() && (null != frg_circleFailReCircle) && frg_circleFailReCircle.isResumed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(frg_circleFailReCircle);
            transaction.commitAllowingStateLoss();
        }
    }


    private void ShowCardInfo() {
        if (isAtyExist()) {
            System.out.println("------------->>>>>>showcardinfo");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            frg_CardBaseSelect = new Frg_CardBaseInfo();
            transaction.replace(R.id.frg_MoneySelect, frg_CardBaseSelect, frg_CardBaseSelect.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    private void RemoveCardInfo() {
        if (isAtyExist() && (null != frg_CardBaseSelect) && frg_CardBaseSelect.isResumed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(frg_CardBaseSelect);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Add NFCTrance
     */
    private void AddTrans() {
        // A new ripple is made when none exists or the current one is visible; otherwise the
        // existing instance is kept.
        if (isAtyExist() && (null == ripple || ripple.isVisible())) {
            ripple = new Frg_NFCRipple();
            ReShowTrans();
        }
    }

    /**
     * Show NFCTrance again
     */
    private void ReShowTrans() {
        if (isAtyExist() && null != ripple) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in frame_trans with the current ripple, tagged by its class
            // name.
            transaction.replace(R.id.frame_trans, ripple, Frg_NFCRipple.class.getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Remove NFCTrance
     */
    private void RemoveTrans() {
        // With no ripple yet there is nothing to remove, so only a console message is printed.
        if (null == ripple) {
            System.out.println("ripple is null");
        } else {
            if (!isAtyExist()) {
                return;
            }
            if (ripple.isResumed()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(ripple);
                transaction.commitAllowingStateLoss();
            }
        }
    }


    /************************* Step DO ***********************************/
    @Override
    public String OnSend(Intent intent) {
        Logger.LOGD(this.getClass().getName(), "onsend paytype = " + intent.getStringExtra("payType"));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cardNO", intent.getStringExtra("cardNO"));
        map.put("physics_cardNO", intent.getStringExtra("physics_cardNO"));
        map.put("imei", intent.getStringExtra("imei"));
        map.put("orderNO", intent.getStringExtra("orderNO"));
        map.put("orderSeq", intent.getStringExtra("orderSeq"));
        map.put("orderAmount", intent.getStringExtra("orderAmount"));
        map.put("oldAmount", intent.getStringExtra("oldAmount"));
        map.put("circleinit", intent.getStringExtra("circleinit"));
        map.put("purchaseinit_data", intent.getStringExtra("purchaseinit_data"));
        String publicdata = intent.getStringExtra("publicdata");
        // pubLen is the hex length of publicdata, zero-padded to at least two digits: length 10
        // gives "0a", length 300 gives "12c" with no truncation. A missing publicdata extra makes
        // length() throw.
        String len = Integer.toHexString(publicdata.length());
        if (len.length() < 2)
            len = "0" + len;
        map.put("pubLen", len);
        map.put("publicdata", publicdata);
        map.put("payType", intent.getStringExtra("payType"));
        //save order
        share.SaveOrderNO(intent.getStringExtra("orderNO"));
        share.SaveOrderSeq(intent.getStringExtra("orderSeq"));

        // Uses a fresh ProtocolHandler rather than mHandler.
        String ack = Protocol.RequestPay(getBaseContext(), map, new ProtocolHandler(this));
        if (null != ack) {
            // 终端号 + URL头
            if (ack.startsWith("1200")) {
                // For a "1200" reply, characters 4 to 15 are the 12-character terminal code and
                // the rest is the URL head with "/ResponseUrl" removed; the bank TN stored is
                // everything after the prefix.
                String terminalCode = ack.substring(4, 16);
                String url = ack.substring(16, ack.length()).replace("/ResponseUrl", "");
                share.SaveTerminalCode(terminalCode);
                share.SaveBankTN(ack.substring(4));
                share.SaveCommonUrlHead(url);
                //订单号
                share.SaveOrderNO(intent.getStringExtra("orderNO"));

                CallPay(intent.getStringExtra("payType"));
            }
            // 后台存在圈存失败记录
            else if (ack.startsWith("1211")) {
                // For a "1211" reply, characters 4 to 33 are the 30-character order number, 34 to
                // 41 the 8-character amount and 42 to 43 the pay type; the order number is also
                // passed as the sequence.
                if (false == QueryUnCircle_OrderNOAndCardID(mContext, share.GetPublicCardNO(), ack.substring(4, 34))) {
                    //数据库插入 订单记录
                    // orderNo - orderSeq - payType - amount - cardNO
                    InsertOrder_Servive(mContext, ack.substring(4, 34), ack.substring(4, 34),
                            ack.substring(42, 44), ack.substring(34, 42), share.GetPublicCardNO());
                    // A new server-side failure record is inserted and the user is asked to read
                    // the card again; a known one is only updated.
                    String str = mContext.getString(R.string.HaveFailCircleRecord) + mContext.getString(R.string.ReReadCard);
                    Logger.ShowToastL(mContext, str);
                } else {
                    UpdateOrderCircleFail_FromBack(mContext, ack.substring(4, 34), ack.substring(4, 34),
                            ack.substring(42, 44), ack.substring(34, 42), share.GetPublicCardNO());
                }

            }
        }
        // remove card info ui
        RemoveCardInfo();
        // Any reply, including null or an unknown prefix, ends with the card info removed and the
        // ripple shown again.
        ReShowTrans();
        return ack;
    }

    /**
     * to pay via bank
     *
     * @param paycode two-character pay type code
     */
    private void CallPay(String paycode) {
        // The pay type must be exactly two characters, or an IllegalArgumentException is thrown.
        if (null == paycode || 2 != paycode.length()) {
            throw new IllegalArgumentException("paycode can not be null and must len == 2!");
        }

        // The array needs at least six entries, since index 5 is read whenever codes 0 to 4 do not
        // match.
        String[] sPay = mContext.getResources().getStringArray(R.array.RequestPayTypeCode);
        // sPay[0] .. sPay[3]: nothing to do
        if (sPay[0].equals(paycode)) {

        } else if (sPay[1].equals(paycode)) {

        } else if (sPay[2].equals(paycode)) {

        } else if (sPay[3].equals(paycode)) {

        } else if (sPay[4].equals(paycode)) {
            // Codes at index 4 and 5 both go to the same web bank pay screen.
            CallABCPay();
        } else if (sPay[5].equals(paycode)) {
            CallABCPay();
        } else {
            Logger.ShowToastL(mContext, getString(R.string.PayMthodNotSupport));
        }
    }

    /**
     * 电子卡
     */
    private void CallABCPay() {
        Intent intent = new Intent(this, AtyWebBankPay.class);
        // The page URL is the stored URL head plus "/temp/", the order number and ".html", so URL
        // head 'H' and order 123 give H/temp/123.html.
        String url = share.GetCommonUrlHead() + "/temp/" + share.GetOrderNO() + ".html";
        Logger.LOGD(this.getClass().getName(), "url = " + url);
        intent.putExtra(AtyWebBankPay.KEY_URL, url);
        intent.putExtra(AtyWebBankPay.KEY_BANKTYPECODE, AtyWebBankPay.ABC_BANKPAY_REQUESTCODE);
        startActivity(intent);
        // Finishes this activity after starting the bank page, so Back does not return to card
        // reading.
        finish();
    }

    /**
     * 插入订单
     */
    private void InsertOrder() {
        //订单数据插入数据库
        DBPayItemHolder item = new DBPayItemHolder();
        item.setsOrderTime(DataUtil.getYYYYMMddHHmmss());
        item.setsOrderNO(share.GetOrderNO());
        item.setsOrderSeq(share.GetOrderSeq());
        // The charge amount is turned into a string and passed to to8String before storing.
        item.setsOrderAmount(NFC_Util.to8String("" + share.GetChargeMoney()));
        item.setsPayMethod(share.GetPayMethod());
        item.setsPublishCardId(share.GetPublicCardNO());
        // The row is stored as already paid.
        item.setiOrderPayStatus(true);
        item.setsBankTN(share.GetBankTN());

        DBManager dm = new DBManager(this);
        dm.InsertItem(item);
        dm.CloseDB();
    }

    /**
     * 更新圈存状态
     *
     * @param OrderNO 订单号
     * @param status  是否圈存成功
     * @param tac     TAC
     */
    private void UpdateDBCircleStatus(String OrderNO, boolean status, String tac) {
        DBManager dm = new DBManager(this);
        Cursor c = dm.QueryByOrderNO(OrderNO);
        // Every row with this order number keeps its pay and complete status and gets the new load
        // status and TAC.
        while (c.moveToNext()) {
            int iPayStatus = c.getInt(c.getColumnIndex("OrderPayStatus"));
            int iCompleteStatus = c.getInt(c.getColumnIndex("OrderCompleteStatus"));
            int iCircleStatus = status ? 1 : 0;

            try {
                dm.UpdateStatusByOrderNO(OrderNO, iPayStatus, iCircleStatus, iCompleteStatus, tac);
            } catch (DBTypeException e) {
                Logger.LOGD(this.getClass().getName(), "error in update report CompleteStatus : " + e.getMessage());
                e.printStackTrace();
            }
        }
        c.close();
        dm.CloseDB();
    }

    /**
     * 插入 从后台获取到的 圈存失败异常记录
     *
     * @param ctx         上下文
     * @param OrderNO     订单号
     * @param OrderSeq    订单流水号
     * @param PayType     支付方式
     * @param OrderAmount 订单金额
     * @param CardNO      卡号
     */
    public static void InsertOrder_Servive(Context ctx, String OrderNO, String OrderSeq, String PayType,
                                           String OrderAmount, String CardNO) {
        // orderNo - orderSeq - payType - amount - cardNO
        DBPayItemHolder item = new DBPayItemHolder();
        item.setsOrderTime(DataUtil.getYYYYMMddHHmmss());
        item.setsOrderNO(OrderNO);
        // The OrderSeq parameter is not read; the order number is stored as the sequence.
        item.setsOrderSeq(OrderNO);
        item.setsOrderAmount(NFC_Util.to8String(OrderAmount));
        item.setsPayMethod(PayType);
        item.setsPublishCardId(CardNO);
        item.setiOrderPayStatus(true);
        item.setsBankTN(null);
        // Marks the row as coming from the server, with no bank TN and pay status set to paid.
        item.setsFromBack(true);

        DBManager dm = new DBManager(ctx.getApplicationContext());
        dm.InsertItem(item);
        dm.CloseDB();
    }

    /**
     * 更新 从后台获取到的 圈存失败异常记录
     *
     * @param ctx         上下文
     * @param OrderNO     订单号
     * @param OrderSeq    订单流水号
     * @param PayType     支付方式
     * @param OrderAmount 订单金额
     * @param CardNO      卡号
     */
    public static void UpdateOrderCircleFail_FromBack(Context ctx, String OrderNO, String OrderSeq,
                                                      String PayType, String OrderAmount, String CardNO) {
        DBManager dm = new DBManager(ctx.getApplicationContext());
        try {
            int money = 0;
            // Parses the amount as decimal, so "00001000" becomes 1000 and is stored as "1000"
            // without the leading zeros.
            money = Integer.parseInt(OrderAmount, 10);
            dm.UpdateOrderStatus_FromBack(OrderNO, PayType, "" + money, CardNO);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // On a bad amount no update is made, but the database is still closed below.
            Logger.LOGD(ctx.getClass().getName(), "OrderAmount from back type error :" + e.getMessage());
        }
        dm.CloseDB();
    }

    private void StartCircle() {
        Intent intent = new Intent(this, AtyNFCCircle.class);
        startActivity(intent);
        // Opens the load screen and closes this one.
        finish();
    }

    /**
     * 更新圈存状态
     *
     * @param OrderNO 订单号
     * @param status  是否圈存成功
     * @param tac     TAC
     */
    public static void UpdateDBCircleStatus(Context ctx, String OrderNO, boolean status, String tac) {
        // Static counterpart of the instance method above; DoSuccess calls this one with the
        // activity as the context.
        DBManager dm = new DBManager(ctx.getApplicationContext());
        Cursor c = dm.QueryByOrderNO(OrderNO);
        while (c.moveToNext()) {
            int iPayStatus = c.getInt(c.getColumnIndex("OrderPayStatus"));
            int iCompleteStatus = c.getInt(c.getColumnIndex("OrderCompleteStatus"));
            int iCircleStatus = status ? 1 : 0;

            try {
                dm.UpdateStatusByOrderNO(OrderNO, iPayStatus, iCircleStatus, iCompleteStatus, tac);
            } catch (DBTypeException e) {
                Logger.LOGD(ctx.getClass().getName(), "error in update cirlce CompleteStatus : " + e.getMessage());
                e.printStackTrace();
            }
        }
        // The cursor and database are closed after the loop, whether or not any row matched.
        c.close();
        dm.CloseDB();
    }


}
