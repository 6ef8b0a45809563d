package com.brivirio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirio.activity.CsActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String loaded()
    {
        // The last URL the WebView was asked to load, as recorded by its Robolectric shadow.
        return shadowOf((WebView) phone.find("wv_viewer")).getLastLoadedUrl();
    }

    private void web(String strUrl)
    {
        phone.start(new Intent(mApp, WebFragmentActivity.class).putExtra(mApp.getString(R.string.extra_start_url), strUrl));
    }

    @Test
    public void supportPageWithDeviceEncCsLinkAndAppFinish()
    {
        menu();
        phone.tap("고객센터");
        assertTrue(phone.top() instanceof WebFragmentActivity);
        // 서버의 change_enc (ZW5j+ZGV2/w==) 를 인코딩해서 붙인다
        assertEquals("https://support.example/chatbook/app/cs_list.php?app_type=SINGLE&app_code=bp_single_yandere_amatsuka"
                + "&device_enc=ZW5j%2BZGV2%2Fw%3D%3D", loaded());
        phone.tap("link=appcs://write");
        assertTrue(phone.top() instanceof CsActivity);
        phone.tap("back");
        assertTrue(phone.top() instanceof WebFragmentActivity);
        phone.tap("link=appfinish://");
        assertTrue(phone.top() instanceof LogoActivity);
    }

    @Test
    public void urlGetsDeviceEncOnceAndLinksGoByToken()
    {
        web("");
        assertNull(phone.top());   // 주소가 없으면 닫힌다

        UPreferences.setString(mApp, mApp.getString(R.string.pref_deviceid_enc), "a+b");
        web("http://h/p");
        // The + is percent-encoded as %2B, and the separator is ? or & depending on whether the
        // URL already has a query.
        assertEquals("http://h/p?device_enc=a%2Bb", loaded());
        web("http://h/p?x=1");
        assertEquals("http://h/p?x=1&device_enc=a%2Bb", loaded());
        web("http://h/p?device_enc=z");
        // A URL that already has device_enc keeps its own value and gets no second one.
        assertEquals("http://h/p?device_enc=z", loaded());

        // 토큰은 주소보다 먼저, 대소문자 없이
        phone.tap("link=webbrowser://http://b/y");
        assertEquals("http://b/y", phone.mExternal.get(phone.mExternal.size() - 1).getDataString());
        assertEquals("http://h/p?device_enc=z", loaded());
        // The token is found inside the query and in upper case, and it still opens the support
        // form.
        phone.tap("link=https://h/q?go=APPCS://x");
        assertTrue(phone.top() instanceof CsActivity);
        phone.tap("back");
        // market links go to an outside app as they are.
        phone.tap("link=market://details?id=z");
        assertEquals("market://details?id=z", phone.mExternal.get(phone.mExternal.size() - 1).getDataString());
        phone.tap("link=http://h/next");
        assertEquals("http://h/next", loaded());
        assertTrue(phone.top() instanceof WebFragmentActivity);
    }

    @Test
    public void intentLinkPageErrorAndFileUpload()
    {
        web("http://h/p");
        WebView wv = (WebView) phone.find("wv_viewer");
        // intent: 링크는 브라우저에서 연 것처럼: 앱 안의 화면 (component) 을 바로 열지 못한다
        String strPkg = mApp.getPackageName();
        phone.tap("link=intent://x#Intent;package=" + strPkg + ";component=" + strPkg + "/com.brivirio.activity.CsActivity;end");
        assertTrue(phone.top() instanceof WebFragmentActivity);
        Intent out = phone.mExternal.get(phone.mExternal.size() - 1);
        assertNull(out.getComponent());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // 페이지를 못 불러오면 다시 부르지 않고 알린다
        shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_CONNECT, "", "http://h/p");
        phone.settle();
        assertTrue(phone.texts().contains(mApp.getString(R.string.dialog_webload_error)));

        // 파일 올리기 (API 21+): 고른 파일이 페이지로 간다
        Uri[][] picked = new Uri[1][];
        // Returning true tells the WebView the app will deliver the result through the callback.
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> picked[0] = v, null));
        phone.settle();
        Intent chooser = phone.mExternal.get(phone.mExternal.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/1");
        // The picked URI comes back as an activity result and must reach the page's callback.
        shadowOf(phone.top()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }
}
