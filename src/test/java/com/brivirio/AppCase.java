package com.brivirio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brivirio.run.Phone;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stub.GameServer;

/** 테스트 공통: 대역 게임 서버를 띄우고 server.url 을 맞춘 뒤, 폰(Phone)으로 앱을 사용자처럼 쓴다. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppCase
{
    protected static GameServer sServer;
    protected Phone phone;

    @BeforeClass
    public static void startServer()
    {
        sServer = new GameServer(0, new File("stubs/server/data"));
        sServer.start();
        // The URL is built from getPort() after start, so it follows whatever port the server
        // took, and it is set before any phone starts.
        System.setProperty("server.url", "http://127.0.0.1:" + sServer.getPort() + "/");
    }

    @AfterClass
    public static void stopServer()
    {
        sServer.stop();
    }

    @Before
    public void newPhone()
    {
        phone = new Phone();
        // Static values live on between tests in the same JVM, so each test resets this one.
        UDefine.AGREEMENT_ACTIVITY = false;     // 새 프로세스처럼 (앞 테스트의 메뉴가 남긴 값)
        // 자동 진행은 꺼 둔 사용자 (iv_auto 가 저장하는 값): 탭마다 한 쪽씩
        UPreferences.setInt(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.pref_auto), -1);
    }

    /** 이 폰의 서버 쪽 상태 */
    protected GameServer.Device device()
    {
        return sServer.device(UUtil.getDevicesUUID(RuntimeEnvironment.getApplication()));
    }

    /** 런처부터 권한 안내, 약관 동의, 닉네임을 거쳐 메인 메뉴까지 */
    protected Activity menu()
    {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for(String step : new String[] {"다음", "전체 동의", "동의", "et_nickname=민지", "변경"})
        {
            // Waits on the part before '=', because "et_nickname=민지" looks for the et_nickname
            // view.
            until(step.split("=")[0]);
            phone.tap(step);
        }
        return phone.top();
    }

    /** 뷰 (id 나 보이는 글) 가 나올 때까지 기다린다: 서버 응답과 다운로드는 실제 시간이 든다 (20 초 이내) */
    protected View until(String name)
    {
        long lEnd = System.currentTimeMillis() + 20000;
        while(phone.find(name) == null && System.currentTimeMillis() < lEnd) phone.settle();
        return phone.find(name);
    }
}
