package com.brivirio;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.WebFragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase
{
    @Test
    public void launcherReachesMenuWithBannerAndEpisodeList()
    {
        assertTrue(menu() instanceof LogoActivity);
        // Version label shown on the menu.
        assertTrue(phone.texts().contains("ver 1.0_1"));
        assertEquals(View.VISIBLE, phone.find("rl_banner").getVisibility());
        phone.tap("iv_bookmark");
        // The episode list holds four chapters.
        assertEquals(4, ((RecyclerView) phone.find("rv_bookmark")).getAdapter().getItemCount());
        assertTrue(phone.texts().contains("1화 다시 만난 봄"));
    }

    @Test
    public void bannerOpensItsLink()
    {
        menu();
        phone.tap("rl_banner");
        assertTrue(phone.top() instanceof WebFragmentActivity);
        // The banner link is built on the server URL and carries device_enc.
        assertTrue(phone.texts().contains(System.getProperty("server.url") + "single/shared/shared_event.html?device_enc="));
    }
}
