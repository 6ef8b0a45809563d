/*
 * Wraps calls to the "single/app/" server endpoints, mapping integer request codes to
 * SingleInterface methods. The three sendBasic overloads fill missing string arguments with "" and
 * all end in the four-argument form, which picks the call by type. sendChargeGoogle does the same
 * for the two Google purchase codes, and sendAdNative always sends one fixed call. Each path
 * enqueues the request asynchronously and reports to onComlpetedListener. The listener gets the
 * body bytes on a successful HTTP status, or null when the status fails, the body can't be read or
 * the request fails.
 */
package com.brivirio.retrofit;

import android.content.Context;

import com.brivirio.data.GoogleProductData;
import com.brivirio.util.UDefine;
import com.fentevia.util.UFile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SingleClass
{
    private Context mContext;
    /**
     * Built once in the constructor and reused for every request from this instance.
     */
    private SingleInterface mInterface;

    public SingleClass(Context context)
    {
        mContext = context;

        // 싱글서버 인터페이스 열기
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UDefine.SERVER_URL() + "single/app/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(UDefine.getHeader(mContext)) // 추가 해더 설정
                .build();

        mInterface = retrofit.create(SingleInterface.class);
    }

    /**
     * For codes that take no argument; both n and c are sent on as "".
     */
    public void sendBasic(int type, final onComlpetedListener mListener)
    {
        sendBasic(type, "", mListener);
    }

    /**
     * For codes that use only n; c becomes "".
     */
    public void sendBasic(int type, String n, final onComlpetedListener mListener)
    {
        sendBasic(type, n, "", mListener);
    }

    /**
     * n is the single argument of most codes, and c is read only by codes 18 and 19. Purchase
     * codes 2 and 12 go through sendChargeGoogle instead.
     */
    public void sendBasic(int type, String n, String c, final onComlpetedListener mListener)
    {
        Call<ResponseBody> call = null;

        // 로그인
        if(type == 1)
        {
            // Starts empty, so a missing or empty file sends an empty value rather than null.
            String dvid = "";

            // The file's raw bytes become a String in the platform default charset before being
            // sent.
            byte[] bytes = UFile.readFile(UDefine.SD_PATH(mContext), ".secret.dat");

            if(bytes != null && bytes.length > 0)
                dvid = new String(bytes);

            // Watch the mapping: n goes out as the "dvid" query, the file content as
            // "secret_device_id", and the app's package name as "packageName".
            call = mInterface.sendMemberCheck(n, dvid, mContext.getPackageName());
        }
        // 구글 푸시 refresh
        else if(type == 5)
            call = mInterface.sendPush(n);
        // CID 리스트
        else if(type == 9)
            call = mInterface.sendListCid();
        // 책 읽기 로그
        else if(type == 4)
            call = mInterface.sendReadLog(n);
        // 동의서 정보
        else if(type == 7)
            call = mInterface.sendAgreementUpdate();
        // 성인동의 정보
        else if(type == 6)
            call = mInterface.sendAgreementChild();
        // 회원 탈퇴
        else if(type == 8)
            call = mInterface.sendMemberLeave(n);
        // 가차 리스트
        else if(type == 11)
            call = mInterface.sendGachaList();
        // 가차 뽑기 log
        else if(type == 14)
            call = mInterface.sendGachaPullLog(n);
        // 가차 포인트 log
        else if(type == 16)
            call = mInterface.sendGachaPointLog(n);
        // 에피소드 상세 정보
        else if(type == 10)
            call = mInterface.sendEpisode(n);
        // 가차 상세 정보
        else if(type == 13)
            call = mInterface.sendGachaInfo(n);
        // 원스토어 충전
        else if(type == 3)
            call = mInterface.sendChargeOneStore(n);
        // 가차 일반 원스토어 충전
        else if(type == 15)
            call = mInterface.sendGachaChargeOneStore(n);
        // 유저 정보
        else if(type == 17)
            call = mInterface.sendUserInfo();
        // 동영상광고
        else if(type == 18)
            call = mInterface.sendAdVideo(n, c);
        // 광고 에러 전송
        else if(type == 19)
            call = mInterface.sendAdError(n, c);

        // Same completion pattern as every other method here: bytes on a 2xx status, null
        // otherwise.
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if(response.isSuccessful())
                {
                    byte[] b = null;

                    try { b = response.body().bytes(); }
                    catch (Exception e) {}

                    mListener.onComplete(b);
                }
                else
                {
                    mListener.onComplete(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                mListener.onComplete(null);
            }
        });
    }

    /**
     * Type 2 sends to the regular charge endpoint and 12 to the gacha charge endpoint, with the
     * same five purchase fields. The time goes out as its decimal text, e.g. longTime
     * 1700000000000 becomes "1700000000000".
     */
    public void sendChargeGoogle(int type, GoogleProductData data, final onComlpetedListener mListener)
    {
        Call<ResponseBody> call = null;

        if(type == 2)
            call = mInterface.sendChargeGoogle(data.strProductId, data.strOriginalJson, data.strSignature, data.strOrderId, "" + data.longTime);
        else if(type == 12)
            call = mInterface.sendGachaChargeGoogle(data.strProductId, data.strOriginalJson, data.strSignature, data.strOrderId, "" + data.longTime);

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if(response.isSuccessful())
                {
                    byte[] b = null;

                    try { b = response.body().bytes(); }
                    catch (Exception e) {}

                    mListener.onComplete(b);
                }
                else
                {
                    mListener.onComplete(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                mListener.onComplete(null);
            }
        });
    }

    /**
     * Same contract as in ChatBookClass: full body bytes, or null on any failure.
     */
    public interface onComlpetedListener
    {
        void onComplete(byte[] bianry);
    }

    // 네이티브 광고 로그
    public void sendAdNative(String strHeadline, String strCallToAction, int nTime, int nIndex, final onComlpetedListener mListener)
    {
        // Unlike the other methods, mListener may be null here. Every callback checks it, so a
        // caller can send the log without waiting for a result.
        Call<ResponseBody> call = mInterface.sendAdNative(strHeadline, strCallToAction, nTime, nIndex);

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if(response.isSuccessful())
                {
                    byte[] b = null;

                    try { b = response.body().bytes(); }
                    catch (Exception e) {}

                    if(mListener != null)
                        mListener.onComplete(b);
                }
                else
                {
                    if(mListener != null)
                        mListener.onComplete(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                if(mListener != null)
                    mListener.onComplete(null);
            }
        });
    }
}
