/*
 * Static helpers: the full-version flag, toasts, AES decryption of server data and stored gacha
 * images, JSON lists kept in preferences, and download planning. setDownList and getDownloadList
 * collect URLs of files not yet stored under their hashed name, and getDownList turns such a table
 * into DownLoadData entries. Parsing and decryption helpers catch errors and return a partial or
 * empty list or null instead of throwing.
 */
package com.brivirio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.brivirio.data.BookMarkData;
import com.brivirio.data.CardData;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.signle.delicious.R;
import com.fentevia.util.UFile;
import com.fentevia.util.UPreferences;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    // 전체 버전 결제 여부 (서버 charge 값 / 결제 등록)
    public static boolean isCharge(Context context) {
        // False until PaymentActivity stores true after a registered full-version purchase.
        return UPreferences.getBoolean(context, context.getString(R.string.pref_full_version_payment), false);
    }

    // 토스트 생성 (show 는 호출한 쪽에서)
    public static Toast showCustomToast(Context context, String msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }

    // 4번째 인자: 호출부 모두 false, 기본 토스트
    public static Toast showCustomToast(Context context, String msg, int duration, boolean isCustom) {
        // isCustom is ignored, so this equals the three-argument form.
        return showCustomToast(context, msg, duration);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    // AES/CBC/PKCS5Padding 복호화, 실패시 null
    public static byte[] getByteDecrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV are the UTF-8 bytes of UDefine.AES_KEY and AES_IV; any failure, such as
            // input whose length isn't a multiple of 16 or bad padding, returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UDefine.AES_KEY.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(UDefine.AES_IV.getBytes("UTF-8")));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // 저장된 가챠 이미지 (Base64 + AES) 복호화
    public static byte[] getDecryptionImageData(Context context, String dirPath, String fileName) {
        try {
            // The file text is Base64-decoded, then decrypted; an exception while reading or
            // decoding gives null, as does a failed decrypt.
            return getByteDecrypt(Base64.decode(UFile.readFile(dirPath, fileName), Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    // 파일 저장 이름
    public static String getHashCode(String name) {
        // Null or empty names give an empty string instead of a hash; setDownList stores and looks
        // up files under this hashed name.
        return TextUtils.isEmpty(name) ? "" : UFile.getHashCode(name);
    }

    public static void setGachaEpisodeNo(Context context, String no) {
        UPreferences.setString(context, "pref_gacha_episode_no", no);
    }

    public static String getGachaEpisodeNo(Context context) {
        return UPreferences.getString(context, "pref_gacha_episode_no");
    }

    public static List<BookMarkData> getBookMarkData(Context context) {
        return getBookMarkData(context, UPreferences.getString(context, context.getString(R.string.pref_bookmark_cid)));
    }

    public static List<BookMarkData> getBookMarkData(Context context, String strJson) {
        List<BookMarkData> list = new ArrayList<BookMarkData>();
        try {
            // Any exception, from a null or malformed string or a bad item, stops parsing and
            // returns the items read so far, which is empty if the array itself fails.
            JSONArray jary = new JSONArray(strJson);
            for (int i = 0; i < jary.length(); i++) {
                BookMarkData data = new BookMarkData();
                data.setData(jary.getJSONObject(i));
                list.add(data);
            }
        } catch (Exception e) {
        }
        return list;
    }

    // 엔딩 이미지 파일명 목록
    public static List<String> getEndingImage(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            // Same rule as the bookmark parser: an error keeps only the names read before it.
            JSONArray jary = new JSONArray(UPreferences.getString(context, context.getString(R.string.pref_ending_image)));
            for (int i = 0; i < jary.length(); i++) {
                list.add(jary.getString(i));
            }
        } catch (Exception e) {
        }
        return list;
    }

    // 다운로드 필요한 파일 추가 (url -> "down"), 해쉬 이름으로 이미 있으면 제외
    public static void setDownList(Context context, Hashtable<String, String> configs, String res_url, String shared_url, String strFileName) {
        if(TextUtils.isEmpty(strFileName))
            return;

        // Names without a dot, that is with no extension, are ignored.
        if(strFileName.indexOf(".") > -1) {
            // Lookup order: a file under the hashed name means nothing to do; a file under the
            // plain name is renamed to the hashed one; only when neither exists is the URL queued.
            // E.g. shared_a.png is checked in the shared folder and, if absent, shared_url +
            // shared_a.png is queued.
            String cFileName = Util.getHashCode(strFileName);
            if(UDefine.isSharedFile(strFileName)) {
                File check = new File(UDefine.SHARED_PATH(context), cFileName);
                if(!check.exists()) {
                    check = new File(UDefine.SHARED_PATH(context), strFileName);
                    if(!check.exists()) {
                        // The full URL is the key, so a name listed twice is queued once.
                        configs.put(shared_url + strFileName, "down");
                    }else {
                        check.renameTo(new File(UDefine.SHARED_PATH(context), cFileName));
                    }
                }
            }else {
                File check = new File(UDefine.RES_PATH(context), cFileName);
                if(!check.exists()) {
                    check = new File(UDefine.RES_PATH(context), strFileName);
                    if(!check.exists()) {
                        configs.put(res_url + strFileName, "down");
                    }else {
                        check.renameTo(new File(UDefine.RES_PATH(context), cFileName));
                    }
                }
            }
        }
    }

    // 카드 이미지/사운드 중 dirPath 에 없는 것 (url + 파일명 -> 파일명)
    public static Hashtable<String, String> getDownloadList(List<CardData> list, String dirPath) {
        Hashtable<String, String> hash = new Hashtable<String, String>();
        for (CardData card : list) {
            // Checks both the image and the sound of every card; e.g. a missing a.png with strUrl
            // u/ adds u/a.png mapped to a.png.
            for (String name : new String[]{card.strImage, card.strSound}) {
                if (!TextUtils.isEmpty(name) && !new File(dirPath, getHashCode(name)).exists())
                    hash.put(card.strUrl + name, name);
            }
        }
        return hash;
    }

    // FileDownLoad 용 목록 (저장 이름은 FileDownLoad 가 해쉬)
    public static ArrayList<DownLoadData> getDownList(Hashtable<String, String> hash, Enumeration<String> keys, String dirPath) {
        ArrayList<DownLoadData> list = new ArrayList<DownLoadData>();
        // Hashtable enumeration has no set order, so entries need not follow insertion order; keys
        // should come from hash, or hash.get gives a null save name.
        while (keys.hasMoreElements()) {
            DownLoadData data = new DownLoadData();
            data.strUrl = keys.nextElement();
            data.strSaveFileName = hash.get(data.strUrl);
            data.strSavePath = dirPath;
            list.add(data);
        }
        return list;
    }
}
