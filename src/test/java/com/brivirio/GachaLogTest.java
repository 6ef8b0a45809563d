package com.brivirio;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.GachaLogActivity;
import com.brivirio.signle.delicious.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GachaLogTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Counts rows from every page loaded so far.
     */
    private int rows()
    {
        return ((RecyclerView) phone.find("rv_log")).getAdapter().getItemCount();
    }

    /** 목록을 맨 위로 갔다가 맨 끝까지 내린다 (끝 근처면 다음 페이지를 부른다) */
    private void scrollEnd()
    {
        RecyclerView rv = (RecyclerView) phone.find("rv_log");
        // Going to the top first makes the jump to the end a real move on every call, so each call
        // can ask for the next page.
        rv.scrollToPosition(0);
        phone.settle();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        phone.settle();
    }

    @Test
    public void pullLogAndPointLogOverTwoPages()
    {
        menu();
        phone.tap("내 정보");
        phone.tap("뽑기 기록");
        // The pull log has three rows and hides the point column.
        assertEquals(3, rows());
        assertEquals(View.GONE, phone.top().findViewById(R.id.tv_point).getVisibility());
        phone.tap("back");

        phone.tap("포인트 기록");
        assertTrue(phone.top() instanceof GachaLogActivity);
        assertTrue(phone.find("tv_point").isShown());
        assertTrue(phone.texts().contains("출석 보상 29일차"));
        scrollEnd();
        // 35 rows: a full first page of 30 plus 5 on the second.
        assertEquals(35, rows());
        // The second page was short, so this scroll adds nothing and only shows its last row.
        scrollEnd();
        assertTrue(phone.texts().contains("2024-01-01 12:00:00"));   // 둘째 페이지의 마지막 줄
    }

    @Test
    public void pagingGoesOnAfterFullPageAndStopsAfterShortOne()
    {
        List<String> log = device().pullLog;
        // Fills the log up to 40 entries: one full page of 30 and a short page of 10.
        for(int i = log.size(); i < 40; i++)   // 30 + 10
            log.add("{\"point\":1,\"title\":\"뽑기 " + i + "\",\"reg_date\":\"2024-01-01 00:00:00\"}");
        Intent intent = new Intent(mApp, GachaLogActivity.class).putExtra(mApp.getString(R.string.extra_gacha_log), true);
        phone.start(intent);
        scrollEnd();
        assertEquals(40, rows());

        // 10 건 (30 미만) 이 마지막 페이지: 서버에 더 생겨도 더 부르지 않는다
        for(int i = 40; i < 70; i++)
            log.add("{\"point\":1,\"title\":\"뽑기 " + i + "\",\"reg_date\":\"2024-01-01 00:00:00\"}");
        // Anything added after a short page is never fetched.
        scrollEnd();
        assertEquals(40, rows());
    }

    @Test
    public void brokenOrMissingAnswerShowsErrorAndStopsSpinner()
    {
        Intent intent = new Intent(mApp, GachaLogActivity.class).putExtra(mApp.getString(R.string.extra_gacha_log), true);
        // The first entry is not JSON, so parsing the first page fails.
        device().pullLog.add(0, "{");       // JSON 이 아닌 답
        phone.start(intent);
        assertTrue(phone.texts().contains(mApp.getString(R.string.dialog_data_load_error)));
        phone.tap("확인");

        // Nothing listens on port 1 of the loopback address; the finally restores the shared URL
        // so later tests still reach the test server.
        System.setProperty("server.url", "http://127.0.0.1:1/");     // 서버에 닿지 않는다
        try
        {
            phone.start(intent);
        }
        finally
        {
            System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        }
        assertTrue(phone.texts().contains(mApp.getString(R.string.dialog_data_load_error)));
        // The spinner has to be hidden after a failure too.
        assertEquals(View.GONE, phone.top().findViewById(R.id.pb_loading).getVisibility());
    }
}
