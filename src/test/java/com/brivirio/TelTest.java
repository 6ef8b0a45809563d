package com.brivirio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.widget.TextView;

import com.brivirio.activity.TelFragmentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 2화의 전화 걸기 (q_type 7, 요청 400) 와 전화 받기 (q_type 8, 요청 500), 전화 화면의 끊기와 소리 오류 */
public class TelTest extends AppCase
{
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Every player made during the test, in creation order; played() depends on that order.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private final Map<DataSource, String> mNames = new HashMap<>();

    @Before
    public void listenSounds() throws IOException
    {
        // Asset descriptors cannot be compared, so each one becomes "asset@" plus its start
        // offset; asset() builds the same key.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);     // 에셋은 apk 안의 위치로 구별
        for(String name : new String[] {"wait.mp3", "end.mp3", "receive_end.mp3", "nocall.mp3", "snd/voice_out.mp3", "snd/voice_in.mp3"})
            mNames.put(asset(name), name);
        // The ringtone and the BGM are named by their data source; the BGM is the hashed shared
        // file.
        mNames.put(DataSource.toDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), "ringtone");
        mNames.put(DataSource.toDataSource(UDefine.SHARED_PATH(mContext) + Util.getHashCode("shared_bgm_main.mp3")), "bgm");
        // Records each player as it is created, whether or not it ever starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    private DataSource asset(String name) throws IOException
    {
        return DataSource.toDataSource("asset@" + mContext.getAssets().openFd(name).getStartOffset());
    }

    /** 지금 울리는 소리 (반복이면 +) */
    private String sounds()
    {
        StringBuilder sb = new StringBuilder();
        // Only STARTED players count as sounding; a looping one is marked with +.
        for(MediaPlayer mp : mPlayers)
            if(shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED)
                sb.append(mNames.get(shadowOf(mp).getDataSource())).append(mp.isLooping() ? "+ " : " ");
        return sb.toString().trim();
    }

    /** nFrom 번째부터 만들어진 플레이어의 소리 순서 (반복이면 +) */
    private String played(int nFrom)
    {
        StringBuilder sb = new StringBuilder();
        // Counts every player made from nFrom on, whatever its state now.
        for(MediaPlayer mp : mPlayers.subList(nFrom, mPlayers.size()))
            sb.append(mNames.get(shadowOf(mp).getDataSource())).append(mp.isLooping() ? "+ " : " ");
        return sb.toString().trim();
    }

    /** 화면이 멈출 때까지 돌리지 않고 누른다: 통화 중의 시계는 테스트가 돌린다 */
    private void click(String id)
    {
        // Unlike phone.tap this does not settle, so only 100 ms pass and the call timers stay
        // under the test's control.
        if(id.equals("back")) phone.top().onBackPressed();
        else phone.find(id).performClick();
        phone.pass(100);
    }

