/*
 * Drives the NFC top-up screen end to end under Robolectric, opening it from main grid item 1
 * before each test. Each test taps a simulated card and checks the fragments, the toasts, the card
 * balance in cents and the orders that NfcServer holds. The helpers chain together: readCard waits
 * for the card info, order picks the first amount and submits it to capture the bank-page Intent,
 * playBankPage replays the page's callback, and the retry helpers list and resubmit paid orders
 * that were never loaded. NfcServer.down, NfcServer.ORDERS and card.errors carry over between
 * tests, so setUp resets them before the screen opens. Background service threads are waited out
 * with NfcTestHost.running and settle, so none of them outlives its test.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.Ser_CompleteReport;
import quataro.ty.com.nfcapp_yichang.model.Ser_NFC_Circle;
import quataro.ty.com.nfcapp_yichang.model.Ser_NFC_Record;
import quataro.ty.com.nfcapp_yichang.views.Frg_CardRecord;
import standin.Host;
import standin.NfcServer;
import standin.Servers;
import standin.SimCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.running;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.settle;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.shown;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.tap;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.waitFor;

/** NFC 充值：读卡、下单、银行页、圈存、上报、圈存失败重试 */
@RunWith(RobolectricTestRunner.class)
public class AtyNFCInitTest {
    /**
     * Captures the four single-quoted arguments of the OnClick call in the bank page's script,
     * with exactly a comma and one space between them. For example, OnClick('a', 'b', '0000', 'd')
     * yields groups a, b, 0000 and d.
     */
    private static final Pattern CALLBACK = Pattern.compile("OnClick\\('([^']*)', '([^']*)', '([^']*)', '([^']*)'\\)");

    /**
     * Handed to NfcTestHost.openFromMain, which calls open() on it to get the AtyMain whose grid
     * launches the screen under test.
     */
    @Rule
    public final MainScreens mains = new MainScreens();

    /**
     * The card that each tap presents. Its errors map makes chosen card commands fail, and one
     * test replaces it with a second card.
     */
    private SimCard card;
    /**
     * Controller of the top-up screen; tap delivers card intents to it through newIntent.
     */
    private ActivityController<AtyNFCInit> screen;

    @Before
    public void setUp() {
        Servers.startAll();
        // These fields are static, so without these resets a previous test's outage or leftover
        // orders would leak into this test.
        NfcServer.down = false;
        NfcServer.ORDERS.clear();
        Host.grantPermissions();
        Host.nfcOn();
        // The default card has publish number SimCard.DEFAULT_PUBLISH_NO and, as the tests assert,
        // a balance of 2500 cents, which the screen shows as 25.0.
        card = SimCard.insertDefault();
        // Grid item 1 must launch AtyNFCInit; openFromMain asserts this and also takes the thread
        // snapshot that running() compares against.
        screen = NfcTestHost.openFromMain(mains, 1, AtyNFCInit.class);
        // Reset after opening, so toasts raised while the screens start cannot satisfy later
        // showedToast checks.
        ShadowToast.reset();
    }

    private View readCard() {
        tap(screen, card);
        // Reading the card runs in a service, so the card-info fragment only becomes resumed after
        // waitFor has advanced time.
        waitFor(() -> null != shown(screen.get(), Frg_CardBaseInfo.class));
        return shown(screen.get(), Frg_CardBaseInfo.class).getView();
    }

