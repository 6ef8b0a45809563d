/*
 * Holds mutable static state shared across screens (story values carried from page to page,
 * rewarded-video counters, flags), the key and IV used to decrypt server replies, and builders for
 * folders and the HTTP client. Each folder getter runs mkdirs on every call and returns the path
 * with a trailing slash; getHeader builds an OkHttpClient that adds device, package and version
 * headers to every request it sends.
 */
package com.brivirio.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fentevia.util.UUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UDefine {

    // 스토리 진행중 이전 페이지 값 유지
    public static String SAVE_BG = "";
    public static String SAVE_BGM = "";
    public static String SAVE_CTER = "";
    public static String SAVE_REPLY_CTER = "";
    public static String SAVE_EXTRA = "";
    public static String SAVE_REPLY_EXTRA = "";
    public static String SAVE_EFFECT = "";
    public static String SAVE_REPLY_EFFECT = "";
    public static int SAVE_CTER_POS = 0;
    public static int SAVE_REPLY_CTER_POS = 0;
    public static int SAVE_EXTRA_POS = 0;
    public static int SAVE_REPLY_EXTRA_POS = 0;

    // 보상형 동영상 광고
    public static int AD_VIDEO_ORG_MAX_COUNT = 0;
    public static int AD_VIDEO_MAX_COUNT = 0;
    public static int AD_VIDEO_USE_COUNT = 0;
    public static int AD_VIDEO_DELAY_TIME = 0;
    public static int AD_VIDEO_AD_REGEN_TIME = 0;
    public static int AD_VIDEO_AD_REGEN = 0;
    public static int AD_VIDEO_AD_FREE_NO = 0;

    public static boolean AGREEMENT_ACTIVITY = false;
    public static boolean isPhone = true;
    public static int USER_GACHA_POINT = 0;

    // 서버 응답 암호화 (AES/CBC/PKCS5Padding)
    public static final String AES_KEY = "brivirio.singles";
    /**
     * Key and IV are each 16 ASCII characters, so their UTF-8 bytes give AES-128 and the 16-byte
     * IV that CBC requires.
     */
    public static final String AES_IV = "fentevia.chatapp";

    // 서버 주소 (system property server.url 로 변경 가능)
    public static String SERVER_URL() {
        // An unset property falls back to the built-in default; a value without a trailing slash
        // gets one, so paths can be appended directly.
        String url = System.getProperty("server.url", "https://comics.example/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static String BASE_PATH(Context context) {
        return makeDir(context.getExternalFilesDir(null) + "/");
    }

    public static String SD_PATH(Context context) {
        return BASE_PATH(context);
    }

    public static String RES_PATH(Context context) {
        // Goes through BASE_PATH, so the base folder is created too before res/ is added under it.
        return makeDir(BASE_PATH(context) + "res/");
    }

    public static String SHARED_PATH(Context context) {
        return makeDir(BASE_PATH(context) + "shared/");
    }

    public static String GACHA_PATH(Context context) {
        return makeDir(BASE_PATH(context) + "gacha/");
    }

    private static String makeDir(String path) {
        // mkdirs creates missing parents and returns false if the folder exists; the result is
        // ignored, so the path is returned either way.
        new File(path).mkdirs();
        return path;
    }

    // 회차 캐쉬 파일명
    public static String FILE_JSON(String cid) {
        return cid + ".json";
    }

    // 공유 파일(shared_*) 여부
    public static boolean isSharedFile(String name) {
        return name.startsWith("shared_");
    }

    // 요청마다 dvid / package / version 해더 추가
    public static OkHttpClient getHeader(Context context) {
        // Read once when the client is built and captured by the interceptor, so all requests
        // through this client carry these values.
        final String dvid = UUtil.getDevicesUUID(context);
        final String pkg = context.getPackageName();
        String ver = "";
        try {
            // If the lookup fails, version stays an empty string, not null, for the header below.
            ver = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        final String version = ver;

        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("dvid", dvid)
                        .addHeader("package", pkg)
                        .addHeader("version", version)
                        .build();
                return chain.proceed(request);
            }
        }).build();
    }
}