    private String text(String id)
    {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /** ViewerActivity.startTelActivity 가 만드는 인텐트 */
    private Activity tel(int nType, String strSound)
    {
        // Type 400 places a call and 500 receives one.
        Intent intent = new Intent(mContext, TelFragmentActivity.class);
        intent.putExtra(mContext.getString(R.string.extra_activity_type), nType);
        intent.putExtra(mContext.getString(R.string.extra_chapterid), "2");
        intent.putExtra(mContext.getString(R.string.extra_cur_page), "1");
        intent.putExtra(mContext.getString(R.string.extra_cter_name), "민준");
        intent.putExtra(mContext.getString(R.string.extra_sound_url), strSound);
        phone.open(intent);
        phone.pass(100);
        return phone.top();
    }

    @Test
    public void callOutAndInThroughViewer()
    {
        // 1화를 (문자는 건너뛰고) 지나 2화로: 1화의 BGM 은 회차가 바뀌며 멈춘다
        menu();
        phone.tap("시작");
        until("새 학기 첫날, 교실은 시끌벅적하다.");
        // The BGM loops from the start of chapter 1.
        assertEquals("bgm+", sounds());
        for(String step : new String[] {"lay_viewer", "lay_viewer", "lay_viewer", "모르는 척한다", "lay_viewer", "lay_viewer", "귀찮아",
                "lay_viewer", "lay_viewer", "확인", "back", "lay_viewer"})
            phone.tap(step);
        assertNotNull(until("민지아, 여기야!"));
        // Silence at the start of chapter 2: the chapter change stopped the BGM.
        assertEquals("", sounds());

        // 걸기: 화면이 멈출 때까지 (연결 대기 5 초는 백그라운드 작업) 신호음 반복, 연결되면 목소리, 끝 신호음, 닫히고 답장, BGM 다시 (play)
        phone.tap("lay_viewer");
        phone.tap("lay_viewer");
        // Only players made from here on belong to this call.
        int nFrom = mPlayers.size();
        phone.tap("전화를 건다");
        // Looping wait tone, the voice, the end tone, then the BGM looping again.
        assertEquals("wait.mp3+ snd/voice_out.mp3 end.mp3 bgm+", played(nFrom));
        assertTrue(phone.top() instanceof ViewerActivity);
        assertNotNull(phone.find("여보세요? 목소리 들으니 좋다."));
        assertEquals("bgm+", sounds());

        // 받기: 벨소리는 받을 때까지 반복, 받으면 목소리, 끝 신호음, 받은 답장
        phone.tap("lay_viewer");
        phone.tap("lay_viewer");
        assertTrue(phone.top() instanceof TelFragmentActivity);
        assertEquals("전화가 왔습니다", text("tv_calling"));
        assertEquals("ringtone+", sounds());
        // The ringtone keeps looping after 3 s until the call is taken.
        phone.pass(3000);
        assertEquals("ringtone+", sounds());
        click("lay_accept_call");
        assertEquals("snd/voice_in.mp3", sounds());
        // About 2 s of voice, then about 2 s of end tone before the screen closes.
        phone.pass(2000);
        assertEquals("end.mp3", sounds());
        phone.pass(2000);
        phone.settle();
        assertNotNull(phone.find("나야. 잠깐 나올래?"));
        assertEquals("bgm+", sounds());        // 이어서 (restart)
    }

    @Test
    public void hangUpEndsTheCall()
    {
        // 걸기: 연결 전에 끊으면 받는 쪽 끝 신호음, 통화 안 됨
        Activity call = tel(400, "voice_out.mp3");
        // Hanging up before the call connects plays receive_end and gives RESULT_CANCELED.
        click("lay_call_end");
        assertEquals("receive_end.mp3", sounds());
        phone.pass(2000);
        assertTrue(call.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(call).getResultCode());

        // 받기: 거절
        call = tel(500, "voice_in.mp3");
        click("lay_accept_reject");
        assertEquals("receive_end.mp3", sounds());
        phone.pass(2000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(call).getResultCode());

        // 받은 뒤 뒤로 가기: 끝 신호음, 통화 됨
        call = tel(500, "voice_in.mp3");
        click("lay_accept_call");
        // Going back after accepting counts as a finished call, so the result is RESULT_OK.
        click("back");
        assertEquals("end.mp3", sounds());
        phone.pass(2000);
        assertTrue(call.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
    }

    @Test
    public void soundErrorsDoNotHoldTheCall() throws IOException
    {
        // 없는 목소리: 없는 번호 안내 뒤 끝 신호음
        Activity call = tel(500, "none.mp3");
        click("lay_accept_call");
        assertEquals("nocall.mp3", sounds());
        phone.pass(2000);
        assertEquals("end.mp3", sounds());
        phone.pass(2000);
        assertTrue(call.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());

        // 안내와 끝 신호음까지 안 나와도 닫힌다
        for(String name : new String[] {"snd/voice_in.mp3", "nocall.mp3", "end.mp3"})
            ShadowMediaPlayer.addException(asset(name), new IOException("broken"));
        call = tel(500, "voice_in.mp3");
        click("lay_accept_call");
        assertEquals("", sounds());
        phone.pass(3000);
        assertTrue(call.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
    }
}