    /** 读卡，选 10 元、默认支付方式（农业银行），提交；返回打开银行页的 Intent */
    private Intent order() {
        View info = readCard();
        GridView money = info.findViewById(R.id.gv_money);
        // Position 0 is the first amount cell; the resulting order has amount 1000 cents, i.e. 10
        // yuan.
        money.performItemClick(money.getAdapter().getView(0, null, money), 0, 0);
        info.findViewById(R.id.btn_submit).performClick();
        // Order creation goes through the server, so the bank activity only starts after waitFor.
        // peek leaves the intent queued for the get on the next line.
        waitFor(() -> null != shadowOf(screen.get()).peekNextStartedActivity());
        Intent pay = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AtyWebBankPay.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    /** 这张卡一笔已支付、还没圈存的订单（比如上次圈存时卡被拿开），金额以分计 */
    private static NfcServer.Order waitingPaidOrder(int amount) {
        // Fixed order number with pay type 05, which is the same pay type that order() produces.
        // Marked paid but not loaded, so a card tap lists it for retry.
        NfcServer.Order o = new NfcServer.Order("202405120800000000000000000001", "202405120800000000000000000001",
                SimCard.DEFAULT_PUBLISH_NO, amount, "05");
        o.paid = true;
        NfcServer.ORDERS.put(o.orderNO, o);
        return o;
    }

    /** 贴卡，列出圈存失败的订单，选中第一笔；返回列表所在的 View */
    private View retryListWithFirstSelected() {
        tap(screen, card);
        waitFor(() -> null != shown(screen.get(), Frg_CircleFailReCircle.class));
        View retry = shown(screen.get(), Frg_CircleFailReCircle.class).getView();
        ListView list = retry.findViewById(R.id.list);
        // Every caller seeds exactly one waiting order into the cleared ORDERS map, so position 0
        // is always that order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return retry;
    }

    /** 提交圈存后，圈存结束于失败：列表撤下，请用户重新贴卡，卡里的钱不变 */
    private void submitEndsInRetryNotice(View retry) {
        retry.findViewById(R.id.btn_submit).performClick();
        // Waits for the list fragment to stop being resumed; the retry toast is shown by then, so
        // it is checked directly.
        waitFor(() -> null == shown(screen.get(), Frg_CircleFailReCircle.class));
        assertTrue(ShadowToast.showedToast(screen.get().getString(R.string.CardReadRetry)));
        // 2500 is the default card's starting balance, so no money reached the card.
        assertEquals(2500, card.balance);
    }

    private static NfcServer.Order onlyOrder() {
        List<NfcServer.Order> orders = new ArrayList<>(NfcServer.ORDERS.values());
        // Fails if the submit created no order or several, which also proves that one submit
        // places exactly one order.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** 银行页：从替身取回页面，照页面的脚本回调 CallbackBtn.OnClick；返回回调的结果码 */
    private static String playBankPage(AtyWebBankPay bank) throws Exception {
        WebView web = bank.findViewById(R.id.wv_BankPay);
        String page;
        // Reads the page text from the URL the WebView last loaded, so the script's callback can
        // be found and replayed by hand.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = CALLBACK.matcher(page);
        assertTrue(m.find());
        ((AtyWebBankPay.WebAppInterface) shadowOf(web).getJavascriptInterface("CallbackBtn"))
                .OnClick(m.group(1), m.group(2), m.group(3), m.group(4));
        // The third argument is the result code. The tests get 0000 when the order was marked paid
        // and 0001 when it was not.
        return m.group(3);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cardReadShowsNumberBalanceAndRecords() {
        View info = readCard();
        assertEquals(SimCard.DEFAULT_PUBLISH_NO, text(info, R.id.tv_PublishCardNO));
        // 2500 cents is displayed as 25.0.
        assertEquals("25.0", text(info, R.id.tv_Balance));

        // tv_Record 在代码里设为不可见，用户点不到；这里照代码接好的点击打开记录
        info.findViewById(R.id.tv_Record).performClick();
        // The click posts a fragment transaction; idling the main looper commits it before the
        // lookup by tag.
        ShadowLooper.idleMainLooper();
        Frg_CardRecord records = (Frg_CardRecord) screen.get().getSupportFragmentManager()
                .findFragmentByTag(Frg_CardRecord.class.getName());
        ListView list = records.getView().findViewById(R.id.lv_CardRecord);
        // The default card holds five records: position 0 is the latest consumption, and position
        // 4 is a recharge of 50 yuan.
        assertEquals(5, list.getAdapter().getCount());
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("-1.4元", text(latest, R.id.tv_Money));
        assertEquals("2024-05-12 07:58:41", text(latest, R.id.tv_Time));
        View recharge = list.getAdapter().getView(4, null, list);
        assertEquals("+50.0元", text(recharge, R.id.tv_Money));
        // 充值那一行滚出去后复用来显示消费记录: 不再带着充值的标志
        list.getAdapter().getView(0, recharge, list);
        assertNull(recharge.findViewById(R.id.img_Img).getBackground());
        // 读卡的工作线程做完就结束
        waitFor(() -> !running(Ser_NFC_Record.class));
        // 记录开着时界面重建（比如转屏）
        screen.recreate();
    }

    @Test
    public void unpaidOrderLoadsNothing() throws Exception {
        Intent pay = order();
        NfcServer.Order o = onlyOrder();
        // The first amount cell gives 1000 cents. The pay type and the card number come from the
        // default selection and from the card that was read.
        assertEquals(1000, o.amount);
        assertEquals("05", o.payType);
        assertEquals(SimCard.DEFAULT_PUBLISH_NO, o.cardNO);

        AtyWebBankPay bank = Robolectric.buildActivity(AtyWebBankPay.class, pay).setup().get();
        // The bank page URL is built from the server host and the order number.
        assertEquals("http://" + Servers.HOST + ":19287/NetServer_NFC/temp/" + o.orderNO + ".html",
                shadowOf((WebView) bank.findViewById(R.id.wv_BankPay)).getLastLoadedUrl());
        // The order was never marked paid, so the page reports 0001. The bank activity then
        // neither opens the load screen nor closes.
        assertEquals("0001", playBankPage(bank));
        assertNull(shadowOf(bank).getNextStartedActivity());
        assertFalse(bank.isFinishing());
        assertFalse(o.issued);
        assertEquals(2500, card.balance);
    }

    @Test
    public void paidOrderLoadsCardAndIsReported() throws Exception {
        Intent pay = order();
        NfcServer.Order o = onlyOrder();
        // Marked paid on the server before the bank page is fetched, so the page reports 0000.
        o.paid = true;

        AtyWebBankPay bank = Robolectric.buildActivity(AtyWebBankPay.class, pay).setup().get();
        assertEquals("0000", playBankPage(bank));
        Intent load = shadowOf(bank).getNextStartedActivity();
        assertEquals(AtyNFCCircle.class.getName(), load.getComponent().getClassName());
        assertTrue(bank.isFinishing());

        // The Intent the bank activity started opens the load screen; a second tap there performs
        // the load.
        ActivityController<AtyNFCCircle> circle = Robolectric.buildActivity(AtyNFCCircle.class, load).setup();
        tap(circle, card);
        waitFor(() -> null != shown(circle.get(), Frg_CompleteInfo.class));
        // 2500 + 1000 = 3500 cents after the load.
        assertEquals(3500, card.balance);
        View done = shown(circle.get(), Frg_CompleteInfo.class).getView();
        // The before, charge and after amounts are shown with two decimals: 25.00, 10.00 and
        // 35.00.
        assertEquals("25.00元", text(done, R.id.tv_before));
        assertEquals("10.00元", text(done, R.id.tv_charge));
        assertEquals("35.00元", text(done, R.id.tv_after));
        // The server's loaded flag can lag behind the displayed result, so it gets its own wait.
        waitFor(() -> o.loaded);
        // Returns only after the record, load and report service threads have all ended, so none
        // of them keeps running into the next test.
        waitFor(() -> !running(Ser_NFC_Record.class) && !running(Ser_NFC_Circle.class)
                && !running(Ser_CompleteReport.class));
    }

    @Test
    public void loadWithCardRefusingInitAsksToTapAgain() throws Exception {
        Intent pay = order();
        NfcServer.Order o = onlyOrder();
        o.paid = true;
        AtyWebBankPay bank = Robolectric.buildActivity(AtyWebBankPay.class, pay).setup().get();
        playBankPage(bank);
        ActivityController<AtyNFCCircle> circle = Robolectric.buildActivity(AtyNFCCircle.class,
                shadowOf(bank).getNextStartedActivity()).setup();

        // 卡不应答圈存初始化：只请用户重新贴卡，不拿空的初始化信息向服务器要圈存指令（服务器不认，会报网络错误）
        card.errors.put(SimCard.INIT_LOAD, "6985");
        tap(circle, card);
        waitFor(() -> ShadowToast.showedToast(circle.get().getString(R.string.WriteCardRetry)));
        // settle lets the load service's thread finish and drains its last messages, so a late
        // network-error toast would be caught by the next check.
        settle(Ser_NFC_Circle.class);
        assertFalse(ShadowToast.showedToast(circle.get().getString(R.string.network_error)));
        // The server never issued a load command, and the card keeps its 2500 cents.
        assertFalse(o.issued);
        assertEquals(2500, card.balance);
    }

    @Test
    public void keysInBankPageGoBackThroughItsPagesBeforeLeaving() {
        AtyWebBankPay bank = Robolectric.buildActivity(AtyWebBankPay.class, order()).setup().get();
        WebView web = bank.findViewById(R.id.wv_BankPay);
        // 用户在银行页里点到了下一页
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://" + Servers.HOST + ":19287/NetServer_NFC/temp/next.html");
        // A key other than back must leave the bank page open.
        press(bank, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(bank.isFinishing());
        press(bank, KeyEvent.KEYCODE_BACK);
        // The first back press steps the WebView back a single page and keeps the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(bank.isFinishing());
        press(bank, KeyEvent.KEYCODE_BACK);
        // With no history left, the second back press finishes the activity.
        assertTrue(bank.isFinishing());
    }

    private static void press(AtyWebBankPay bank, int key) {
        // Sends a full down/up pair, so the key reaches handlers that act on either half of the
        // press.
        bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void waitingPaidOrderIsListedAndRetried() {
        // 2000 cents, i.e. 20 yuan, paid but still waiting to be loaded onto this card.
        NfcServer.Order o = waitingPaidOrder(2000);

        tap(screen, card);
        waitFor(() -> null != shown(screen.get(), Frg_CircleFailReCircle.class));
        View retry = shown(screen.get(), Frg_CircleFailReCircle.class).getView();
        ListView list = retry.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单号：" + o.orderNO, text(row, R.id.tv_OrderNO));
        // The amount is shown in yuan with one decimal: 2000 cents gives 20.0.
        assertEquals("金额：20.0元", text(row, R.id.tv_money));

        list.performItemClick(row, 0, 0);
        retry.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> o.loaded);
        // 2500 + 2000 = 4500 cents.
        assertEquals(4500, card.balance);
        // The latest toast asks the user to remove the card, with the amount formatted from the
        // float 20.0.
        assertEquals(screen.get().getString(R.string.MoveCardNotice_CircleIn, 20.0f), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !running(Ser_NFC_Record.class) && !running(Ser_CompleteReport.class));
    }

    @Test
    public void retryOfOrderLoadedElsewhereEnds() {
        NfcServer.Order o = waitingPaidOrder(2000);
        View retry = retryListWithFirstSelected();
        // 列出之后，这笔订单已在别的设备圈存：服务器答 1308
        o.loaded = true;
        submitEndsInRetryNotice(retry);
        // Both the retry prompt and the loaded-elsewhere message are shown.
        assertTrue(ShadowToast.showedToast(screen.get().getString(R.string.AlreadyCirclebyOther)));
    }

    @Test
    public void retryWithoutLoadCommandEnds() {
        waitingPaidOrder(2000);
        View retry = retryListWithFirstSelected();
        // The server goes down after the list is shown, so the request for the load command gets
        // no answer.
        NfcServer.down = true;
        submitEndsInRetryNotice(retry);
        // The network-error toast can arrive after the list is removed, so it is awaited
        // separately.
        waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.network_error)));
    }

    @Test
    public void retryWithCardRefusingInitEnds() {
        NfcServer.Order o = waitingPaidOrder(2000);
        View retry = retryListWithFirstSelected();
        // 卡不应答圈存初始化：不拿空的初始化信息向服务器要圈存指令（服务器不认，会报网络错误）
        card.errors.put(SimCard.INIT_LOAD, "6985");
        submitEndsInRetryNotice(retry);
        // Waits for the record service's thread to end and drains the main looper, so any late
        // network-error toast would be visible here.
        settle(Ser_NFC_Record.class);
        assertFalse(ShadowToast.showedToast(screen.get().getString(R.string.network_error)));
        // No load command was issued for the order.
        assertFalse(o.issued);
    }

    @Test
    public void waitingOrderWithCentsIsRetriedForItsWholeAmount() {
        NfcServer.Order o = waitingPaidOrder(1015);
        View retry = retryListWithFirstSelected();
        ListView list = retry.findViewById(R.id.list);
        // 1015 cents is shown as 10.15, keeping both decimals.
        assertEquals("金额：10.15元", text(list.getAdapter().getView(0, null, list), R.id.tv_money));

        retry.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> o.loaded);
        // 2500 + 1015 = 3515: the cents are loaded as well.
        assertEquals(3515, card.balance);
    }

