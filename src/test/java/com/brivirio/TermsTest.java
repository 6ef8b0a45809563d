package com.brivirio;

import android.content.Context;
import android.content.Intent;

import com.brivirio.activity.AgreementActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tests for the consent screen. A missing box only shows a toast. A failed or non-JSON server
 * answer shows the load error and keeps the screen open. A guardian consent stored earlier still
 * holds after the screen resumes.
 */
public class TermsTest extends AppCase
{
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** 런처에서 권한 안내를 지나 약관 화면까지 (서버가 아직 동의 없음이라 한다) */
    private void toAgreement()
    {
        phone.start(new Intent(mContext, MainActivity.class));
        phone.tap("다음");
        assertTrue(phone.top() instanceof AgreementActivity);
    }

    @Test
    public void missingBoxToastsThenAllAgreesAndReachesMenu()
    {
        toAgreement();
        phone.tap("cb_presonal");
        phone.tap("동의");
        assertEquals(mContext.getString(R.string.toast_agreement_need), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AgreementActivity);
        // The refused tap must also leave the device's recorded agreement unset.
        assertFalse(device().agreement);

        phone.tap("전체 동의");
        phone.tap("동의");
        assertTrue(device().agreement);
        phone.tap("닫기");      // 첫 실행의 닉네임 화면
        assertTrue(phone.top() instanceof LogoActivity);
    }

    @Test
    public void agreementRequestWithNoAnswerToasts()
    {
        System.setProperty("server.url", "http://127.0.0.1:1/");     // 서버에 닿지 않는다
        try
        {
            phone.start(new Intent(mContext, AgreementActivity.class));
        }
        finally
        {
            // The address is restored before the taps. The agreement request must still fail, so
            // this test relies on the address being read when the activity starts.
            System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        }
        phone.tap("전체 동의");
        phone.tap("동의");
        assertEquals(mContext.getString(R.string.dialog_data_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AgreementActivity);
    }

    @Test
    public void agreementAnswerThatIsNotJsonToasts() throws Exception
    {
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);     // 200 으로 JSON 아닌 글을 주는 서버
        busy.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        // Binding port 0 takes a free port, so the real port is read back from the bound address.
        System.setProperty("server.url", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        try
        {
            phone.start(new Intent(mContext, AgreementActivity.class));
            phone.tap("전체 동의");
            phone.tap("동의");
        }
        finally
        {
            // Restored even if a tap throws. The busy server is stopped only after the taps,
            // because the reply must come from it.
            System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
            busy.stop(0);
        }
        assertEquals(mContext.getString(R.string.dialog_data_load_error), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AgreementActivity);
    }

    @Test
    public void recordedGuardianConsentKeptAcrossResumes()
    {
        // This is stored before the screen opens, so the screen must find it on its own.
        UPreferences.setBoolean(mContext, mContext.getString(R.string.pref_agreement_child), true);   // 전에 받아 둔 보호자 동의
        toAgreement();
        phone.tap("만 14세 미만입니다");
        phone.tap("개인정보 보기");     // 웹 화면을 다녀오면 약관 화면이 다시 resume 된다
        phone.tap("back");
        assertTrue(phone.top() instanceof AgreementActivity);
        // After the resume, the stored consent must make this button report success and leave the
        // screen open.
        phone.tap("보호자 동의");
        assertEquals(mContext.getString(R.string.toast_agreement_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof AgreementActivity);
        phone.tap("전체 동의");
        phone.tap("동의");
        assertTrue(device().agreement);
    }
}
