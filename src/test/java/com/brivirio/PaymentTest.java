package com.brivirio;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.PaymentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends AppCase
{
    /**
     * Toast expected whenever a buy button is tapped here.
     */
    private static final String BILLING_OFF = "결제를 사용할 수 없습니다.";
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** 에피소드 목록에서 4화 (정식판) 를 고른다 */
    private void pickChapter4()
    {
        phone.tap("iv_bookmark");
        phone.tap("rv_bookmark#3");
        phone.tap("이어보기");
    }

    /** 테스트가 직접 결제 화면에 구매 결과를 건넨다 */
    private void hand(int nCode) throws Exception
    {
        // A purchase with purchaseState 0; the test calls the listener itself with whatever
        // response code it needs.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"full_version\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "sig");
        ((PaymentActivity) phone.top()).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(nCode).build(),
                Collections.singletonList(purchase));
        // Settling lets the registration request and its callbacks finish before the asserts.
        phone.settle();
    }

    private void assertUnpaid()
    {
        // Neither the local charge check nor the server's record may show a payment.
        assertFalse(Util.isCharge(mContext));
        assertFalse(device().charged);
    }

    @Test
    public void unpaidChapter4ClosesViewer()
    {
        menu();
        pickChapter4();
        assertTrue(phone.top() instanceof PaymentActivity);
        phone.tap("구매하기");
        assertEquals(BILLING_OFF, ShadowToast.getTextOfLatestToast());
        phone.tap("닫기");
        // Closing payment for chapter 4 goes back to the menu, not to the viewer.
        assertTrue(phone.top() instanceof LogoActivity);
        assertUnpaid();
    }

    @Test
    public void menuAndGachaBuySayBillingUnavailable()
    {
        menu();
        phone.tap("정식판 구매");
        assertTrue(phone.top() instanceof PaymentActivity);
        phone.tap("구매하기");
        assertEquals(BILLING_OFF, ShadowToast.getTextOfLatestToast());
        phone.tap("닫기");
        phone.tap("카드 뽑기");
        assertTrue(phone.texts().contains("가챠 포인트 구매"));
        ShadowToast.reset();
        phone.tap("구매하기");
        assertEquals(BILLING_OFF, ShadowToast.getTextOfLatestToast());
        phone.tap("back");
        assertTrue(phone.top() instanceof LogoActivity);
        assertUnpaid();
        // No gacha points were added.
        assertEquals(590, device().points);
    }

    @Test
    public void ownPurchaseRegistersAndChapter4Plays() throws Exception
    {
        menu();
        pickChapter4();
        hand(BillingClient.BillingResponseCode.OK);
        assertTrue(device().charged);
        assertTrue(Util.isCharge(mContext));
        assertTrue(phone.top() instanceof ViewerActivity);
        // Auto-play may have moved on, so any of these three chapter 4 lines counts.
        assertTrue(phone.texts().matches("(?s).*(바다다!|와, 시원하다|- 끝 -).*"));     // 자동 진행 중인 4화
        // 받은 파일은 해쉬 이름으로 저장된다
        assertTrue(new File(UDefine.RES_PATH(mContext), Util.getHashCode("bg_sea.png")).exists());
        assertFalse(new File(UDefine.RES_PATH(mContext), "bg_sea.png").exists());
    }

    @Test
    public void chargeFollowsOnlyServerAndRegisteredPurchase() throws Exception
    {
        String strPref = mContext.getString(R.string.pref_full_version_payment);
        // A local flag alone does not count: member_check answers charge N and isCharge stays
        // false.
        UPreferences.setBoolean(mContext, strPref, true);      // 서버가 모르는 결제 표시
        menu();
        assertFalse(Util.isCharge(mContext));                   // member_check 의 charge N
        // Set again so that the chapter check, where episode.php answers charge N, is what still
        // denies access.
        UPreferences.setBoolean(mContext, strPref, true);
        pickChapter4();
        assertTrue(phone.top() instanceof PaymentActivity);     // episode.php 의 charge N
        assertFalse(Util.isCharge(mContext));

        // A cancel shows a toast and records nothing.
        hand(BillingClient.BillingResponseCode.USER_CANCELED);
        assertEquals("결제가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        phone.tap("닫기");
        assertUnpaid();

        // 등록이 실패한 구매 (서버에 닿지 않음)
        String strUrl = System.getProperty("server.url");
        System.setProperty("server.url", "http://127.0.0.1:1/");
        try
        {
            phone.tap("정식판 구매");
            // Billing says OK but registration cannot reach the server: the payment screen stays
            // open and nothing is charged.
            hand(BillingClient.BillingResponseCode.OK);
        }
        finally
        {
            System.setProperty("server.url", strUrl);
        }
        assertEquals("결제 등록에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof PaymentActivity);
        assertUnpaid();
    }
}