    @Test
    public void unansweredCheckShowsNextCardNotEarlierRetryList() {
        waitingPaidOrder(2000);
        tap(screen, card);
        waitFor(() -> null != shown(screen.get(), Frg_CircleFailReCircle.class));

        // 服务器不应答：上一张卡的"有圈存失败订单"不能沿用到下一张卡
        NfcServer.down = true;
        // A second card with its own balance and publish number. With the server down, the check
        // for its waiting orders gets no answer.
        card = SimCard.insert("0badcafe", 1000, "4430100087654321");
        View info = readCard();
        // The new card's info screen appears instead of the retry list left over from the previous
        // card.
        assertEquals("4430100087654321", text(info, R.id.tv_PublishCardNO));
        waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.network_error)));
    }

    @Test
    public void submitWithoutAmountAsksForOne() {
        readCard().findViewById(R.id.btn_submit).performClick();
        // With no amount chosen, submit only shows the select-money toast and creates no order.
        assertEquals(screen.get().getString(R.string.select_money), ShadowToast.getTextOfLatestToast());
        assertTrue(NfcServer.ORDERS.isEmpty());
    }

    @Test
    public void cardErrorAsksForAnotherTap() {
        // Reading the balance fails, so no card-info fragment becomes resumed.
        card.errors.put(SimCard.GET_BALANCE, "6a82");
        tap(screen, card);
        // Compares against the latest toast, so the retry prompt must be the last toast shown.
        waitFor(() -> screen.get().getString(R.string.CardReadRetry).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(screen.get(), Frg_CardBaseInfo.class));
    }

    @Test
    public void cardRefusingInitMessagesAsksForAnotherTap() {
        // 卡不应答圈存初始化，或不应答消费初始化：读卡失败，不显示卡信息
        for (String init : new String[]{SimCard.INIT_LOAD, SimCard.INIT_PURCHASE}) {
            // Errors and toasts are reset each round, so the second round cannot pass on the first
            // round's toast.
            card.errors.clear();
            card.errors.put(init, "6985");
            ShadowToast.reset();
            tap(screen, card);
            waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.CardReadRetry)));
            // Lets the record service finish before checking that no card info was shown.
            settle(Ser_NFC_Record.class);
            assertNull(shown(screen.get(), Frg_CardBaseInfo.class));
        }
    }

    @Test
    public void serverNotAnsweringShowsNetworkError() {
        View info = readCard();
        GridView money = info.findViewById(R.id.gv_money);
        money.performItemClick(money.getAdapter().getView(0, null, money), 0, 0);
        // Down only after the card has been read, so reading succeeds and only the order request
        // goes unanswered.
        NfcServer.down = true;
        info.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.showedToast(screen.get().getString(R.string.network_error)));
        // No bank page is opened, and no order exists on the server.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertTrue(NfcServer.ORDERS.isEmpty());
    }
}
