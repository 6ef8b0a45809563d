package com.brivirio;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.OptionActivity;
import com.brivirio.activity.PaymentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 감상 (뷰어), 닉네임, 회차 목록, 설정, 그리고 뷰어의 결제/가챠/광고 회차 확인 */
public class ViewerTest extends AppCase
{
    private final Context mContext = RuntimeEnvironment.getApplication();

    private String s(int nId)
    {
        return mContext.getString(nId);
    }

    /** 글이 보일 때까지 기다린다 (리소스 내려받기는 실제 시간이 걸린다) */
    private void waitFor(String strText)
    {
        // At most 20 rounds. On failure, the message lists the texts on screen to show where it
        // stopped.
        for(int i = 0; i < 20 && !phone.texts().contains(strText); i++) phone.settle();
        assertTrue(strText + " / " + phone.texts(), phone.texts().contains(strText));
    }

    private void taps(String... steps)
    {
        for(String step : steps) phone.tap(step);
    }

    private Intent viewer(String strChapter)
    {
        return new Intent(mContext, ViewerActivity.class).putExtra(s(R.string.extra_chapterid), strChapter);
    }

    @Test
    public void playChapterOneIntoChapterTwo()
    {
        menu();
        phone.tap("시작");
        waitFor("새 학기 첫날, 교실은 시끌벅적하다.");
        assertTrue(phone.top() instanceof ViewerActivity);
        // 내려받은 파일은 해쉬 이름으로 res/ 와 shared/ 에
        assertTrue(new File(UDefine.RES_PATH(mContext), Util.getHashCode("bg_room.png")).exists());
        assertTrue(new File(UDefine.RES_PATH(mContext), Util.getHashCode("snd_hello.mp3")).exists());
        assertTrue(new File(UDefine.SHARED_PATH(mContext), Util.getHashCode("shared_bg_night.png")).exists());

        taps("lay_viewer", "lay_viewer", "lay_viewer");
        assertTrue(phone.texts().contains("반갑게 인사한다"));
        phone.tap("모르는 척한다");
        assertTrue(phone.texts().contains("너무해, 나 기억 안 나?"));
        taps("lay_viewer", "lay_viewer");
        phone.tap("귀찮아");                                  // 문자 보내기 건너뜀
        assertTrue(phone.texts().contains("어느새 밤이 되었다."));
        // The night page must vibrate for 500 ms.
        assertEquals(500, shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        taps("lay_viewer", "lay_viewer", "확인", "back");    // 받은 문자 보고 답장 없이 돌아옴
        assertTrue(phone.texts().contains("그렇게 하루가 끝났다."));
        phone.tap("lay_viewer");
        waitFor("여기야!");
        // Reaching chapter 2 saves it as the current chapter, and both chapters are recorded as
        // read.
        assertEquals("2", UPreferences.getString(mContext, s(R.string.pref_book_chapter)));
        assertTrue(device().read.contains(1) && device().read.contains(2));

        // 자동 진행: 탭 없이 다음 페이지와 선택지까지 간다
        phone.tap("iv_auto");
        // 4000 ms of simulated time with no taps must be enough for auto-play to reach the choice.
        phone.pass(4000);
        assertTrue(phone.texts().contains("전화를 건다"));

        // 메뉴로 나가서 시작 -> 이어보기: 2화에서 이어진다
        phone.tap("back");
        assertTrue(phone.top() instanceof LogoActivity);
        taps("시작", "이어보기");
        waitFor("전화를 건다");
        // The opening line of chapter 1 must not show, so continuing starts in chapter 2, not at
        // the beginning.
        assertFalse(phone.texts().contains("새 학기 첫날"));
    }

    @Test
    public void nicknameReplacesHeroineName()
    {
        menu();
        // The $ must come through as typed, both in the dialogue and on the name plate.
        taps("내 정보", "닉네임 변경", "et_nickname=수아$", "변경", "back", "시작");
        waitFor("새 학기 첫날");
        phone.tap("lay_viewer");
        assertTrue(phone.texts().contains("안녕, 수아$! 오랜만이야."));
        phone.tap("lay_viewer");
        assertEquals("수아$", ((TextView) phone.find("tv_name")).getText().toString());
        // The default heroine name must be gone from every text on screen.
        assertFalse(phone.texts().contains("김하늘"));
    }

    @Test
    public void episodeListPlaysPickedChapter()
    {
        menu();
        phone.tap("iv_bookmark");
        RecyclerView rv = (RecyclerView) phone.find("rv_bookmark");
        // Positions 0 to 2 are open and position 3 is locked.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_lock).getVisibility());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_lock).getVisibility());
        // Position 2 is chapter 3, so starting it records only chapter 3 as read.
        taps("rv_bookmark#2", "이어보기");
        waitFor("여기서 보는 노을, 예쁘지?");
        assertTrue(device().read.contains(3) && !device().read.contains(1));
        taps("lay_viewer", "lay_viewer", "lay_viewer", "lay_viewer");
        assertTrue(phone.texts().contains("다음 이야기는 정식판에서 이어집니다."));
        phone.tap("lay_viewer");                             // 4화는 정식판: 결제 화면
        assertTrue(phone.top() instanceof PaymentActivity);
    }

    @Test
    public void optionsKeptAndObeyed()
    {
        menu();
        phone.tap("시작");
        waitFor("새 학기 첫날");
        ViewerActivity viewer = (ViewerActivity) phone.top();
        UMediaPlayer bgm = ReflectionHelpers.getField(viewer, "mBgmPlayer");
        assertEquals(2, bgm.getPlayState());                 // 배경음 재생 중
        taps("iv_option", "rb_bgm_off", "rb_sound_off", "닫기");
        // Closing the options returns to the same viewer instance, not a new one.
        assertTrue(phone.top() == viewer);
        // The default is true, so only a stored false passes.
        assertFalse(UPreferences.getBoolean(mContext, s(R.string.pref_option_bgm), true));
        assertFalse(UPreferences.getBoolean(mContext, s(R.string.pref_option_sound), true));
        assertEquals(4, bgm.getPlayState());                 // 돌아와도 다시 틀지 않는다
        phone.tap("lay_viewer");                             // 효과음 (snd_hello.mp3) 페이지
        assertTrue(phone.texts().contains("오랜만이야."));
        assertEquals(0, ((UMediaPlayer) ReflectionHelpers.getField(viewer, "mSoundPlayer")).getPlayState());
        phone.tap("iv_option");
        assertTrue(phone.top() instanceof OptionActivity);
        assertTrue(((RadioButton) phone.find("rb_bgm_off")).isChecked());
        assertTrue(((RadioButton) phone.find("rb_sound_off")).isChecked());
        // Vibration was not touched, so it must still be on.
        assertTrue(((RadioButton) phone.find("rb_vib_on")).isChecked());
    }

    @Test
    public void viewerChecksBranchChargeGachaAndAdFree()
    {
        // 서버가 준 값: 정식판 4화부터, 가챠 회차 5화부터, 미결제; 광고 무료 회차 4
        UPreferences.setInt(mContext, s(R.string.pref_charge_index), 4);
        Util.setGachaEpisodeNo(mContext, "5");
        // This is a static field, so the finally block resets it to keep later tests unaffected.
        UDefine.AD_VIDEO_AD_FREE_NO = 4;
        try
        {
            // 분기: 2화 마지막 선택 "바다[4]" -> 다음은 3화가 아닌 4화 -> 결제 화면
            UPreferences.setString(mContext, s(R.string.pref_book_chapter), "2");
            // The viewer resumes from this saved chapter and page when it is started with
            // extra_load_play.
            UPreferences.setInt(mContext, s(R.string.pref_book_page), 4);
            phone.start(new Intent(mContext, ViewerActivity.class).putExtra(s(R.string.extra_load_play), true));
            waitFor("이제 어디 갈까?");
            taps("lay_viewer", "바다", "lay_viewer", "lay_viewer");
            assertTrue(phone.top() instanceof PaymentActivity);
            // With no purchase, the quarter preference stays empty.
            assertEquals("", UPreferences.getString(mContext, s(R.string.pref_quarter)));
            phone.tap("닫기");                                // 미결제로 닫으면 뷰어도 닫힌다
            // No activity is left on top, so the viewer closed together with the payment screen.
            assertEquals(null, phone.top());

            // 가챠 회차(5화 이상)는 결제 화면 없이 서버에 묻는다 (대역 서버엔 없음 -> 데이터 오류)
            phone.start(viewer("5"));
            assertTrue(phone.top() instanceof ViewerActivity);
            assertTrue(phone.texts().contains(s(R.string.dialog_data_load_error)));
            phone.tap("확인");

            // 광고 무료 회차: 광고(5)로 들어온 4화는 결제 없이 끝까지, 엔딩 안내
            phone.start(viewer("4").putExtra(s(R.string.extra_adtype), 5));
            waitFor("바다다!");
            taps("lay_viewer", "lay_viewer", "lay_viewer");
            assertTrue(phone.texts().contains(s(R.string.dialog_ending_normal)));
        }
        finally
        {
            UDefine.AD_VIDEO_AD_FREE_NO = 0;
        }
    }

    @Test
    public void failedDownloadOrBrokenChapterSaysSoButFailedReadLogDoesNot() throws Exception
    {
        UPreferences.setInt(mContext, s(R.string.pref_charge_index), 4);   // 1화는 무료
        // 회차의 파일 주소에 닿지 않는 서버: 내려받기 실패를 알리고, 확인하면 닫힌다
        File dir = Files.createTempDirectory("data").toFile();
        new File(dir, "chapters").mkdir();
        // Only these data files are copied. Chapter 1 is rewritten so that its file addresses
        // point at port 1.
        for(String name : new String[] {"member.json", "pull_log.json", "point_log.json"})
            Files.copy(new File("stubs/server/data", name).toPath(), new File(dir, name).toPath());
        String strChapter = new String(Files.readAllBytes(new File("stubs/server/data/chapters/1.json").toPath()), StandardCharsets.UTF_8);
        // The server puts its own address in place of {base} when it reads a file. Writing port 1
        // there first makes every file address of the chapter fail.
        Files.write(new File(dir, "chapters/1.json").toPath(), strChapter.replace("{base}", "http://127.0.0.1:1/").getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port, which getPort reports.
        GameServer server = new GameServer(0, dir);
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/");
        try
        {
            phone.start(viewer("1"));
            waitFor(s(R.string.dialog_data_load_error));
            phone.tap("확인");
            assertNull(phone.top());
        }
        finally
        {
            server.stop();
            // The shared server address is restored for the rest of this test and for later tests.
            System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        }

        // 읽기 기록 (4) 이 실패해도 감상은 이어진다
        phone.start(viewer("1"));
        waitFor("새 학기 첫날, 교실은 시끌벅적하다.");
        ((ViewerActivity) phone.top()).onCallResult(4, null);
        phone.settle();
        assertFalse(phone.texts().contains(s(R.string.dialog_data_load_error)));

        // 회차 답이 깨져 있으면 알린다
        ((ViewerActivity) phone.top()).onCallResult(10, "{\"state\":".getBytes());
        phone.settle();
        assertTrue(phone.texts().contains(s(R.string.dialog_data_load_error)));
    }
}
