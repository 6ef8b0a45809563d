package com.brivirio;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.brivirio.activity.AuthorityActivity;
import com.brivirio.activity.MyInfoActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyInfoTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Stored nickname; the tests expect it to be empty after a reset or a leave.
     */
    private String nickname()
    {
        return UPreferences.getString(mApp, mApp.getString(R.string.pref_user_nickname));
    }

    @Test
    public void copyIdOpenPolicyAndResetThroughServer() throws Exception
    {
        menu();
        phone.tap("내 정보");
        String strId = UUtil.getDevicesUUID(mApp);
        assertEquals(strId, ((TextView) phone.find("tv_deviceid")).getText().toString());
        phone.tap("기기 번호 복사");
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(strId, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(phone.find("tv_deviceid_copy"));
        assertTrue(phone.texts().contains("민지"));

        phone.tap("이용약관");
        assertTrue(phone.top() instanceof WebFragmentActivity);
        // The terms button opens the privacy page with an appname query.
        assertTrue(phone.top().getIntent().getStringExtra(mApp.getString(R.string.extra_start_url)).contains("privacy/?appname="));
        phone.tap("back");

        // The marker file shows that a reset deletes what is stored under RES_PATH.
        File mark = new File(UDefine.RES_PATH(mApp), "mark");
        assertTrue(mark.createNewFile());
        // The agreement is checked as set first, so the false afterwards shows the server dropped
        // the device.
        assertTrue(sServer.device(strId).agreement);
        phone.tap("계정 초기화");
        phone.tap("초기화");
        phone.tap("확인");
        // 서버는 기기를 잊고, 파일과 설정은 지워지고, 앱은 처음부터 (MainActivity -> 권한 안내)
        assertFalse(sServer.device(strId).agreement);
        assertFalse(mark.exists());
        assertEquals("", nickname());
        assertTrue(phone.top() instanceof AuthorityActivity);
    }

    @Test
    public void leaveEndsAppAndFailedRequestKeepsEverything()
    {
        menu();
        String strId = UUtil.getDevicesUUID(mApp);
        // 서버에 닿지 않으면: 알림만, 아무것도 지우지 않는다
        System.setProperty("server.url", "http://127.0.0.1:1/");
        phone.tap("내 정보");
        System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        phone.tap("계정 초기화");
        phone.tap("초기화");
        assertEquals(mApp.getString(R.string.toast_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MyInfoActivity);
        assertEquals("민지", nickname());
        assertTrue(sServer.device(strId).agreement);
        phone.tap("back");

        // 탈퇴: 서버가 기기를 잊고 앱이 끝난다 (다시 시작하지 않는다)
        phone.tap("내 정보");
        phone.tap("회원 탈퇴");
        // In this dialog the leave action sits on the "no" button.
        phone.tap("udialog_bt_no");   // 대화상자의 "회원 탈퇴" 버튼
        phone.tap("확인");
        // No activity is left: leaving ends the app instead of restarting it.
        assertNull(phone.top());
        assertFalse(sServer.device(strId).agreement);
        assertEquals("", nickname());
    }
}
