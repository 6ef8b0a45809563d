/*
 * Sends customer-service inquiries to the chatbook server. The constructor builds one Retrofit
 * client against the "chatbook/app/" base URL, using the shared header client. sendCs chooses
 * between a multipart POST that carries a stored thumbnail image and a plain GET with the same
 * fields. It then hands the raw response bytes to the caller's listener, or null if anything
 * fails.
 */
package com.brivirio.retrofit;

import android.content.Context;

import com.brivirio.util.UDefine;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatBookClass
{
    /**
     * Set before the Retrofit client is built, because both UDefine.getHeader and UDefine.SD_PATH
     * read it.
     */
    private Context mContext;
    private SingleInterface mInterface;

    public ChatBookClass(Context context)
    {
        mContext = context;

        // 채팅북 서버 인터페이스 열기
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UDefine.SERVER_URL() + "chatbook/app/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(UDefine.getHeader(mContext)) // 추가 해더 설정
                .build();

        mInterface = retrofit.create(SingleInterface.class);
    }

    // 채팅북 고객센터 문의
    public void sendCs(boolean isAdmin, String strName, String strPhone, String strEmail, String strText, final onComlpetedListener mListener)
    {
        Call<ResponseBody> call = null;
        // The attachment path is fixed: whatever file named cs_thumb.jpg sits directly under the
        // app's SD path is what gets uploaded.
        File file = new File(UDefine.SD_PATH(mContext) + "cs_thumb.jpg");

        // Only admin callers with an existing thumbnail get the multipart upload; everyone else
        // goes through the GET overload. Both paths always send "SINGLE" as the app type.
        if(isAdmin && file.exists())
        {
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("mms", file.getName(), requestFile);

            call = mInterface.sendCs("SINGLE", strName, strPhone, strEmail, strText, body);
        }
        else
            call = mInterface.sendCs("SINGLE", strName, strPhone, strEmail, strText);

        // The request runs asynchronously, and the listener is called exactly once on each
        // outcome: success, HTTP error or transport failure.
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if(response.isSuccessful())
                {
                    byte[] b = null;

                    // If the body can't be read, b stays null, so the listener sees the same null
                    // it gets for an HTTP error or a network failure.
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
     * The result callback. A non-null array holds the whole response body; null means the request
     * or the body read failed.
     */
    public interface onComlpetedListener
    {
        void onComplete(byte[] bianry);
    }
}
