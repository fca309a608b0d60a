/*
 * Pay page that shows the stored coin balance and three buttons. The SMS and Alipay buttons each
 * ask NetworkManager to pay for PACKAGE_COINS. A return of 1 adds that many coins through
 * UserCoinsManager and refreshes the shown balance. Any other return shows a failure toast. The
 * free button opens the offers wall and is shown only when Global.isAdOpen() is true.
 */
package com.cyterex.crazychina;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.crazychina.network.NetworkManager;
import com.cyterex.crazychina.network.UserCoinsManager;
import com.cyterex.crazychina.util.Global;
import com.cyterex.game.offers.OffersManager;

/**
 * The pay page: one coin package, paid by SMS or Alipay; the coins are added only when the
 * game server answers rtn 1. Free coins come from the ad service's offers wall when ads are on.
 */
public class PayGuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Both pay calls and the coins added on success use this one count, so the amount asked and
	 * the amount given always match.
	 */
	public static final int PACKAGE_COINS = 200;

	private TextView coinsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_guide);
		coinsTextView = (TextView) findViewById(R.id.pay_coins_tv);
		findViewById(R.id.pay_message_bt).setOnClickListener(this);
		findViewById(R.id.pay_alipay_bt).setOnClickListener(this);
		Button freeButton = (Button) findViewById(R.id.pay_free_bt);
		freeButton.setOnClickListener(this);
		// GONE rather than INVISIBLE, so the hidden free button takes no room in the layout.
		freeButton.setVisibility(Global.isAdOpen() ? View.VISIBLE : View.GONE);
		showCoins();
	}

	/**
	 * Reads the stored balance each time rather than keeping a copy, so the text follows changes
	 * made elsewhere.
	 */
	private void showCoins() {
		coinsTextView.setText(String.valueOf(UserCoinsManager.getInstance().queryCoins(this)));
	}

	@Override
	public void onClick(View v) {
		int rtn;
		switch (v.getId()) {
		case R.id.pay_message_bt:
			rtn = NetworkManager.getInstance().messagePay(this, PACKAGE_COINS);
			break;
		case R.id.pay_alipay_bt:
			rtn = NetworkManager.getInstance().aliPay(this, PACKAGE_COINS);
			break;
		// Only ids without a case land here, and the free button is the only such listener. The
		// early return keeps the rtn check below from running for it.
		default:
			OffersManager.getInstance(this).showOffersWall();
			return;
		}
		// Only 1 counts as paid. For example, a return of 0 or -1 leaves the coins untouched and
		// shows the toast.
		if (rtn == 1) {
			UserCoinsManager.getInstance().addCoins(this, PACKAGE_COINS);
			showCoins();
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
