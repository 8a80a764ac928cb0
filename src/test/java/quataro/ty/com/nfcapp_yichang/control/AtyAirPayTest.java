package quataro.ty.com.nfcapp_yichang.control;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quataro.ty.com.nfcapp_yichang.R;
import standin.Host;
import standin.NfcServer;
import standin.Servers;
import standin.SimCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AtyAirPayTest {
    /**
     * The publish number of the default simulated card; the paid-order test expects it to pass the
     * card-number check.
     */
    private static final String CARD = SimCard.DEFAULT_PUBLISH_NO;
    private AtyAirPay aty;

    @Before
    public void setUp() {
        Servers.startAll();
        NfcServer.ORDERS.clear();
        Host.grantPermissions();
        // Built after the servers start and permissions are granted, since the activity is set up
        // against them.
        aty = Robolectric.buildActivity(AtyAirPay.class).setup().get();
    }

    /** 输入卡号，选第 money 个金额（-1 不选），点支付 */
    private void pay(String cardNO, int money) {
        // Reset so that the latest toast afterwards comes from this payment attempt.
        ShadowToast.reset();
        ((EditText) aty.findViewById(R.id.et_PublishCardNO)).setText(cardNO);
        GridView grid = aty.findViewById(R.id.gv_money);
        if (money >= 0) {
            // The item view comes from the grid's own adapter, and both position and id are set to
            // money.
            grid.performItemClick(grid.getAdapter().getView(money, null, grid), money, money);
        }
        aty.findViewById(R.id.btn_submit).performClick();
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 150 calls of Host.run(100), checking the condition before each call and once more
        // at the end.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Host.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** 照银行页面的脚本回调 CallbackBtn.OnClick（页面按订单在服务器上的状态给结果码） */
    private static void playPage(WebView page) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the four quoted arguments of the first OnClick('…', '…', '…', '…') call in the
        // page.
        Matcher m = Pattern.compile("OnClick\\('([^']*)', '([^']*)', '([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(m.find());
        ((AtyWebBankPay.WebAppInterface) shadowOf(page).getJavascriptInterface("CallbackBtn"))
                .OnClick(m.group(1), m.group(2), m.group(3), m.group(4));
    }

    @Test
    public void shortCardNumberOrNoAmountIsRefused() {
        // A valid card with no amount selected is refused before the card-number check.
        pay(CARD, -1);
        assertEquals(aty.getString(R.string.select_money), ShadowToast.getTextOfLatestToast());
        // With an amount chosen, the 15-digit number fails the card-number check.
        pay("443010001234567", 0);
        assertEquals(aty.getString(R.string.AirPay_CardNOError), ShadowToast.getTextOfLatestToast());
        // Gives any background work time to run, then checks that no order was created and no
        // activity was started.
        Host.run(300);
        assertTrue(NfcServer.ORDERS.isEmpty());
        assertNull(shadowOf(aty).getNextStartedActivity());
    }

    @Test
    public void paidOrderIsListedAtTheCardsNextTap() throws Exception {
        pay(CARD, 0);
        // AtyAirPay opens the bank page only after its order request has come back.
        waitFor(() -> null != shadowOf(aty).peekNextStartedActivityForResult());
        ShadowActivity.IntentForResult bank = shadowOf(aty).getNextStartedActivityForResult();

        // 服务器上有这张卡、这个金额的未支付订单；支付页为该订单的页面，airpay 模式
        assertEquals(1, NfcServer.ORDERS.size());
        NfcServer.Order order = NfcServer.ORDERS.values().iterator().next();
        assertEquals(CARD, order.cardNO);
        // 1000 fen, the amount of the first grid item.
        assertEquals(1000, order.amount);
        assertEquals(AtyWebBankPay.ABC_BANKPAY_REQUESTCODE, bank.requestCode);
        assertEquals(AtyWebBankPay.class.getName(), bank.intent.getComponent().getClassName());
        assertTrue(bank.intent.getBooleanExtra(AtyWebBankPay.KEY_WITHOUTNFC_REQUEST, false));
        String url = "http://" + Servers.HOST + ":" + NfcServer.PORT + NfcServer.PATH + "temp/" + order.orderNO + ".html";
        assertEquals(url, bank.intent.getStringExtra(AtyWebBankPay.KEY_URL));

        AtyWebBankPay web = Robolectric.buildActivity(AtyWebBankPay.class, bank.intent).setup().get();
        WebView page = web.findViewById(R.id.wv_BankPay);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // 未支付：页面回调失败码，不返回结果
        playPage(page);
        // The unpaid order makes the page send a failure code, so the page stays open.
        assertFalse(web.isFinishing());
        order.paid = true;
        playPage(page);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        ShadowToast.reset();
        // Hands the bank activity's OK result back to AtyAirPay, as the framework would.
        shadowOf(aty).receiveResult(bank.intent, Activity.RESULT_OK, null);
        assertEquals(aty.getString(R.string.AirPay_Success), ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());

        // 下次在 NFC充值 刷这张卡：圈存失败记录里有这笔订单
        Application app = aty.getApplication();
        // NFC is turned on only here, so the earlier payment steps ran without it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // A card with balance 2500 and the same publish number as the paid order.
        SimCard card = SimCard.insert(SimCard.DEFAULT_UID, 2500, CARD);
        ActivityController<AtyNFCInit> nfc = Robolectric.buildActivity(AtyNFCInit.class).setup();
        nfc.newIntent(card.tapIntent());
        // Waits until the failed-circle list fragment is both present and resumed.
        waitFor(() -> null != failList(nfc.get()));
        ListView list = failList(nfc.get()).getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The single row is the order paid through the bank page.
        assertEquals(order.orderNO, ((Map<?, ?>) list.getAdapter().getItem(0)).get("orderNO"));
    }

    private static Fragment failList(AtyNFCInit nfc) {
        Fragment f = nfc.getSupportFragmentManager().findFragmentByTag(Frg_CircleFailReCircle.class.getName());
        // A fragment that has been added but is not yet resumed counts as absent, so waitFor keeps
        // waiting until it is shown.
        return null != f && f.isResumed() ? f : null;
    }
}
