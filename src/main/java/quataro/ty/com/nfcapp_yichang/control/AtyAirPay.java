/*
 * Recharges a card without reading it. Submit checks a typed 16-hex-digit card number, a
 * grid-chosen amount and a pay method, then writes them into the shared SharePreferenceData. It
 * then shows DialogFrg_Wait, and this activity's OnSend implementation reads those values back to
 * request an order. On a "1200" reply, OnSend saves the terminal code, bank TN and URL head, and
 * CallPay opens the bank web page for a result. A RESULT_OK return toasts success and closes the
 * screen. Submit has to store its values before the dialog triggers OnSend, because OnSend only
 * reads from share.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashMap;

import quataro.ty.com.nfcapp_yichang.NFCApp;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.CallActivityFactory;
import quataro.ty.com.nfcapp_yichang.model.MoneySelectGridItemAdapter;
import quataro.ty.com.nfcapp_yichang.model.PayType_SpinnerAdapter;
import quataro.ty.com.nfcapp_yichang.model.SharePreferenceData;
import quataro.ty.com.nfcapp_yichang.model.net.Protocol;
import quataro.ty.com.nfcapp_yichang.model.net.ProtocolHandler;
import quataro.ty.com.nfcapp_yichang.utils.Logger;
import quataro.ty.com.nfcapp_yichang.utils.NFC_Util;

/**
 * 支付宝充值(空中充值): 不读卡, 输入发行卡号、金额、支付方式后支付;
 * 支付成功的订单在下次刷卡(NFC充值)时从圈存失败记录中圈存
 */
public class AtyAirPay extends AppCompatActivity implements DialogFrg_Wait.OnSendBackRequest {
    /**
     * Length of the placeholder public info; 90 is hex "5a", which is later sent as pubLen.
     */
    private static final int PUBLICINFO_LEN = 90;

