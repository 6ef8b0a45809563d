package com.brivirio;


import android.content.Context;
import android.content.Intent;

import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.data.SmsData;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.db.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 1화의 문자 보내기 (q_type 5, 요청 100/200) 와 문자 받기 (q_type 6, 요청 300) */
public class SmsTest extends AppCase
{
    /** 메뉴의 시작 -> 1화 p3 의 문자 보내기 창 (자동 넘김은 꺼 둔 사용자) */
    private void toSmsSend()
    {
        menu();
        phone.tap("시작");
        // Waits for the first line of chapter 1 after its download.
        until("새 학기 첫날, 교실은 시끌벅적하다.");
        // Picks the greeting choice and reaches p3, where 보내기 opens the send window.
        for(String step : new String[] {"lay_viewer", "lay_viewer", "lay_viewer", "반갑게 인사한다", "lay_viewer", "lay_viewer", "보내기"})
            phone.tap(step);
        assertTrue(phone.top() instanceof SmsFragmentActivity);
    }

    /** SQLite 에 남은 문자 (0 = 나, 1 = 상대) */
    private List<String> smsRows()
    {
        List<String> list = new ArrayList<>();
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        for(SmsData sms : db.getSmsData()) list.add(sms.nSender + ":" + sms.strText);
        // Each read opens its own manager and closes it again.
        db.destroy();
        return list;
    }

    @Test
    public void sentMessagesGetRepliesAndStayInTheList()
    {
        toSmsSend();
        phone.tap("et_sms=내 번호야");
        phone.tap("iv_send");
        phone.tap("back");
        assertTrue(phone.top() instanceof ViewerActivity);
        assertTrue(phone.texts().contains("답장이 올까?"));

        // 답장 (200): 보낸 문자가 목록에 남아 있다
        phone.tap("lay_viewer");
        phone.tap("확인");
        // The sent text shows with a trailing newline on the reply screen.
        assertTrue(phone.texts().contains("내 번호야\n"));
        assertTrue(phone.texts().contains("응, 잘 들어왔어. 내일 봐!"));
        phone.tap("back");
        assertTrue(phone.texts().contains("어느새 밤이 되었다."));

        // 문자 받기 (300): 보내면 답장 페이지
        phone.tap("lay_viewer");
        phone.tap("lay_viewer");
        phone.tap("확인");
        assertTrue(phone.texts().contains("자니? 내일 같이 학교 가자."));
        phone.tap("et_sms=좋아");
        phone.tap("iv_send");
        phone.tap("back");
        assertTrue(phone.texts().contains("좋아, 내일 아침에 데리러 갈게."));

        List<String> rows = smsRows();
        // Order: sent message, its reply, received message, then the answer to it.
        assertEquals(List.of("0:내 번호야", "1:응, 잘 들어왔어. 내일 봐!", "1:자니? 내일 같이 학교 가자.", "0:좋아"), rows);
    }

    @Test
    public void noReplyWithoutSending()
    {
        toSmsSend();
        // With an empty text nothing is sent, so no reply follows later.
        phone.tap("iv_send");       // 빈 글은 보내지 않는다
        phone.tap("back");
        assertTrue(phone.texts().contains("어느새 밤이 되었다."));

        phone.tap("lay_viewer");
        phone.tap("lay_viewer");
        phone.tap("확인");
        phone.tap("back");
        assertTrue(phone.texts().contains("그렇게 하루가 끝났다."));
        // No sender-0 row may be stored.
        assertFalse(smsRows().toString().contains("0:"));
    }

    @Test
    public void receivedMessageStoredOnceWhenScreenIsMadeAgain()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SmsFragmentActivity.class)
                .putExtra(context.getString(R.string.extra_activity_type), 300)
                .putExtra(context.getString(R.string.extra_sms_reply), "화면을 돌려도 한 번");
        // Opened directly with type 300 and a reply text, without going through the viewer.
        ActivityController<SmsFragmentActivity> sms = Robolectric.buildActivity(SmsFragmentActivity.class, intent).setup();
        sms.recreate();     // 화면 회전처럼
        phone.settle();
        // onCreate runs twice, yet the received message may be stored only once.
        assertEquals(1, Collections.frequency(smsRows(), "1:화면을 돌려도 한 번"));
    }
}
