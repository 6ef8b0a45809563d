/*
 * Declares the Retrofit endpoints used by SingleClass, ChatBookClass and FileDownLoad. Each
 * returns the raw ResponseBody, so callers read the bytes themselves. Relative paths resolve
 * against the base URL of the Retrofit instance that creates the interface, so the same
 * declarations reach "single/app/" or "chatbook/app/" depending on the caller. Apart from one
 * sendCs overload, every endpoint is a GET whose arguments travel as query parameters.
 */
package com.brivirio.retrofit;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface SingleInterface
{
    /**
     * The Java parameter names differ from the query keys: in_dvid is sent as "dvid" and in_sd as
     * "secret_device_id".
     */
    @GET("member_check.php")
    Call<ResponseBody> sendMemberCheck(
            @Query("dvid") String in_dvid,
            @Query("secret_device_id") String in_sd,
            @Query("packageName") String in_name);

    @GET("member_leave.php")
    Call<ResponseBody> sendMemberLeave(@Query("data1") String in_data);

    /**
     * All five purchase values, including the signed JSON, are URL-encoded into the query string.
     */
    @GET("charge_reg.php")
    Call<ResponseBody> sendChargeGoogle(
            @Query("pcode") String data1,
            @Query("signed_data") String data2,
            @Query("signature") String data3,
            @Query("orderid") String data4,
            @Query("reg_date") String data5);

    @GET("charge_reg_tstore.php")
    Call<ResponseBody> sendChargeOneStore(@Query("data1") String in_data);

    @GET("app_read_log.php")
    Call<ResponseBody> sendReadLog(@Query("read_book") String in_book);

    @GET("reg_push.php")
    Call<ResponseBody> sendPush(@Query("push_id") String in_id);

    @GET("list_cid.php")
    Call<ResponseBody> sendListCid();

    @GET("agreement_update.php")
    Call<ResponseBody> sendAgreementUpdate();

    @GET("agreement_child.php")
    Call<ResponseBody> sendAgreementChild();

    @GET("gacha_info.php")
    Call<ResponseBody> sendGachaInfo(@Query("uid") String in_data);

    /**
     * The page number is passed as text, not as an int.
     */
    @GET("gacha_point_log.php")
    Call<ResponseBody> sendGachaPointLog(@Query("page") String in_page);

    @GET("gacha_pull_log.php")
    Call<ResponseBody> sendGachaPullLog(@Query("page") String in_page);

    // 일반 가차
    @GET("gacha_list_encryption.php")
    Call<ResponseBody> sendGachaList();

    @GET("charge_gacha_reg.php")
    Call<ResponseBody> sendGachaChargeGoogle(
            @Query("pcode") String data1,
            @Query("signed_data") String data2,
            @Query("signature") String data3,
            @Query("orderid") String data4,
            @Query("reg_date") String data5);

    @GET("charge_gacha_reg_tstore.php")
    Call<ResponseBody> sendGachaChargeOneStore(@Query("data1") String in_data);

    @GET("episode.php")
    Call<ResponseBody> sendEpisode(@Query("uid") String in_uid);

    @GET("user_info.php")
    Call<ResponseBody> sendUserInfo();

    /**
     * A multipart POST in which the text fields still travel as query parameters. Only the image
     * is a body part, under the form-data name chosen by the caller ("mms" in ChatBookClass).
     */
    @POST("cs_reg.php")
    @Multipart
    Call<ResponseBody> sendCs(@Query("app_type") String app_type, @Query("name") String name, @Query("phone") String phone,
                              @Query("email") String email, @Query("txt") String question, @Part MultipartBody.Part mms);

    /**
     * Same call without an attachment, sent as a GET to the same script.
     */
    @GET("cs_reg.php")
    Call<ResponseBody> sendCs(@Query("app_type") String app_type, @Query("name") String name, @Query("phone") String phone,
                              @Query("email") String email, @Query("txt") String question);

    @GET("reg_ad_video.php")
    Call<ResponseBody> sendAdVideo(@Query("reward_amount") String amount, @Query("reward_type") String type);

    @GET
    @Streaming
    Call<ResponseBody> sendDownLoad(@Url String strUrl);

    /**
     * The two ints are sent as their decimal text.
     */
    @GET("reg_ad_native.php")
    Call<ResponseBody> sendAdNative(@Query("ad_headline") String head, @Query("ad_calltoaction") String call,
                                    @Query("ad_time") int time, @Query("ad_index") int index);

    @GET("ad_error_log.php")
    Call<ResponseBody> sendAdError(@Query("ecode") String data1, @Query("etype") String data2);
}
