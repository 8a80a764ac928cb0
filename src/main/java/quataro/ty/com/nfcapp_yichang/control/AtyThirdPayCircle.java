/*
 * Runs the NFC screen that loads third-party paid orders onto a card. A ripple fragment waits for
 * a card, and the base class's NFC handler reports back through mCallBack. When the handler calls
 * DoPause, the pending orders from the shared preference store are written to the third-party
 * order table. They are then shown in an order fragment that carries the service's Messenger.
 * Success or failure then sets the order's circle status in that table, swaps fragments and clears
 * the shared data, and success also shows before and after balances and starts Ser_CompleteReport.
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

import java.util.List;
import java.util.Map;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.NFCHandler;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.Ser_NFCBase;
import quataro.ty.com.nfcapp_yichang.model.Ser_CompleteReport;
import quataro.ty.com.nfcapp_yichang.model.ServiceFactory;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.db.DBManagerThird;
import quataro.ty.com.nfcapp_yichang.model.db.DBThirdItemHolder;
import quataro.ty.com.nfcapp_yichang.model.db.DBTypeException;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.views.AtyNFCBase;
import quataro.ty.com.nfcapp_yichang.views.Frg_NFCRipple;

public class AtyThirdPayCircle extends AtyNFCBase {

    /**
     * Waiting-for-card fragment; created in AddTrans and reused by ReShowTrans and RemoveTrans,
     * which put the same instance back into or take it out of frame_trans.
     */
    private Frg_NFCRipple ripple = null;
    private Context mContext = null;
    private SharePreferenceData share = null;
    /**
     * Set only in ShowThirdPayInfo, so until an order list has been shown RemoveThirdPayInfo just
     * logs and does nothing.
     */
    private Frg_ThirdPayInfo frg_ThirdPayInfo = null;

    /**
     * Handed to InitAty in onCreate; the NFC handler calls DoPause when orders should be shown,
     * then DoSuccess or DoFail with the outcome.
     */
    NFCHandler.Handler2Activity mCallBack = new NFCHandler.Handler2Activity() {

        @Override
        public void DoSuccess() {
            //  更新数据库信息
            UpdateDBCircleStatus(share.GetOrderNO(), true, share.GetCardTac());
            // 提示 移卡提示
            Logger.ShowToastL(mContext, getString(R.string.MoveCardNotice));
            // 移除 订单信息
            RemoveThirdPayInfo();

            ShowAfterCircleInfo();
            //  清除数据
            share.ClearData();

            // The report service is started only on success, after this order's row has been
            // marked with circle status 1.
            Intent intent = new Intent(mContext, Ser_CompleteReport.class);
            startService(intent);
        }

        // Unlike success, a null TAC is stored and the ripple is put back so the user can present
        // the card again.
        @Override
        public void DoFail() {
            // 移除 订单信息
            RemoveThirdPayInfo();
            //  显示 trans
            ReShowTrans();
            // 更新 圈存失败 信息 到数据库
            UpdateDBCircleStatus(share.GetOrderNO(), false, null);
            // 提示 重新读卡
            Logger.ShowToastL(mContext, mContext.getString(R.string.CardReadRetry));
            //  清除数据
            share.ClearData();
        }

        @Override
        public void DoPause(Messenger str2MainMessenger) {
            // The Messenger comes from the NFC service and is passed on to the order fragment so
            // it can talk back to that service.
            SwtichFrg(str2MainMessenger);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_third_pay_circle);
        // Binds this screen to the third-party circle NFC action and routes handler results to
        // mCallBack.
        InitAty(ServiceFactory.ACTION_NFC_THIRDPAY_CIRCLE, mCallBack);

        mContext = this;

        // Application-wide store; every callback and SwtichFrg read orders, balances and the order
        // number from it.
        share = ((NFCApp) getApplicationContext()).getSharedata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so the big-card flag holds even if another screen changed it
        // meanwhile.
        share.SetIsBigCard(true);
    }

    @Override
    protected void FindView() {
        super.FindView();
    }

    @Override
    protected void InitView() {
        super.InitView();

        // Called from the base InitView, so the ripple is in place as soon as the views are set
        // up.
        AddTrans();

        InitToolbar();
    }

    private void InitToolbar() {
        String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title is the fourth entry of the function grid titles, so that array needs at least four
        // items.
        getSupportActionBar().setTitle(sFunction[3]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still lets the base class see the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void SwtichFrg(Messenger str2MainMessenger) {
        List<Map<String, String>> mThirdOrderList = share.GetThirdPayMsg();

        // An empty list shows the no-order notice and leaves the ripple showing; otherwise the
        // ripple is removed, orders are stored, then listed.
        if (mThirdOrderList.isEmpty()) {
            Logger.ShowToastL(mContext, getString(R.string.HaveNOThirdPay));

            RemoveThirdPayInfo();
            ReShowTrans();
        } else {
            RemoveTrans();
            // 把数据 插入到数据库
            InsertThirdPayOrder(mThirdOrderList);
            // 显示订单
            ShowThirdPayInfo(str2MainMessenger);
        }
    }

    //把数据 插入到数据库
    // key order_date  orderNO    orderSeq  orderAmount bank_cardNO  publishCardNO
    private void InsertThirdPayOrder(List<Map<String, String>> mThirdOrderList) {
        // Keys read per map: order_date, orderNO, orderSeq, orderAmount, publishCardNO and
        // bank_cardNO.
        if (mThirdOrderList == null || mThirdOrderList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mThirdOrderList.size(); i++) {
            Map<String, String> map = mThirdOrderList.get(i);
            InsertThirdPayItem(map);
        }
    }

    /**
     * Each order opens and closes its own DBManagerThird; a key missing from the map gives a null
     * field because Map.get returns null.
     */
    private void InsertThirdPayItem(Map<String, String> map) {
        DBThirdItemHolder item = new DBThirdItemHolder();
        //  时间
        item.setOrder_Time(map.get("order_date"));
        //  orderNO
        item.setOrder_NO(map.get("orderNO"));
        // orderSeq
        item.setOrder_Seq(map.get("orderSeq"));
        //  orderAmount
        item.setOrder_Amount(map.get("orderAmount"));
        //  publishCardno
        item.setPublish_CardNO(map.get("publishCardNO"));
        //  bankNo
        item.setBankCardID(map.get("bank_cardNO"));

        DBManagerThird dm = new DBManagerThird(this);
        dm.InsertItem(item);
        dm.CloseDB();
    }

    private void AddTrans() {
        if (ripple != null)
            System.out.println("=====> ripple isRemoving " + ripple.isRemoving() + "_" + ripple.isHidden() + "_" + ripple.isVisible() + "_" + ripple.isDetached() + "_" + ripple.isResumed() + "_" + ripple.isAdded() + "_" + ripple.isInLayout() + "_" + ripple.isMenuVisible() + "_" + (ripple == null));
        // A new ripple is made when none exists or the current one is visible; an existing ripple
        // that is not visible is kept as it is.
        if (ripple == null || ripple.isVisible()) { //ripple==null 或者可以看得见ripple
            ripple = new Frg_NFCRipple();
            ReShowTrans();
        }
    }

    private void ReShowTrans() {
        if (ripple != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace rather than add, so repeated calls never stack two ripples in frame_trans.
            transaction.replace(R.id.frame_trans, ripple, Frg_NFCRipple.class.getName());
            transaction.commitAllowingStateLoss();
        }

    }

    //直接移除
    private void RemoveTrans() {
        if (ripple == null) {
            System.out.println("ripple is null");
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(ripple);
            transaction.commitAllowingStateLoss();
        }
    }

    private void ShowThirdPayInfo(Messenger str2MainMessenger) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        frg_ThirdPayInfo = new Frg_ThirdPayInfo();
        Bundle data = new Bundle();
        // The service Messenger travels in the fragment arguments under the base service's input
        // key.
        data.putParcelable(Ser_NFCBase.KEY_INPUT_MESSENGER, str2MainMessenger);
        frg_ThirdPayInfo.setArguments(data);
        transaction.replace(R.id.frame_CardInfo, frg_ThirdPayInfo, Frg_ThirdPayInfo.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void RemoveThirdPayInfo() {
        if (frg_ThirdPayInfo == null) {
            System.out.println("frg_ThirdPayInfo is null");
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(frg_ThirdPayInfo);
            transaction.commitAllowingStateLoss();
        }
    }

    //   显示 圈存后 信息
    private void ShowAfterCircleInfo() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Frg_CompleteInfo LoadInfo = new Frg_CompleteInfo();
        Bundle data = new Bundle();
        data.putInt(Frg_CompleteInfo.BEFORE_BALANCE, share.GetCardBalance());
        data.putInt(Frg_CompleteInfo.CHARGE_MONEY, share.GetChargeMoney());
        // After balance is the sum of the two stored values, e.g. balance 1000 and charge 500 show
        // 1500 in the same units.
        data.putInt(Frg_CompleteInfo.AFTER_BALANCE, share.GetCardBalance() + share.GetChargeMoney());
        LoadInfo.setArguments(data);
        transaction.replace(R.id.frame_CardInfo, LoadInfo, Frg_CompleteInfo.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void UpdateDBCircleStatus(String OrderNO, boolean status, String tac) {
        DBManagerThird dm = new DBManagerThird(this);
        Cursor c = dm.QueryByOrderNO(OrderNO);

        // 每个OrderNO 应该只有一条记录
        while (c.moveToNext()) {
            int iCompleteStatus = c.getInt(c.getColumnIndex("OrderCompleteStatus"));
            int iCircleStatus = 0;
            if (status) iCircleStatus = 1;

            try {
                dm.UpdateStatusByOrderNO(OrderNO, iCircleStatus, iCompleteStatus, tac);
            } catch (DBTypeException e) {
                // A type error is logged and the loop goes on with the next row.
                Logger.LOGD(getClass().getName(), "error in update report CompleteStatus : " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Cursor is closed before the database it came from.
        c.close();
        dm.CloseDB();
    }
}
