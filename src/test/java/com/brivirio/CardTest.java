package com.brivirio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.CardActivity;
import com.brivirio.activity.CardViewActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.fentevia.util.UFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)   // 그림을 실제로 디코드 (복호화 확인)
public class CardTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Only the first byte, 0x89, is compared.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** 내려받기가 끝날 때까지 (화면이 멈춰 보여도) 더 기다린다 */
    private void until(BooleanSupplier ok)
    {
        // At most 10 settles; it returns quietly, and the assertion after it reports the failure.
        for(int i = 0; i < 10 && !ok.getAsBoolean(); i++) phone.settle();
    }

    /** 보이는 카드 그림이 그려졌는지 */
    private boolean cardShown()
    {
        ImageView iv = (ImageView) phone.find("iv_card");
        return iv != null && iv.getDrawable() != null;
    }

    @Test
    public void ownedCardShowsPictureSoundAndOpensItsEpisode() throws Exception
    {
        menu();
        phone.tap("내 카드");
        assertTrue(phone.top() instanceof CardActivity);
        until(() -> ((RecyclerView) phone.find("rv_card")).getAdapter() != null && cardShown());
        assertEquals(3, ((RecyclerView) phone.find("rv_card")).getAdapter().getItemCount());
        // 암호화된 그대로 GACHA_PATH 에 저장, 화면에는 복호화해서
        byte[] arrSaved = UFile.readFile(UDefine.GACHA_PATH(mApp), Util.getHashCode("card1.png"));
        assertNotNull(arrSaved);
        // The saved first byte differs from PNG's 0x89, so the file is not stored as a plain PNG.
        assertTrue(arrSaved[0] != PNG[0]);
        assertTrue(cardShown());

        phone.tap("rv_card#0");
        Activity view = phone.top();
        assertTrue(view instanceof CardViewActivity);
        assertTrue(phone.texts().contains("민준의 미소"));
        until(() -> cardShown() && ((RecyclerView) phone.find("rv_link")).getAdapter() != null);
        assertTrue(cardShown());
        // The player is a private field of CardViewActivity, read by reflection.
        Field f = CardViewActivity.class.getDeclaredField("mUMediaPlayer");
        f.setAccessible(true);
        int nState = ((UMediaPlayer) f.get(view)).getPlayState();
        // 2 while preparing or playing; 3 once the 2000 ms sound has finished, since settle
        // advances the clock past it.
        assertTrue("재생 상태 " + nState, nState == 2 || nState == 3);

        phone.tap("rv_link#0");
        assertTrue(phone.top() instanceof ViewerActivity);
        until(() -> phone.texts().contains("여기야!"));
        assertTrue(phone.texts().contains("여기야!"));   // 2화 첫 쪽
    }

    @Test
    public void cardRulesOwnershipCopiesAndFiles()
    {
        // Opens CardActivity directly, without menu(); ownership comes from the stub server's
        // data.
        phone.start(new Intent(mApp, CardActivity.class));
        until(() -> ((RecyclerView) phone.find("rv_card")).getAdapter() != null);
        phone.tap("rv_card#2");   // 없는 카드: 열리지 않는다
        assertTrue(phone.top() instanceof CardActivity);
        phone.tap("rv_card#1");   // 1 장, 링크는 3 장 필요
        until(() -> ((RecyclerView) phone.find("rv_link")).getAdapter() != null);
        phone.tap("rv_link#0");
        assertTrue(phone.top() instanceof CardViewActivity);
        assertEquals("가챠 갯수가 부족합니다.\n가챠뽑기로 획득하세요!!!", ShadowToast.getTextOfLatestToast());

        // 카드가 아닌 항목은 목록에서 빠진다
        phone.tap("back");
        CardActivity cards = (CardActivity) phone.top();
        // A result is fed in directly: the bare 5 is not a card and must be skipped, leaving one
        // card and no load error shown.
        cards.onCallResult(11, ("[5,{\"gid\":2,\"title\":\"비 오는 날\",\"url\":\"" + System.getProperty("server.url")
                + "single/gacha/\",\"image\":\"card2.png\",\"imagesize\":108,\"gacha_count\":1,\"links\":[]}]").getBytes());
        until(() -> ((RecyclerView) phone.find("rv_card")).getAdapter().getItemCount() == 1);
        assertEquals(1, ((RecyclerView) phone.find("rv_card")).getAdapter().getItemCount());
        assertFalse(phone.texts().contains(mApp.getString(R.string.dialog_data_load_error)));
    }
}
