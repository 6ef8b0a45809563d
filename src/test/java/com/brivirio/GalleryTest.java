package com.brivirio;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.GridView;

import com.brivirio.activity.GalleryActivity;
import com.brivirio.activity.GalleryViewActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.fentevia.util.UPreferences;
import com.fentevia.view.ZoomImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GalleryTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** 그리드 n 번째 칸의 잠금 표시 (그림을 내려받은 뒤 그리드가 채워진다) */
    private int lock(int n)
    {
        GridView gv = (GridView) phone.find("gv_gallery");
        for(int i = 0; i < 10 && gv.getChildCount() <= n; i++) phone.settle();
        return gv.getChildAt(n).findViewById(R.id.lay_secret).getVisibility();
    }

    @Test
    public void endingPictureUnlocksAfterStoryShowsIt()
    {
        menu();
        phone.tap("갤러리");
        // The cell stays locked until the story has shown the ending picture; tapping it only
        // shows a toast.
        assertEquals(View.VISIBLE, lock(0));
        phone.tap("gv_gallery#0");
        assertTrue(phone.top() instanceof GalleryActivity);
        assertEquals(mApp.getString(R.string.toast_picture_close), ShadowToast.getTextOfLatestToast());
        phone.tap("back");

        // 3화를 목록에서 골라 2 쪽 (엔딩 그림) 까지
        phone.tap("iv_bookmark");
        phone.tap("rv_bookmark#2");
        phone.tap("이어보기");
        // Waits up to ten settles for the download; the next two taps then reach page 2, which
        // shows the event photo.
        for(int i = 0; i < 10 && !phone.texts().contains("예쁘지?"); i++) phone.settle();   // 내려받기 뒤 첫 쪽
        phone.tap("lay_viewer");
        phone.tap("lay_viewer");
        assertEquals(mApp.getString(R.string.toast_event_photo), ShadowToast.getTextOfLatestToast());
        phone.tap("back");

        phone.tap("갤러리");
        assertEquals(View.GONE, lock(0));
        phone.tap("gv_gallery#0");
        assertTrue(phone.top() instanceof GalleryViewActivity);
        // The picture is passed by its plain name, not by its hashed file name.
        assertEquals("ending_01.png", phone.top().getIntent().getStringExtra(mApp.getString(R.string.extra_gallery_name)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void narrowPictureFitsWidthAndIsCentred()
    {
        ZoomImageView view = new ZoomImageView(mApp);
        view.layout(0, 0, 100, 400);
        // A 50x300 bitmap in a 100x400 view: scale = 100 / 50 = 2, so the image is 100x600 and is
        // moved by (400 - 600) / 2 = -100 on y and 0 on x.
        view.setImageBitmap(Bitmap.createBitmap(50, 300, Bitmap.Config.ARGB_8888));
        // Gives the view time to apply its matrix after the image is set.
        phone.pass(200);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(-100f, values[Matrix.MTRANS_Y], 0.5f);     // 600 높이의 가운데가 400 화면의 가운데
    }

    @Test
    public void galleryDownloadsByNameAndLocksEachPicture()
    {
        // Two ending pictures; only the shared one is marked as seen, under the pref key prefix
        // plus its name, so cell 0 stays locked and cell 1 opens.
        UPreferences.setString(mApp, mApp.getString(R.string.pref_ending_image), "[\"ending_01.png\",\"shared_bg_night.png\"]");
        UPreferences.setBoolean(mApp, mApp.getString(R.string.pref_event_img) + "shared_bg_night.png", true);
        phone.start(new Intent(mApp, GalleryActivity.class));

        assertEquals(View.VISIBLE, lock(0));
        assertEquals(View.GONE, lock(1));
        // shared_ 그림은 shared 주소에서 SHARED_PATH 로, 나머지는 회차 주소에서 RES_PATH 로 (해쉬 이름)
        assertTrue(new File(UDefine.RES_PATH(mApp), Util.getHashCode("ending_01.png")).length() > 0);
        assertTrue(new File(UDefine.SHARED_PATH(mApp), Util.getHashCode("shared_bg_night.png")).length() > 0);
    }
}
