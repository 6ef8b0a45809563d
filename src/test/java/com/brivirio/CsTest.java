package com.brivirio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brivirio.activity.CsActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer-support flow: input checks run before any request is sent, and the test server records
 * each inquiry that arrives.
 */
public class CsTest extends AppCase
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void inquirySentFromSupportPage()
    {
        menu();
        phone.tap("고객센터");
        phone.tap("link=appcs://write");
        for(String step : new String[] {"et_name=민지", "et_email=minji@example.com", "et_text=카드가 안 보여요", "보내기"})
            phone.tap(step);
        // The success dialog has to be shown before the confirm tap, because that tap closes the
        // form and returns to the support page.
        assertTrue(phone.texts().contains(mApp.getString(R.string.dialog_cs_ok)));
        phone.tap("확인");
        assertTrue(phone.top() instanceof WebFragmentActivity);

        // Exactly one inquiry may reach the server, and app_type is always sent as SINGLE.
        assertEquals(1, device().inquiries.size());
        Map<String, String> q = device().inquiries.get(0);
        assertEquals("SINGLE", q.get("app_type"));
        assertEquals("민지", q.get("name"));
        assertEquals("minji@example.com", q.get("email"));
        assertEquals("카드가 안 보여요", q.get("txt"));
    }

    @Test
    public void textCheckedBeforeEmailAndPhotoSentAsPart() throws Exception
    {
        // Check order: an empty text is reported before a missing email, so filling only the email
        // still gives the contents toast.
        Activity cs = phone.start(new Intent(mApp, CsActivity.class));
        phone.tap("보내기");
        assertEquals(mApp.getString(R.string.cs_contents_toast), ShadowToast.getTextOfLatestToast());
        phone.tap("et_email=a@b.c");
        phone.tap("보내기");
        assertEquals(mApp.getString(R.string.cs_contents_toast), ShadowToast.getTextOfLatestToast());
        // The email is cleared after the text is added, so only the email check can fail here.
        phone.tap("et_email=");
        phone.tap("et_text=문의");
        phone.tap("보내기");
        assertEquals(mApp.getString(R.string.cs_email_toast), ShadowToast.getTextOfLatestToast());
        // None of the three rejected tries may send a request.
        assertTrue(device().inquiries.isEmpty());

        // 사진: 갤러리에서 골라 cs_thumb.jpg 로 받은 뒤 보내면 mms 파트로 간다
        phone.tap("iv_photo");
        phone.tap(mApp.getString(R.string.btn_gallery));
        Intent pick = phone.mExternal.get(phone.mExternal.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] arrPhoto = {1, 2, 3, 4, 5};
        // No real gallery exists, so the test writes the picked image to cs_thumb.jpg itself; the
        // attachment must carry exactly these bytes.
        Files.write(new File(UDefine.SD_PATH(mApp), "cs_thumb.jpg").toPath(), arrPhoto);
        shadowOf(cs).receiveResult(pick, Activity.RESULT_OK, null);
        phone.tap("et_email=a@b.c");
        phone.tap("보내기");
        assertEquals(1, device().inquiries.size());
        assertArrayEquals(arrPhoto, device().attachments.get(0));
    }

    @Test
    public void refusedInquiryShowsErrorNotLastDialog()
    {
        CsActivity cs = (CsActivity) phone.start(new Intent(mApp, CsActivity.class));
        phone.tap("iv_photo");                  // 사진 고르기 (카메라 / 갤러리)
        phone.tap("back");
        // A fail state must bring up the load-error dialog and must not bring back the photo
        // chooser that was closed earlier.
        cs.onCallResult("{\"state\":\"fail\"}".getBytes());
        phone.settle();
        assertTrue(phone.texts().contains(mApp.getString(R.string.dialog_data_load_error)));
        assertTrue(phone.find(mApp.getString(R.string.btn_gallery)) == null);
    }
}
