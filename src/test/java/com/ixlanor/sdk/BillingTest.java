/*
 * Runs SdkLogic's Google Play purchase paths against the in-memory BillingClient: a cancelled
 * flow, a paid flow with and without an order id, error codes shifted, and the product-id lookup.
 * The @Before hook starts the SDK and drains the main looper, so the client's connection callback
 * has run before any pay. pay() and query() set the G F callback, call SdkLogic and return what
 * the game received.
 */
package com.ixlanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.ixlanor.base.AndroidApi;
import com.ixlanor.base.GameTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingTest extends GameTest {
    private static final String COINS = "com.ixlanor.idnslot.coins05";

    @Before
    public void initSdk() {
        SdkLogic.initSdk();
        idle();
    }

    private List<String> pay(String orderId) {
        AndroidApi.SetCallBack("G", "F");
        SdkLogic.sdkPay("5", "6", orderId, COINS);
        return game();
    }

    private List<String> query() {
        AndroidApi.SetCallBack("G", "F");
        SdkLogic.sdkQuery();
        return game();
    }

    @Test
    public void unpaidFlowReportsCancel() {
        // Without payNextFlow the client answers USER_CANCELED, which reaches the game as code 5,
        // and no order is left unfinished.
        assertEquals(Collections.singletonList("sdkpayrt|5|Purchase failed|0"), pay("order7"));
        assertEquals("0", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));
    }

    @Test
    public void paidPurchaseIsReportedQueriedAndConsumed() {
        BillingClient.payNextFlow();
        List<String> paid = pay("order7");
        assertEquals(1, paid.size());
        // After the tag come the result 0, the order id, the purchase JSON, a field checked only
        // as part of later whole lines, the Play order id starting with GPA., and a flag that is 0
        // for the fresh purchase.
        String[] fields = paid.get(0).split("\\|");
        assertEquals(Arrays.asList("sdkpayrt", "0", "order7"), Arrays.asList(fields).subList(0, 3));
        assertTrue(fields[3].contains("\"productId\":\"" + COINS + "\""));
        assertTrue(fields[5].startsWith("GPA."));
        assertEquals("0", fields[6]);
        assertEquals("1", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));

        // owned and not consumed: a new pay reports it instead of buying again
        assertEquals(Collections.singletonList("sdkpayrt|0|order7|" + fields[3] + "|" + fields[4] + "|" + fields[5] + "|1"), pay("order8"));
        // A query lists the same owned purchase, with the line prefixed by 0:.
        assertEquals(Collections.singletonList("0:sdkpayrt|0|order7|" + fields[3] + "|" + fields[4] + "|" + fields[5] + "|1"), query());

        // closeGooglePay consumes the purchase, and idle() lets the consume answer arrive. After
        // that nothing is owned, and a query reports -1 with code 2.
        SdkLogic.closeGooglePay("", "", "", "", "");
        idle();
        assertEquals("0", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));
        assertEquals(Collections.singletonList("-1:sdkpayrt|-1|Purchase failed|2"), query());
    }

    @Test
    public void purchaseWithoutOrderIdIsConsumedOnceQueried() {
        BillingClient.payNextFlow();
        assertEquals(1, pay("").size());
        // With an empty order id the purchase is reported by the query and consumed then, so the
        // next query finds nothing.
        assertTrue(query().get(0).startsWith("0:sdkpayrt|0||{"));
        assertEquals("0", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));
        assertEquals(Collections.singletonList("-1:sdkpayrt|-1|Purchase failed|2"), query());
    }

    @Test
    public void failuresReportedAndShifted() {
        AndroidApi.SetCallBack("G", "F");
        // A non-numeric amount sends nothing to the game.
        SdkLogic.sdkPay("five", "6", "order7", COINS);
        assertEquals(Collections.emptyList(), game());

        // codes other than OK are shifted; an OK lookup without details fails the launch (4)
        final GoogleBilling billing = GoogleBilling.getInstance();
        for (final int code : new int[] {BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, BillingClient.BillingResponseCode.OK}) {
            AndroidApi.SetCallBack("G", "F");
            // For details answers, SERVICE_UNAVAILABLE comes out as 102, and OK with null details
            // comes out as 4.
            billing.onSkuDetailsResponse(new BillingResult(code, ""), null);
        }
        for (final int code : new int[] {BillingClient.BillingResponseCode.ERROR, BillingClient.BillingResponseCode.DEVELOPER_ERROR}) {
            AndroidApi.SetCallBack("G", "F");
            // For purchase updates, ERROR comes out as 110 and DEVELOPER_ERROR as 6.
            billing.onPurchasesUpdated(new BillingResult(code, ""), null);
        }
        assertEquals(Arrays.asList("sdkpayrt|102|Purchase failed|0", "sdkpayrt|4|Purchase failed|0",
                "sdkpayrt|110|Purchase failed|0", "sdkpayrt|6|Purchase failed|0"), game());
    }

    @Test
    public void productIdsFromGroupAndPayCode() {
        // The product id depends on both the amount and the pay code; an unknown or non-numeric
        // code gives null.
        assertEquals(COINS, SdkLogic.getProductInfo(5, "1001"));
        assertEquals("com.ixlanor.idnslot.diamond150", SdkLogic.getProductInfo(150, "2003"));
        assertNull(SdkLogic.getProductInfo(5, "9999"));
        assertNull(SdkLogic.getProductInfo(5, "coins"));
        assertEquals("1", SdkLogic.sdkCommand("other", "", "", "", ""));
        SdkLogic.sdkLogin("player", "secret", "1", "0", "s1");
        // The login password must not appear in anything printed.
        assertFalse(printed().contains("secret"));
    }
}
