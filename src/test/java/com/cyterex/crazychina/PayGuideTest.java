/*
 * Robolectric tests of the pay page: a payment that the server refuses (rtn 0) keeps the balance
 * and toasts a failure, and one it accepts (rtn 1) adds PACKAGE_COINS and updates the coin text.
 * The free-coins button is shown only when Global's ad flag is on.
 */
package com.cyterex.crazychina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayGuideTest {

	@Before
	@After
	public void reset() {
		Global.setAdOpen(false);
	}

	@Test
	public void payAddsCoinsOnlyWhenPaid() throws Exception {
		Activity pay = Robolectric.buildActivity(PayGuideActivity.class).setup().get();
		UserCoinsManager coins = UserCoinsManager.getInstance();
		// The balance is expected to be 200 after a refused payment.
		coins.init(pay);
		try (TestServer server = new TestServer("{\"rtn\":0}")) {
			pay.findViewById(R.id.pay_message_bt).performClick();
			// The message-pay result is read only after the main looper runs its queued work.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(200, coins.queryCoins(pay));
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			assertNotNull(server.find("pay/messagePay.jsp"));
		}
		// Reuses port 18080, which the first server released when its try block closed it.
		try (TestServer server = new TestServer("{\"rtn\":1}")) {
			pay.findViewById(R.id.pay_alipay_bt).performClick();
			// The accepted payment adds PACKAGE_COINS to the 200 the refused one left.
			int total = 200 + PayGuideActivity.PACKAGE_COINS;
			assertEquals(total, coins.queryCoins(pay));
			assertEquals(String.valueOf(total), ((TextView) pay.findViewById(R.id.pay_coins_tv)).getText().toString());
		}
	}

	@Test
	public void freeCoinsShownOnlyWithAds() {
		Activity pay = Robolectric.buildActivity(PayGuideActivity.class).setup().get();
		assertNotEquals(View.VISIBLE, pay.findViewById(R.id.pay_free_bt).getVisibility());
		// The flag is read when the page is built, so a new activity is built after setting it.
		Global.setAdOpen(true);
		pay = Robolectric.buildActivity(PayGuideActivity.class).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_free_bt).getVisibility());
	}
}