    private SharePreferenceData share = null;
    private EditText et_PublishCardNO = null;
    private Spinner spinner_PayMethod = null;
    /**
     * 选中的充值金额(分), 0 为未选择
     */
    private int iChargeMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_airpay);
        // The data store comes from the application object, so OnSend reads what Submit wrote
        // through the same instance.
        share = ((NFCApp) getApplicationContext()).getSharedata();
        InitToolbar();
        et_PublishCardNO = (EditText) findViewById(R.id.et_PublishCardNO);
        InitMoney();
        spinner_PayMethod = (Spinner) findViewById(R.id.spinner_PayMethod);
        spinner_PayMethod.setAdapter(new PayType_SpinnerAdapter(this,
                Arrays.asList(getResources().getStringArray(R.array.PayType))));
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit();
            }
        });
    }

    private void InitToolbar() {
        String[] sFunction = getResources().getStringArray(R.array.Funcationgrid_title_Standard);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(sFunction[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void InitMoney() {
        // Parallel to the Key_money_select labels: the clicked position indexes both arrays, so
        // they must share length and order.
        final int[] MoneyTypeInt = getResources().getIntArray(R.array.Value_money_select);
        GridView gv_money = (GridView) findViewById(R.id.gv_money);
        gv_money.setAdapter(new MoneySelectGridItemAdapter(
                Arrays.asList(getResources().getStringArray(R.array.Key_money_select))));
        gv_money.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                ((MoneySelectGridItemAdapter) parent.getAdapter()).notifyDataSetChanged();
                // Overwrites any earlier choice; only the last clicked amount is submitted.
                iChargeMoney = MoneyTypeInt[position];
            }
        });
    }

    private void Submit() {
        String sCardNO = et_PublishCardNO.getText().toString().trim();
        // The spinner shows PayType labels, but the lookup uses PayType_Standard, so a label
        // missing there yields null and is rejected below.
        String sPayType = GetPayTypeCode((String) spinner_PayMethod.getSelectedItem());
        // Requires exactly 16 hex digits after trimming; embedded spaces or 15 digits fail.
        if (!sCardNO.matches("[0-9a-fA-F]{16}")) {
            Logger.ShowToastL(this, getString(R.string.AirPay_CardNOError));
            return;
        }
        if (0 == iChargeMoney) {
            Logger.ShowToastL(this, getString(R.string.select_money));
            return;
        }
        // The code "00" is treated as no pay method chosen.
        if ((null == sPayType) || ("00".equals(sPayType))) {
            Logger.ShowToastL(this, getString(R.string.NOPayMethodSelectAlert));
            return;
        }
        // 未读卡: 公共信息取默认值(全F), 第24~40位为输入的发行卡号, 支付成功后订单记在该卡号下
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < PUBLICINFO_LEN; i++) {
            info.append('F');
        }
        // Sixteen characters replace sixteen, so the string stays 90 long; the regex check above
        // guarantees that count.
        share.SavePublicInfo(info.replace(24, 40, sCardNO).toString());
        share.SaveChargeMoney(iChargeMoney);
        share.SavePayMethod(sPayType);

        // The Intent carries ACTION_AIRPAY; OnSend below is this activity's
        // DialogFrg_Wait.OnSendBackRequest callback.
        DialogFrg_Wait wait = DialogFrg_Wait.getInstance(getString(R.string.Communicating),
                new Intent(CallActivityFactory.ACTION_AIRPAY));
        wait.show(getSupportFragmentManager(), DialogFrg_Wait.class.getName());
    }

    //获取要上送的支付方式对应编号
    private String GetPayTypeCode(String type) {
        String[] sPayCode = getResources().getStringArray(R.array.RequestPayTypeCode);
        int i = Arrays.asList(getResources().getStringArray(R.array.PayType_Standard)).indexOf(type);
        // The spinner label's index in PayType_Standard selects the same index in
        // RequestPayTypeCode; for example, a label at index 4 returns code [4].
        return i < 0 ? null : sPayCode[i];
    }

    /**
     * 在 DialogFrg_Wait 的线程中请求订单; 未读卡, 不上送物理卡号、余额和卡片初始化信息
     */
    @Override
    public String OnSend(Intent intent) {
        String publicdata = share.GetPublicInfo();
        // 90 gives "5a"; a length below 16, such as 10, gives "a" and is padded to "0a" below.
        String len = Integer.toHexString(publicdata.length());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cardNO", share.GetPublicCardNO());
        map.put("imei", NFC_Util.GetIMEI(this));
        // Both orderNO and orderSeq come from GetOrderNO and are saved separately, for use in the
        // bank page URL and later steps.
        map.put("orderNO", NFC_Util.GetOrderNO(this));
        map.put("orderSeq", NFC_Util.GetOrderNO(this));
        map.put("orderAmount", NFC_Util.to8String("" + share.GetChargeMoney()));
        map.put("pubLen", len.length() < 2 ? "0" + len : len);
        map.put("publicdata", publicdata);
        map.put("payType", share.GetPayMethod());
        share.SaveOrderNO(map.get("orderNO"));
        share.SaveOrderSeq(map.get("orderSeq"));

        String ack = Protocol.RequestPay(getBaseContext(), map, new ProtocolHandler(this));
        // On "1200", characters 4–15 are the terminal code, everything after the status is the
        // bank TN, and the text from index 16 with "/ResponseUrl" removed is the URL head; this
        // needs a reply of at least 16 characters.
        if (null != ack && ack.startsWith("1200")) {
            // 终端号 + URL头, 同 AtyNFCInit.OnSend
            share.SaveTerminalCode(ack.substring(4, 16));
            share.SaveBankTN(ack.substring(4));
            share.SaveCommonUrlHead(ack.substring(16).replace("/ResponseUrl", ""));
            // CallPay starts an activity, so it is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallPay(share.GetPayMethod());
                }
            });
        } else if (null != ack && ack.startsWith("1211")) {
            // 后台存在该卡圈存失败的订单, 刷卡时处理
            Logger.ShowToastL(this, getString(R.string.HaveFailCircleRecord) + getString(R.string.ReReadCard));
        }
        // The reply is returned unchanged, including null, for the dialog to handle.
        return ack;
    }

    /**
     * 同 AtyNFCInit.CallPay: 只有 RequestPayTypeCode[4]/[5] 进入银行支付页面 (airpay 模式, 返回结果)
     */
    private void CallPay(String paycode) {
        String[] sPay = getResources().getStringArray(R.array.RequestPayTypeCode);
        // Only the codes at indices 4 and 5 of RequestPayTypeCode lead to the bank page; any other
        // code just shows a toast.
        if (sPay[4].equals(paycode) || sPay[5].equals(paycode)) {
            Intent intent = new Intent(this, AtyWebBankPay.class);
            // Page address: saved URL head + "/temp/" + saved order number + ".html".
            intent.putExtra(AtyWebBankPay.KEY_URL, share.GetCommonUrlHead() + "/temp/" + share.GetOrderNO() + ".html");
            intent.putExtra(AtyWebBankPay.KEY_BANKTYPECODE, AtyWebBankPay.ABC_BANKPAY_REQUESTCODE);
            intent.putExtra(AtyWebBankPay.KEY_WITHOUTNFC_REQUEST, true);
            startActivityForResult(intent, AtyWebBankPay.ABC_BANKPAY_REQUESTCODE);
        } else {
            Logger.ShowToastL(this, getString(R.string.PayMthodNotSupport));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a non-OK result, leaves the screen open so the user can
        // retry.
        if (AtyWebBankPay.ABC_BANKPAY_REQUESTCODE == requestCode && RESULT_OK == resultCode) {
            // 已支付的订单在下次刷卡时圈存 (NFC充值的圈存失败记录)
            Logger.ShowToastL(this, getString(R.string.AirPay_Success));
            finish();
        }
    }
}
