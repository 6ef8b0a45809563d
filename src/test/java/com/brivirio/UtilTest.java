package com.brivirio;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.brivirio.data.CardData;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.retrofit.down.FileDownLoad;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests for the Util helpers (server answer and card image decryption, download lists), the
 * progress dialog and download cancel.
 */
public class UtilTest extends AppCase
{
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void decryptServerAnswersAndCardImages() throws Exception
    {
        byte[] body;
        // read_book=0 marks no chapter as read, yet the reply still carries the agreement flag.
        try(InputStream in = new URL(System.getProperty("server.url") + "single/app/app_read_log.php?read_book=0").openStream())
        {
            body = in.readAllBytes();
        }
        // The body is Base64 text of the AES bytes, so it is decoded before it is decrypted.
        String strJson = new String(Util.getByteDecrypt(Base64.decode(body, Base64.DEFAULT)), StandardCharsets.UTF_8);
        assertTrue(strJson.contains("\"agreement\":\"N\""));
        // 암호문이 아니면 null (호출하는 쪽은 원문을 쓴다)
        assertNull(Util.getByteDecrypt("{\"state\":\"success\"}".getBytes(StandardCharsets.UTF_8)));
        assertNull(Util.getByteDecrypt(null));

        // 카드 그림: 저장된 Base64(AES(png)) 를 풀면 PNG
        String strGacha = UDefine.GACHA_PATH(mContext);
        // Saved under the hash of its name, the same name the download lists look for.
        Files.copy(new File("stubs/server/data/files/gacha/card1.png").toPath(), new File(strGacha, Util.getHashCode("card1.png")).toPath());
        byte[] png = Util.getDecryptionImageData(mContext, strGacha, Util.getHashCode("card1.png"));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // No file exists under the hashed name of card3, which gives null rather than an
        // exception.
        assertNull(Util.getDecryptionImageData(mContext, strGacha, Util.getHashCode("card3.png")));
    }

    @Test
    public void downloadListsSkipSavedAndRenameRawFiles() throws Exception
    {
        File res = new File(UDefine.RES_PATH(mContext)), shared = new File(UDefine.SHARED_PATH(mContext));
        assertTrue(new File(res, Util.getHashCode("saved.png")).createNewFile());   // 이미 해쉬 이름으로 받은 파일
        assertTrue(new File(res, "raw.png").createNewFile());                       // 예전 이름 그대로인 파일
        assertTrue(new File(shared, "shared_raw.mp3").createNewFile());
        Hashtable<String, String> downs = new Hashtable<>();
        // The empty name and a name with no extension must add nothing and must not throw. Names
        // starting with shared_ go under the second base and the shared folder.
        for(String strName : new String[] {"new.png", "saved.png", "raw.png", "shared_new.png", "shared_raw.mp3", "", "noext"})
            Util.setDownList(mContext, downs, "R/", "S/", strName);
        // A file already present under either name is left out. A file under its plain name is
        // renamed to its hash instead of being fetched again.
        assertEquals(new HashSet<>(Arrays.asList("R/new.png", "S/shared_new.png")), downs.keySet());
        assertTrue(new File(res, Util.getHashCode("raw.png")).exists());
        assertFalse(new File(res, "raw.png").exists());
        assertTrue(new File(shared, Util.getHashCode("shared_raw.mp3")).exists());
        assertFalse(new File(shared, "shared_raw.mp3").exists());

        // 카드: 저장되지 않은 그림과 소리만 (빈 이름 제외)
        String strGacha = UDefine.GACHA_PATH(mContext);
        // The sound of card1 is already saved, so only its image is listed. The empty sound of
        // card2 adds nothing.
        assertTrue(new File(strGacha, Util.getHashCode("card1.mp3")).createNewFile());
        CardData a = new CardData(), b = new CardData();
        a.setData("{\"url\":\"G/\",\"image\":\"card1.png\",\"snd\":\"card1.mp3\"}");
        b.setData("{\"url\":\"G/\",\"image\":\"card2.png\",\"snd\":\"\"}");
        Hashtable<String, String> hash = Util.getDownloadList(Arrays.asList(a, b), strGacha);
        Map<String, String> want = new HashMap<>();
        want.put("G/card1.png", "card1.png");
        want.put("G/card2.png", "card2.png");
        assertEquals(want, hash);
        // Every entry saves into the gacha folder under the plain name the table maps its URL to.
        List<DownLoadData> list = Util.getDownList(hash, hash.keys(), strGacha);
        assertEquals(2, list.size());
        for(DownLoadData data : list)
        {
            assertEquals(want.get(data.strUrl), data.strSaveFileName);
            assertEquals(strGacha, data.strSavePath);
        }
    }

    @Test
    public void downloadProgressPastHundredAndCancelToldOnce()
    {
        // 100 개가 넘는 내려받기: 막대의 최대값이 먼저 서야 진행이 잘리지 않는다
        UDialog dialog = new UDialog(Robolectric.setupActivity(Activity.class));
        // Under the default maximum of 100, a progress of 150 would be cut to 100.
        dialog.setProgress("받는 중", "", 150, 200);
        dialog.showDialog();
        assertEquals(150, dialog.upb_progress.getProgress());

        // 취소는 한 번만 알린다
        List<DownLoadData> list = new ArrayList<>();
        for(String strName : new String[] {"card1.png", "card2.png"})
        {
            DownLoadData data = new DownLoadData();
            data.strUrl = System.getProperty("server.url") + "single/gacha/" + strName;
            data.strSaveFileName = strName;
            // A separate folder under the cache, so nothing saved by other tests is touched.
            data.strSavePath = new File(mContext.getCacheDir(), "cancel").getPath();
            list.add(data);
        }
        AtomicInteger nCancels = new AtomicInteger();
        FileDownLoad down = new FileDownLoad(mContext, 0, list, new FileDownLoad.OnDownloadTaskListener()
        {
            public void onDownloadCancel(int mode) { nCancels.incrementAndGet(); }
            public void onDownloadError(int size, int mode) {}
            public void onDownloadcompleted() {}
            public void onDownloadSize(int size, int totalSize) {}
            public void onDownloadCount(int count, int totalCount) {}
        });
        down.cancel();
        // Waits at most 20 settles for the first cancel, then settles once more so that a second
        // call would be counted.
        for(int i = 0; i < 20 && nCancels.get() == 0; i++) phone.settle();
        phone.settle();
        assertEquals(1, nCancels.get());
    }
}
