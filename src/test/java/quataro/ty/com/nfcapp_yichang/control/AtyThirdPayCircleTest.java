/*
 * Drives the third-party payment load screen, opened from main grid item 3. A card tap lists that
 * card's paid orders from NfcServer.THIRD_ORDERS, and choosing one and submitting loads it onto
 * the card, after which the server marks the order loaded. paidThirdOrder seeds the orders and
 * listed taps the card and waits for the list fragment. The tests check the list rows, the balance
 * in cents, the toasts and the order flags. setUp clears THIRD_ORDERS and the outage flag because
 * both persist between tests.
 */
package quataro.ty.com.nfcapp_yichang.control;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import quataro.ty.com.nfcapp_yichang.MainScreens;
import quataro.ty.com.nfcapp_yichang.R;
import quataro.ty.com.nfcapp_yichang.model.Ser_ThirdPayCircle;
import standin.Host;
import standin.NfcServer;
import standin.Servers;
import standin.SimCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.settle;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.shown;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.tap;
import static quataro.ty.com.nfcapp_yichang.control.NfcTestHost.waitFor;

/** 第三方支付充值：读卡、列出该卡在应用外已支付的订单、圈存所选订单并上报 */
@RunWith(RobolectricTestRunner.class)
public class AtyThirdPayCircleTest {
    @Rule
    public final MainScreens mains = new MainScreens();
    /**
     * The card tapped in each test; its errors map makes chosen card commands fail.
     */
    private SimCard card;
    private ActivityController<AtyThirdPayCircle> screen;

    @Before
    public void setUp() {
        Servers.startAll();
        NfcServer.down = false;
        NfcServer.THIRD_ORDERS.clear();
        Host.grantPermissions();
        Host.nfcOn();
        card = SimCard.insertDefault();
        // Grid item 3 must open AtyThirdPayCircle, which openFromMain asserts.
        screen = NfcTestHost.openFromMain(mains, 3, AtyThirdPayCircle.class);
        ShadowToast.reset();
    }

    /** 第三方平台上一笔已支付的订单 */
    private static NfcServer.Order paidThirdOrder(String orderNO, String cardNO, int amount, String bankCardNO) {
        // Takes the order number, the card number, the amount in cents and the bank card number;
        // it is stored under the order number.
        NfcServer.Order o = new NfcServer.Order(orderNO, cardNO, amount, bankCardNO);
        o.paid = true;
        NfcServer.THIRD_ORDERS.put(orderNO, o);
        return o;
    }

    /**
     * Taps the card and returns the list fragment's view. waitFor fails the test if the card gets
     * no list.
     */
    private View listed() {
        tap(screen, card);
        waitFor(() -> null != shown(screen.get(), Frg_ThirdPayInfo.class));
        return shown(screen.get(), Frg_ThirdPayInfo.class).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cardWithoutThirdPartyOrderIsTold() {
        tap(screen, card);
        // With no order for this card, only a toast appears and no list fragment is resumed.
        waitFor(() -> screen.get().getString(R.string.HaveNOThirdPay).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(screen.get(), Frg_ThirdPayInfo.class));
    }

    @Test
    public void orderForThisCardIsListedLoadedAndReported() {
        // An order for another card must be filtered out: only one row is listed, and that other
        // order is never issued.
        NfcServer.Order other = paidThirdOrder("T0002", "4430100099999999", 3000, "6228480000000002");
        NfcServer.Order o = paidThirdOrder("T0001", SimCard.DEFAULT_PUBLISH_NO, 1500, "6228480000000001");

        View info = listed();
        ListView list = info.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单号：T0001", text(row, R.id.tv_OrderNO));
        // 1500 cents is shown as 15.0 yuan.
        assertEquals("金额：15.0元", text(row, R.id.tv_money));
        assertEquals("银行卡号：6228480000000001", text(row, R.id.tv_BankID));

        list.performItemClick(row, 0, 0);
        info.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> null != shown(screen.get(), Frg_CompleteInfo.class));
        // 2500 + 1500 = 4000 cents, shown as 40.00元 on the result page.
        assertEquals(4000, card.balance);
        assertEquals("40.00元", text(shown(screen.get(), Frg_CompleteInfo.class).getView(), R.id.tv_after));
        waitFor(() -> o.loaded);
        assertFalse(other.issued);
    }

    @Test
    public void cardRefusingLoadInitEndsTheLoad() {
        NfcServer.Order o = paidThirdOrder("T0001", SimCard.DEFAULT_PUBLISH_NO, 1500, "6228480000000001");
        View info = listed();
        ListView list = info.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // 卡不应答圈存初始化：请用户重新贴卡，不拿空的初始化信息向服务器要圈存指令（服务器不认，会报网络错误）
        card.errors.put(SimCard.INIT_LOAD, "6985");
        info.findViewById(R.id.btn_submit).performClick();
        // The list fragment leaves the screen once the failed load ends.
        waitFor(() -> null == shown(screen.get(), Frg_ThirdPayInfo.class));
        // Lets the load service's thread finish and drains its messages, so a late network-error
        // toast would be caught below.
        settle(Ser_ThirdPayCircle.class);
        assertTrue(ShadowToast.showedToast(screen.get().getString(R.string.CardReadRetry)));
        assertFalse(ShadowToast.showedToast(screen.get().getString(R.string.network_error)));
        // No load command was issued, and the card keeps its 2500 cents.
        assertFalse(o.issued);
        assertEquals(2500, card.balance);
    }

    @Test
    public void orderWithCentsLoadsItsWholeAmount() {
        NfcServer.Order o = paidThirdOrder("T0003", SimCard.DEFAULT_PUBLISH_NO, 1015, "6228480000000003");
        View info = listed();
        ListView list = info.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // 1015 cents is shown as 10.15, keeping both decimals.
        assertEquals("金额：10.15元", text(row, R.id.tv_money));

        list.performItemClick(row, 0, 0);
        info.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> o.loaded);
        // 2500 + 1015 = 3515 cents.
        assertEquals(3515, card.balance);
    }

    @Test
    public void submitWithoutChoiceAsksForOne() {
        paidThirdOrder("T0001", SimCard.DEFAULT_PUBLISH_NO, 1500, "6228480000000001");
        // Submitting with no row chosen only shows a toast, and the balance stays at 2500.
        listed().findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.get().getString(R.string.SelectThirdPayFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(2500, card.balance);
    }
}
