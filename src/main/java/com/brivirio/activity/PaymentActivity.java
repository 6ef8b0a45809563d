/*
 * Sells either the full version or gacha points through Play Billing, chosen by the
 * extra_gacha_mode extra. onCreate connects without waiting, onBuyClicked queries the one SKU and
 * launches the purchase flow, and onPurchasesUpdated passes each purchased item to sendCharge for
 * server registration. Only a success reply leads to onChargeSuccess, which consumes gacha points
 * or acknowledges the full version, sets isPay and closes, so finish reports RESULT_OK only then.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brivirio.data.GoogleProductData;
import com.brivirio.retrofit.SingleClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * 결제 팝업 (정식판 / extra_gacha_mode 면 가챠 포인트)
 */
public class PaymentActivity extends Activity implements PurchasesUpdatedListener {

	private final String SKU_FULL_VERSION = "full_version";
	private final String SKU_GACHA_POINT = "gacha_point_100";

	private BillingClient mBillingClient;
	private SingleClass mClass;

	private boolean isGacha = false;	// 가챠 모드
	private boolean isPay = false;		// 결제 완료
	/**
	 * While true, onBuyClicked returns at once; it is set before the server call and cleared when
	 * its callback runs, whatever the reply.
	 */
	private boolean isSend = false;		// 서버 등록중

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras or a missing key give false, so the popup defaults to the
			// full-version product.
			isGacha = bundle.getBoolean(getString(R.string.extra_gacha_mode));
		}

		setContentView(R.layout.activity_payment);

		((TextView) findViewById(R.id.tv_title)).setText(isGacha ? "가챠 포인트 구매" : "정식판 구매");

		mClass = new SingleClass(this);

		// 연결 결과는 구매 버튼에서 isReady() 로 확인한다.
		mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		// Both callbacks are empty: a failed setup or a dropped connection shows up only as
		// isReady() false in onBuyClicked.
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mBillingClient != null) mBillingClient.endConnection();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Any close that goes through finish, including onFinishClicked, returns RESULT_OK only
		// when isPay was set by a registered purchase.
		if (isPay)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		overridePendingTransition(0, R.anim.ani_popup_out);
		super.finish();
	}

	public void onFinishClicked(View v) {
		finish();
	}

	// 구매: 상품 조회 후 결제창
	public void onBuyClicked(View v) {
		if (isSend) return;

		if (!mBillingClient.isReady()) {
			Util.showToast(this, "결제를 사용할 수 없습니다.");
			return;
		}

		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList(isGacha ? SKU_GACHA_POINT : SKU_FULL_VERSION))
				.setType(BillingClient.SkuType.INAPP)
				.build();
		mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				// Only one SKU was asked for, so the first detail is used; an error code or a null
				// or empty list just shows a toast.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
					BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
					mBillingClient.launchBillingFlow(PaymentActivity.this, flowParams);
				} else {
					Util.showToast(PaymentActivity.this, "상품 정보를 가져올 수 없습니다.");
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		int nCode = billingResult.getResponseCode();
		// Only PURCHASED items are registered, so a PENDING purchase, allowed by
		// enablePendingPurchases, is skipped here; other codes show a toast and leave the popup
		// open.
		if (nCode == BillingClient.BillingResponseCode.OK && list != null) {
			for (Purchase purchase : list) {
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) sendCharge(purchase);
			}
		} else if (nCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			Util.showToast(this, "결제가 취소되었습니다.");
		} else {
			Util.showToast(this, "결제에 실패했습니다.");
		}
	}

	// 서버에 구매 등록 (2: 정식판, 12: 가챠)
	private void sendCharge(final Purchase purchase) {
		isSend = true;
		mClass.sendChargeGoogle(isGacha ? 12 : 2, new GoogleProductData(purchase), new SingleClass.onComlpetedListener() {
			@Override
			public void onComplete(byte[] data) {
				isSend = false;
				if (isSuccess(data)) {
					onChargeSuccess(purchase);
				} else {
					Util.showToast(PaymentActivity.this, "결제 등록에 실패했습니다.");
				}
			}
		});
	}

	/**
	 * Accepts a reply that is either plain JSON or Base64 of AES-encrypted JSON; success means its
	 * state field equals success, and text that isn't valid JSON gives false.
	 */
	private boolean isSuccess(byte[] data) {
		if (data == null) return false;

		String strResult = new String(data);
		try {
			byte[] dec = Base64.decode(data, Base64.DEFAULT);
			// If decryption fails, getByteDecrypt gives null and new String throws, which the
			// empty catch absorbs, keeping the plain text; a Base64 error ends the same way.
			if (dec != null) strResult = new String(Util.getByteDecrypt(dec));
		} catch (Exception e) {}

		try {
			return UJson.getString(new JSONObject(strResult), "state", "error").equals("success");
		} catch (Exception e) {
			return false;
		}
	}

	// 등록 성공: 정식판은 승인, 가챠는 소비
	private void onChargeSuccess(Purchase purchase) {
		// Consuming lets the gacha SKU be bought again; the full version is acknowledged instead,
		// which Play Billing requires, refunding unacknowledged purchases after three days.
		if (isGacha) {
			ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String token) {
				}
			});
		} else {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					}
				});
			}
			// Stored without waiting for the acknowledgement; Util.isCharge reads this flag.
			UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), true);
		}

		// The consume and acknowledge calls above have empty callbacks, so the popup closes with
		// RESULT_OK without waiting for their result.
		isPay = true;
		finish();
	}
}
