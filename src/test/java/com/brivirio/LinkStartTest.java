package com.brivirio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.signle.delicious.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class LinkStartTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Page passed through the link; it has to come back unchanged as the start URL extra.
     */
    private final String strPage = "http://127.0.0.1/single/shared/shared_event.html";

    private String startUrl()
    {
        return phone.top().getIntent().getStringExtra(mApp.getString(R.string.extra_start_url));
    }

    @Test
    public void deepLinkOnFreshInstallAsksTermsAndNicknameThenShowsPage()
    {
        // Uri.encode keeps the page URL's own separators inside a single query value.
        Intent link = phone.link("brivirio://start?extra_push_id=7&extra_start_url=" + Uri.encode(strPage));
        // The link has to resolve to RemoteStartActivity.
        assertEquals(RemoteStartActivity.class.getName(), link.getComponent().getClassName());
        phone.start(link);
        // 약관과 닉네임이 링크의 페이지 위에 뜨고, 닫으면 그 페이지, appfinish 로 메뉴
        for(String step : new String[] {"전체 동의", "동의", "et_nickname=민지", "변경"}) phone.tap(step);
        assertTrue(phone.top() instanceof WebFragmentActivity);
        assertEquals(strPage, startUrl());
        phone.tap("link=appfinish://");
        assertTrue(phone.top() instanceof LogoActivity);
    }

    @Test
    public void pushExtrasOpenPageAndLinkWithoutPageOpensMenu()
    {
        Activity old = menu();
        Intent push = new Intent(mApp, RemoteStartActivity.class)
                .putExtra(mApp.getString(R.string.extra_push_id), "8").putExtra(mApp.getString(R.string.extra_start_url), strPage);
        phone.start(push);
        assertTrue(phone.top() instanceof WebFragmentActivity);
        assertEquals(strPage, startUrl());
        phone.tap("back");

        // A link without a page still opens the menu, as a new activity rather than the old one.
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("brivirio://start?extra_push_id=9")).setClass(mApp, RemoteStartActivity.class));
        assertTrue(phone.top() instanceof LogoActivity);
        assertNotSame(old, phone.top());
    }
}
