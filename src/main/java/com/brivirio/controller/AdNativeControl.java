/*
 * Loads AdMob unified native ads in batches of AD_LOAD_COUNT, keeps them in mNativeAdList and
 * shows one at a time by inflating the nResId layout into lay_adview. Construction initializes
 * MobileAds and starts the first batch; with a fragment, it retries while the fragment is not yet
 * added. isAdLoad keeps only one batch in flight, and the load and error counters tell when that
 * batch is over, after which the newest ad is shown. A click stamps AdClickTime so the host's
 * onResume can report the return and move to the next ad. Hosts forward onResume and onPause and
 * call ad_destroy when done.
 */
package com.brivirio.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fentevia.task.DelayTask;
import com.fentevia.util.UUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdNativeControl {

    private static final String ADMOB_ID = "";

    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;

    private FrameLayout lay_adview;
    /**
     * Ads requested per batch, and also the most ads kept in the list after a batch is trimmed.
     */
    private final int AD_LOAD_COUNT = 5;
    /**
     * A show request made more than this many milliseconds after the last finished batch loads a
     * new batch instead of showing.
     */
    private final int AD_REGEN_TIME = 60 * 1000;//60초
    /**
     * Milliseconds after a click within which a return counts as direct in onResume; setViewTime
     * changes it.
     */
    private int AD_VIEW_TIME = 2000;

    private AdLoader adLoader;
    public OnAdNativeListener mOnAdNativeListener;

    private List<UnifiedNativeAd> mNativeAdList = new ArrayList<UnifiedNativeAd>();

    /**
     * Headline and call-to-action of the ad last put on screen. A newly loaded ad with the same
     * headline is discarded.
     */
    private String strAdHeadline, strAdCallToAction;

    /**
     * isFirstLoad turns true on the first ad kept when no fragment is set. isAdLoad is true while
     * a batch is in flight and blocks a second one.
     */
    private boolean isFirstLoad, isAdLoad;
    private int nResId = 0;
    /**
     * Index of the ad on screen. nextAdShow advances it, and getNativeAd sets it back to 0 past
     * the end.
     */
    public int nAdShowIndex = 0;
    /**
     * Answers received for the current batch; the batch is over when they add up to AD_LOAD_COUNT.
     */
    private int nAdLoadCount = 0, nAdErrorCount = 0;
    /**
     * AdClickTime is 0 when no click is pending. AdLoadingTime records when the last batch
     * finished and stays 0 until one does.
     */
    private long AdClickTime = 0, AdLoadingTime = 0;
    /**
     * Video controller of the ad on screen. It is replaced on each populate and used for pausing
     * and for the media-or-icon choice.
     */
    private VideoController vc;

    /**
     * Retries firstAdmob has already made while waiting for the fragment, capped at 3.
     */
    private int nAdFirstLoadCount = 0;

    public interface OnAdNativeListener{
        void onLoadCompleted();
        /**
         * direct is true when the return came within AD_VIEW_TIME of the click; nTime is the
         * click's timestamp.
         */
        void onAdClose(boolean direct, long nTime);
    }

    public AdNativeControl(Activity mActivity, Context mContext, Fragment mFragment, FrameLayout lay_adview, int nResId, OnAdNativeListener mOnAdNativeListener){
        init(mActivity, mContext, mFragment, lay_adview, nResId, mOnAdNativeListener);
    }

    public AdNativeControl(Activity mActivity, Context mContext, FrameLayout lay_adview, int nResId, OnAdNativeListener mOnAdNativeListener){
        init(mActivity, mContext, null, lay_adview, nResId, mOnAdNativeListener);
    }

    private void init(Activity mActivity, Context mContext, Fragment mFragment, FrameLayout lay_adview, int nResId, OnAdNativeListener mOnAdNativeListener){
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.lay_adview = lay_adview;
        this.nResId = nResId;
        this.mOnAdNativeListener = mOnAdNativeListener;
        initialize();

        firstAdmob();
    }

    private void initialize(){
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Requests from these three devices are marked as test requests by the SDK.
        List<String> testDeviceIds = Arrays.asList("FF592937154C23EB9ABA082A9DBF5AAD", "AF81D4F1EADBF76C42BF74E3587C7E04", "E51B5C237798A4ADFB9C038601B667C9");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public void onResume(){
        // Runs only when a click was recorded. With AD_VIEW_TIME 2000, a return after 1500 ms
        // reports direct=true and keeps the same ad, while a return after 5000 ms reports
        // direct=false and moves on.
        if(isWatchAd()){
            if(mActivity.isFinishing()) return;

            if(mOnAdNativeListener != null){
                // Only the second branch clears AdClickTime, which it does through nextAdShow.
                if(isClickTime()){
                    mOnAdNativeListener.onAdClose(true, AdClickTime);
                }else{
                    mOnAdNativeListener.onAdClose(false, AdClickTime);
                    nextAdShow();
                }
            }
        }
    }

    public void onPause(){
        // Pauses the current ad's video, if there is one, while the host is paused.
        if(vc != null) vc.pause();
    }

    public void ad_destroy() {
        if(adLoader != null){
            // Once the loader is null, ads that still arrive are destroyed in
            // onUnifiedNativeAdLoaded.
            adLoader = null;
        }
        if(vc != null){
            vc.pause();
            vc.mute(true);
            vc = null;
        }
        for (UnifiedNativeAd nativeAd : mNativeAdList) {
            if(nativeAd != null && nativeAd instanceof UnifiedNativeAd){
                nativeAd.destroy();
            }
        }
    }

    private void showToast(String msg){
        // Debug messages appear only on the one device whose id matches this fixed value.
        if(UUtil.getDevicesUUID(mContext).equals("352452071836537")){
            Util.showToast(mActivity, msg);
        }
    }

    public boolean isAdFirstLoad(){
        return isFirstLoad;
    }

    public boolean isRegenTime(){
        showToast("리젠타임 : " + (AD_REGEN_TIME - (System.currentTimeMillis() - AdLoadingTime)));

        // AdLoadingTime starts at 0, so this is true until a batch finishes; after that it turns
        // true 60 s later.
        return (System.currentTimeMillis() - AdLoadingTime > AD_REGEN_TIME);
    }

    public boolean isWatchAd(){
        return (AdClickTime > 0);
    }

    public boolean isClickTime(){
        return System.currentTimeMillis() - AdClickTime < AD_VIEW_TIME;
    }

    public String getHeadLine(){
        return strAdHeadline;
    }
    public String getCalltoAction(){
        return strAdCallToAction;
    }

    public UnifiedNativeAd getNativeAd(int nInx){
        nAdShowIndex = nInx;

        // Any index at or past the end resets to 0 rather than wrapping by modulo: with 5 ads,
        // both 5 and 7 give ad 0. The list must hold at least one ad.
        if(mNativeAdList.size() <= nInx){
            nAdShowIndex =0;
        }

        return mNativeAdList.get(nAdShowIndex);
    }

    public void setViewTime(int mls){
        AD_VIEW_TIME = mls;
    }

    public int size(){
        if(mNativeAdList != null) return mNativeAdList.size();
        return 0;
    }

    /**
     * Without a fragment it loads at once. With one, it loads once the fragment is added;
     * otherwise it tries again after a DelayTask, for up to 3 tries.
     */
    private void firstAdmob(){
        if(mFragment == null){
            loadNativeAd();
        }else{
            if(mFragment.isAdded()){
                loadNativeAd();
            }else{
                //최대 3번 돈다
                if(nAdFirstLoadCount < 3){
                    nAdFirstLoadCount++;
                    new DelayTask(new DelayTask.OnDelayTaskListener() {
                        public void onDelayComplte(int nType) {
                            // Skips the retry if an ad has already been kept in the meantime.
                            if(size() == 0){
                                firstAdmob();
                            }
                        }
                    }).execute(0, 1 * 1000);
                }
            }
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    public void populateAdUnifiedView(FrameLayout lay_adview, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Saved so the next batch can reject an ad that repeats the headline now on screen.
        strAdHeadline = nativeAd.getHeadline().toString();
        strAdCallToAction = nativeAd.getCallToAction().toString();

        ImageView adIconView = adView.findViewById(R.id.ad_app_icon);


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // The app-icon view is registered as the ad's image view, so the first ad image is drawn
        // there.
        adView.setImageView(adIconView);

        MediaView adMediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(adMediaView);

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getAdvertiser() == null) {
            ((TextView) adView.getAdvertiserView()).setText("[관리자]");
        } else {
            ((TextView) adView.getAdvertiserView()).setText("["+ nativeAd.getAdvertiser() +"]");
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = nativeAd.getImages();

        // With no images, the app's own icon drawable is shown.
        if (images.size() > 0) {

            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) adView.getImageView()).setImageResource(R.drawable.icon);
        }


        // Starts the touch-hint frame animation when the background has one.
        AnimationDrawable adTouchFrame = (AnimationDrawable)adView.findViewById(R.id.iv_touch).getBackground();
        if(adTouchFrame != null) adTouchFrame.start();

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        vc = nativeAd.getVideoController();

        // Must run after vc is taken from the ad above, since it checks vc for video content.
        setAdIconMedia(adIconView, adMediaView);

        // The container only ever holds the current ad view.
        lay_adview.removeAllViews();
        lay_adview.addView(adView);
    }

    /**
     * Requests a batch of native ads; once every one of them has answered, the next batch may load,
     * and if the last answer was a load, the last loaded ad is shown.
     */
    private void loadNativeAd() {
        // Skips when the activity is closing, when a batch is already in flight or when no ad unit
        // id is set. With a fragment, the fragment must also be added.
        if(mActivity.isFinishing() || isAdLoad || TextUtils.isEmpty(ADMOB_ID)) return;
        if(mFragment != null) if(!mFragment.isAdded()) return;

        // Set before the request so that calls arriving while this batch loads return above; it is
        // cleared once all the batch's answers are in.
        isAdLoad = true;
        nAdLoadCount = 0;
        nAdErrorCount = 0;
        showToast("네이티브광고 로드시작 : " + mNativeAdList.size());
        adLoader = new AdLoader.Builder(mContext, ADMOB_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Keep the ad unless the loader is gone, it repeats the shown headline
                        // or the screen is closing.
                        if(mActivity.isDestroyed()){
                            nativeAd.destroy();
                            return;
                        }

                        // adLoader is null only after ad_destroy, so ads that arrive late are
                        // released rather than kept.
                        if(adLoader == null){
                            nativeAd.destroy();
                            return;
                        }else{
                            // Drops an ad that repeats the headline now shown, so the next show
                            // does not look unchanged.
                            if(nativeAd.getHeadline().equals(strAdHeadline)){
                                nativeAd.destroy();
                                return;
                            }
                        }

                        if(mActivity.isFinishing()){
                            nativeAd.destroy();
                            return;
                        }

                        if(mFragment != null){
                            if(mFragment.isAdded()){
                                mNativeAdList.add(nativeAd);
                            }else{
                                nativeAd.destroy();
                            }
                        }else{
                            // Only the path without a fragment marks the first load.
                            isFirstLoad = true;
                            mNativeAdList.add(nativeAd);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        // This and onAdClicked both stamp the click time that onResume later
                        // checks.
                        AdClickTime = System.currentTimeMillis();
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClicked() {
                        AdClickTime = System.currentTimeMillis();
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        if(mActivity.isFinishing()) return;

                        nAdLoadCount++;

                        // The batch ends when loads plus failures reach AD_LOAD_COUNT. A batch
                        // that ends on a failure is handled in onAdFailedToLoad and shows nothing.
                        if (nAdLoadCount + nAdErrorCount == AD_LOAD_COUNT) {
                            AdLoadingTime = System.currentTimeMillis();
                            lay_adview.setVisibility(View.VISIBLE);


                            //리스트초과분삭제
                            while(mNativeAdList.size() > AD_LOAD_COUNT){
                                // Destroys and removes the oldest ads first. Example: 5 kept from
                                // before plus 4 new gives 9, so the 4 oldest go and 5 remain.
                                mNativeAdList.get(0).destroy();
                                mNativeAdList.remove(0);
                            }
                            if(mOnAdNativeListener != null) mOnAdNativeListener.onLoadCompleted();

                            // Shows the newest ad. AdLoadingTime was just set, so nextAdShow shows
                            // it instead of starting another batch, and an empty list gives -1,
                            // which shows nothing.
                            nextAdShow(mNativeAdList.size() - 1);

                            isAdLoad = false;

                            showToast("네이티브광고 로드완료 : " + mNativeAdList.size());

                        }
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nAdErrorCount++;
                        // Failures also complete the batch, which lets the next load start.
                        if (AD_LOAD_COUNT <= nAdLoadCount + nAdErrorCount) {
                            showToast("onAdFailedToLoad : " + errorCode);
                            isAdLoad = false;

                        }
                    }
                })
                .build();

        adLoader.loadAds(new AdRequest.Builder().build(), AD_LOAD_COUNT);
    }

    public void nextAdShow(){
        // The index is advanced before showing. If a new batch starts instead, the index still
        // moves, and getNativeAd resets it later.
        nAdShowIndex++;
        nextAdShow(nAdShowIndex);
        // Clearing the click stops onResume from acting on the same click again.
        AdClickTime = 0;
    }

    private void nextAdShow(int nInx){
        if (isRegenTime()) {//리젠시간이 지나면 재로그
            loadNativeAd();
        } else {
            if (nInx > -1) {
                UnifiedNativeAd nativeAd = getNativeAd(nInx);
                // Each show inflates a fresh ad view from nResId, and populateAdUnifiedView
                // replaces the old one in the container.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) mActivity.getLayoutInflater().inflate(nResId, null);

                //Add the created native ad views into the container FrameLayout.
                populateAdUnifiedView(lay_adview, nativeAd, adView);
            }
        }
    }

    /**
     * Shows either the media view or the icon, and sizes the icon to keep its aspect ratio.
     */
    private void setAdIconMedia(ImageView iconView, MediaView mediaView) {
        // Video ads show the media view and hide the icon; other ads do the reverse.
        mediaView.setVisibility(vc.hasVideoContent() ? View.VISIBLE : View.GONE);
        iconView.setVisibility(vc.hasVideoContent() ? View.GONE : View.VISIBLE);

        if (iconView.getVisibility() == View.VISIBLE) {
            // Posted so the resize runs after the current layout pass, once the drawable is
            // already set.
            iconView.post(new Runnable() {
                @Override
                public void run() {

                    if(iconView.getDrawable() instanceof BitmapDrawable){
                        Bitmap bm = ((BitmapDrawable) iconView.getDrawable()).getBitmap();
                        int nWidth = UUtil.getDptoPx(mContext, 50);
                        int nHeight = UUtil.getDptoPx(mContext, 50);

                        // The shorter side gets b = UUtil.getDptoPx(mContext, 50), and the longer
                        // side is b times the aspect ratio. Example: a 200x100 bitmap with b = 150
                        // gives 300x150, and a square bitmap gives 150x150.
                        if(bm.getWidth() > bm.getHeight()){
                            nWidth = (int) ((((float)bm.getWidth() / (float)bm.getHeight()) * UUtil.getDptoPx(mContext, 50)));
                        }
                        else{
                            nHeight = (int) ((((float)bm.getHeight() / (float)bm.getWidth()) * UUtil.getDptoPx(mContext, 50)));


                        }

                        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(nWidth, nHeight);

                        iconView.setLayoutParams(lparam);
                    }
                }
            });
        }
    }
}
