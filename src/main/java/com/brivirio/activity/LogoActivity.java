/*
 * Runs the start screen. It builds the layout, sends several server requests through SingleClass
 * whose replies all go to onCallResult, and uses the stored or returned agreement flag to choose
 * between goNext and AgreementActivity. The replies set up banners, payment and gacha buttons, the
 * bookmark list and the rewarded-video button, and most values are written to UPreferences or
 * UDefine statics for later calls to read. All dialogs share one UDialog: showUDialog records
 * nDialogType so the single onClick(UDialog, int) callback can tell which dialog a button belongs
 * to. The ad-video button moves through nAdType states driven by setAdData, the ad callbacks and
 * one countdown UTimer.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.MainActivity;
import com.brivirio.adapter.BookMarkListAdapter;
import com.brivirio.data.BookMarkData;
import com.brivirio.retrofit.SingleClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.brivirio.view.banner.BannerData;
import com.brivirio.view.banner.BannerView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fentevia.task.DelayTask;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UTimer;
import com.fentevia.util.UUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the DelayTask listener for its own delayed tasks (ids 0 and 3), as the UDialog listener
 * for every dialog button, and as View.OnClickListener for the ad-video button registered in
 * initDisplay.
 */
public class LogoActivity extends Activity implements DelayTask.OnDelayTaskListener, UDialog.UDialogClickListener, View.OnClickListener {

    private final String TAG = LogoActivity.class.getSimpleName();

    /**
     * Set to this in onCreate; delayed callbacks check it so they do nothing once the activity is
     * finishing.
     */
    private Activity	 	mActivity;
    private UDialog 		mUDialog;
    private SingleClass   	mClass;

    /**
     * showUDialog (or setInitDialog for DIALOG_INIT_DIALOG) stores one of these codes in
     * nDialogType, and onClick(UDialog, int) switches on it, so a button's meaning depends on the
     * last dialog shown.
     */
    private final int		DIALOG_TIMEOUT		= 0;
    private final int		DIALOG_DATA_ERROR	= 1;
    private final int		DIALOG_DISCONNECT	= 2;
    private final int       DIALOG_AD	        = 3;
    private final int       DIALOG_PLAY	        = 4;
    private final int       DIALOG_TALK	        = 5;
    private final int       DIALOG_EXIT	        = 6;
    private final int       DIALOG_INIT_DIALOG  = 7;
    private final int       DIALOG_AD_VIDEO     = 8;
    private final int       DIALOG_BOOKMARK     = 9;

    /**
     * Loaded from preferences in onCreate and overwritten from the "agreement" field of the
     * command 4 reply.
     */
    private boolean		    isAgreement;
    /**
     * Set by the first back press and cleared by a delayed task, so a second press while it is set
     * finishes the activity.
     */
    private boolean		    isCancel;
    /**
     * Set when the DIALOG_AD flow opens PaymentActivity. onResume then shows DIALOG_AD again once
     * and clears the flag, and while it is set a second PaymentActivity launch from that flow is
     * skipped.
     */
    private boolean         isSms;

    private Toast			mToast;
    private ImageView       iv_relation,  iv_bookmark, iv_ad_video;
    private RelativeLayout  rl_banner, lay_payment, lay_gacha_menu, lay_my_gacha, rl_bookmark;
    private LinearLayout    ll_ad_video;
    private BannerView      bannerView;

    /**
     * strEpisode is set by a bookmark item click and used by DIALOG_BOOKMARK. strRelation comes
     * from the command 1 reply. strPopupLink is read from the push-popup preferences.
     */
    private String	strEpisode, strRelation, strPopupLink;
    /**
     * nErrorCount counts rewarded-ad load failures; onDelayComplte stops reloading once it reaches
     * 5.
     */
    private int		nDialogType, nErrorCount;

    private ProgressBar     pb_loading;

    private TextView 		tv_ad_video;               // 광고 영상 버튼 텍스트

    private List<BookMarkData> mBookMarkList;
    private BookMarkListAdapter mBookMarkListAdapter;
    private RecyclerView rvBookMark;
    /**
     * isAdReady is true at start and after an ad closes or fails, and the load callback uses it to
     * decide between showing the ready state and starting a delay countdown. isSmsPayment decides
     * whether the DIALOG_AD flow checks the full-version purchase flag.
     */
    private boolean isAdReady, isSmsPayment;
    /**
     * At most one countdown exists: setTimer does nothing while this is non-null, and cencelTimer
     * or the timer's own finish clears it.
     */
    private UTimer mUTimer;
    /**
     * Ad-button state: 0 hidden, 1 ad ready (on icon plus used/max count), 2 count only, 3 delay
     * countdown, 4 regeneration countdown with the free icon, 5 regeneration countdown. It is also
     * passed to ViewerActivity.
     */
    public int nAdType = 0;
    /**
     * Replaced on each startRewardVideo. While it is null, setAdData and the regeneration timer
     * start a load instead of only updating the text.
     */
    private RewardedAd mRewardedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog must exist before setInitDialog runs, and the layout must be set before
        // initDisplay looks up views. sendListCid also needs pb_loading from initDisplay, so this
        // order has to be kept.
        super.onCreate(savedInstanceState);

        mActivity = this;
        isAdReady = true;

        // Every server request below goes through this one instance, and each reply is routed to
        // onCallResult with its command number.
        mClass = new SingleClass(this);

        //detect tablet
        UDefine.isPhone = getString(R.string.screen_type).equals("phone");

        try {
            // Crashlytics failures are ignored so that reporting problems cannot stop startup.
            FirebaseCrashlytics.getInstance().setUserId("single_" + UUtil.getDevicesUUID(this));
        } catch (Exception ignore) {}

        // A stored agreement lets startup go straight to goNext. Otherwise sendLog asks the
        // server, and its reply picks goNext or the agreement screen.
        isAgreement = UPreferences.getBoolean(this, getString(R.string.pref_agreement), false);

        // Cancels the two notifications with ids 999 and 888 when the start screen opens.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(999);
        notificationManager.cancel(888);

        //[s] sms payment
        isSmsPayment = UPreferences.getBoolean(this, getString(R.string.pref_sms_payment), false);
        //[e]

        // 다이얼로그 생성
        mUDialog = new UDialog(this, true);
        // This activity handles every button of the shared dialog, using nDialogType to tell
        // dialogs apart.
        mUDialog.setUDialogClickListener(this);

        int nResID = R.layout.activity_logo_def;

        // 키가 비어 있으면 기본 레이아웃을 사용한다.
        if (!TextUtils.isEmpty("")) {
            nResID = R.layout.activity_logo;
        }

        setContentView(nResID);

        // initDisplay runs before the requests are sent, because their replies write to the views
        // it assigns.
        initDisplay();
        sendSecretMember();
        // Only a pending push popup stored in preferences opens the startup dialog; setInitDialog
        // clears that flag so the popup appears once.
        if (UPreferences.getBoolean(this, getString(R.string.pref_push_popup))) {
            setInitDialog();
        }
        sendListCid();

        // With a stored agreement the log request is skipped.
        if (isAgreement) {
            goNext();
        } else {
            sendLog();
        }
        // A start URL passed in the launch extras is saved to preferences and opened straight away
        // in WebFragmentActivity, on top of this screen.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            String strStart = extras.getString(getString(R.string.extra_start_url));
            if(!TextUtils.isEmpty(strStart))
            {
                UPreferences.setString(this, getString(R.string.pref_start_web_url), strStart);
                Intent intent = new Intent(this, WebFragmentActivity.class);
                intent.putExtra(getString(R.string.extra_start_url), strStart);
                startActivity(intent);
            }
        }

        // The push token is requested last, after the other startup requests have been sent.
        initGCM();
    }

    private void initGCM()
    {
        // Skips token registration when no FirebaseApp is initialised, since FirebaseInstanceId
        // needs one.
        if(!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed task leaves the token empty, and an empty token is not
                            // sent. Command 5 ignores its reply.
                            String gcmToken = "";
                            if (task.isSuccessful()) {
                                gcmToken = task.getResult().getToken();
                            }
                            if(!TextUtils.isEmpty(gcmToken)) {
                                mClass.sendBasic(5, gcmToken, new SingleClass.onComlpetedListener() {
                                    @Override
                                    public void onComplete(byte[] response) {
                                    }
                                });
                            }
                        }
                    });
        }
    }

    private void setInitDialog()
    {
        // Any exception while building the popup is swallowed, so a bad stored value only costs
        // the popup.
        try {
            if(mUDialog == null)
            {
                return;
            }

            String strTitle = "", strContent = "", strImage = "";

            // Copies the pending popup fields and then blanks them and clears the flag, so the
            // same popup is not shown on the next launch.
            if (UPreferences.getBoolean(this, getString(R.string.pref_push_popup))) {
                strTitle = UPreferences.getString(this, getString(R.string.pref_push_popup_title));
                strContent = UPreferences.getString(this, getString(R.string.pref_push_popup_content));
                strImage = UPreferences.getString(this, getString(R.string.pref_push_popup_image));
                strPopupLink = UPreferences.getString(this, getString(R.string.pref_push_popup_link));

                UPreferences.setString(this, getString(R.string.pref_push_popup_title), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_content), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_image), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_link), "");
                UPreferences.setBoolean(this, getString(R.string.pref_push_popup), false);
            }

            // Set before showing so that onClick handles BUTTON_OK by opening strPopupLink.
            nDialogType = DIALOG_INIT_DIALOG;
            // 티틀 셋팅
            if (strTitle.length() > 0) {
                mUDialog.setTitle(strTitle);
            } else {
                mUDialog.setTitle(getString(R.string.dialog_noti));
            }

            // A valid image URL wins over text: when strImage is a URL, strContent is not shown.
            if (strImage.length() > 0 && UUtil.isUrl(strImage)) {
                mUDialog.setImage(strImage);
            } else if (strContent.length() > 0) {
                mUDialog.setText(strContent);
            }

            // The button label depends on whether a link exists: "ok" without one, "move" with
            // one.
            if (TextUtils.isEmpty(strPopupLink)) {
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
            } else {
                mUDialog.setButton(getString(R.string.dialog_btn_move));
            }

            // 취소 유무
            mUDialog.setCancel(true);
            mUDialog.showDialog();
        } catch(Exception ignore) {

        }
    }

    //---------------------------------------------------------------------------
    // Activity 재개될때 호출됨
    //---------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the gacha badge, payment buttons, banner and
        // bookmark list are refreshed from whatever other activities stored.
        super.onResume();

        setFreeGacha();

        // Runs setPaymentButton after a short delay through its own listener, so this task id
        // never reaches onDelayComplte. The delay is why setPaymentButton checks isFinishing.
        new DelayTask(new DelayTask.OnDelayTaskListener() {
            @Override
            public void onDelayComplte(int taskid) {
                setPaymentButton();
            }
        }).execute(1, 100);

        //[s] banner
        if(bannerView != null) {
            // The banner is resumed and paused along with the activity.
            bannerView.onResume();
        }
        //[e]

        if(isSms)
        {
            // Coming back from PaymentActivity opened by the DIALOG_AD flow shows DIALOG_AD again,
            // so the user can retry with the updated purchase flag.
            onTalkClicked(null);
        }
        isSms = false;

        // Reloads the bookmark list only while it is open, since returning from ViewerActivity may
        // have changed the read progress.
        if(rl_bookmark.getVisibility() == View.VISIBLE) {
            sendListCid();
        }

    }

    //---------------------------------------------------------------------------
    // Activity 일시정지될때 호출됨
    //---------------------------------------------------------------------------
    @Override
    protected void onPause() {
        //[s] banner
        if(bannerView != null) {
            bannerView.onPause();
        }
        //[e]

        super.onPause();
    }

    //---------------------------------------------------------------------------
    // 뒤로가기 버튼 처리
    //---------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // An open bookmark panel takes the back press first and just closes.
        if(rl_bookmark.getVisibility() == View.VISIBLE) {
            hideBookMark();
            return;
        }

        // A second press while isCancel is still set finishes the screen. The first press shows a
        // toast and arms the flag.
        if (isCancel) {
            if (mToast != null) {
                mToast.cancel();
            }
            finish();
        }
        else {
            showToast(getString(R.string.toast_back));

            // Task id 0 clears the flag after 2*1000; onDelayComplte also handles id 0 the same
            // way.
            new DelayTask(new DelayTask.OnDelayTaskListener() {
                @Override
                public void onDelayComplte(int taskid) {
                    isCancel = false;
                    if (mToast != null) {
                        mToast.cancel();
                    }
                }
            }).execute(0, 2*1000);

            isCancel = true;
        }
    }

    //---------------------------------------------------------------------------
    // Activity 종료될때 호출됨
    //---------------------------------------------------------------------------
    @Override
    public void finish() {
        // Dismisses the dialog and stops the countdown before finishing, so no dialog or timer
        // callback outlives the screen.
        if(mUDialog != null)
            mUDialog.dismiss();

        cencelTimer();

        //[s] banner
        UDefine.AGREEMENT_ACTIVITY = false;
        // Clearing this static lets goAgreement open the agreement screen again on a later launch.
        if(bannerView != null) {
            bannerView.onDestroyView();
        }
        //[e]

        super.finish();
    }

    //---------------------------------------------------------------------------
    // 화면 디스플레이 초기화
    //---------------------------------------------------------------------------
    private void initDisplay() {
        //[s]strat image
        ImageView iv_bg = findViewById(R.id.iv_bg);
        // dontAnimate loads the intro background without Glide's fade.
        Glide.with(this).load(R.drawable.bg_intro).dontAnimate().into(iv_bg);

        //[s] banner_iframe
        if(TextUtils.isEmpty(""))
        {
            (findViewById(R.id.iv_freecharge)).setVisibility(View.GONE);

        }
        //[e]

        lay_payment = findViewById(R.id.lay_payment);
        //[s] gacha
        lay_gacha_menu = findViewById(R.id.lay_gacha_menu);
        lay_my_gacha = findViewById(R.id.lay_my_gacha);
        //[e]

        TextView tv_ver = findViewById(R.id.tv_ver);
        tv_ver.setText(UUtil.getString(this, R.string.version, UUtil.getVersionName(this) + "_1 "));

        // Hidden until the command 1 reply supplies a relation URL.
        iv_relation = findViewById(R.id.iv_relation);
        iv_relation.setVisibility(View.GONE);
        iv_bookmark = findViewById(R.id.iv_bookmark);

        rl_banner = findViewById(R.id.rl_banner);

        ll_ad_video = findViewById(R.id.ll_ad_video);
        ll_ad_video.setVisibility(View.GONE);
        // Clicks go to onClick(View), which acts according to nAdType.
        ll_ad_video.setOnClickListener(this);

        if(!Util.isCharge(this)){
            ll_ad_video.setVisibility((TextUtils.isEmpty("")) ? View.GONE : View.VISIBLE);
        }

        iv_ad_video = findViewById(R.id.iv_ad_video);
        tv_ad_video = findViewById(R.id.tv_ad_video);

        // The bookmark panel starts hidden. Its visibility is checked in onResume, onBackPressed
        // and the timer callback to decide whether to refresh it.
        rl_bookmark = findViewById(R.id.include_bookmark);
        rl_bookmark.setVisibility(View.GONE);

        pb_loading = findViewById(R.id.pb_loading);

        rvBookMark = findViewById(R.id.rv_bookmark);
        rvBookMark.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        rvBookMark.setHasFixedSize(true);

        // Starts with an empty list; the command 9 reply fills it through reload.
        mBookMarkListAdapter = new BookMarkListAdapter(this, this, new ArrayList<>());
        mBookMarkListAdapter.setOnItemClickListener(new BookMarkListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BookMarkData data) {
                // The chosen item's number is kept in strEpisode, and loading that episode waits
                // for BUTTON_NO on DIALOG_BOOKMARK.
                if(data != null)
                {
                    strEpisode = data.strNo;
                    showUDialog(DIALOG_BOOKMARK);
                }
            }
        });
        rvBookMark.setAdapter(mBookMarkListAdapter);
        //[e]

        //[s] banner
        bannerView = new BannerView(this, LogoActivity.this, 0.4f);
        bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(BannerData data) {
                goLink(data.getLink());
            }
        });

        rl_banner.addView(bannerView);
        //[e]

    }

    //------------------------------------------------------------------------------
    // [s] banner
    //------------------------------------------------------------------------------
    private List<BannerData> getBanner(JSONArray jsonArray)
    {
        // Never returns null. A null array gives an empty list, and any entry that fails to parse
        // is skipped alone. For example, an array of three entries where the second is not an
        // object gives a list of two.
        List<BannerData> list = new ArrayList<>();
        if(jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(new BannerData(jsonArray.getJSONObject(i)));
                } catch (Exception e) {

                }
            }
        }
        return list;
    }
    //------------------------------------------------------------------------------
    // [e]
    //------------------------------------------------------------------------------

    //------------------------------------------------------------------------------
    // [s]gacha
    // 무료 가챠 표시 설정
    //------------------------------------------------------------------------------
    private void setFreeGacha(){
        (findViewById(R.id.v_gacha_new)).setVisibility((UPreferences.getBoolean(this, getString(R.string.pref_gacha_free_pull))) ? View.GONE : View.VISIBLE);
    }
    //------------------------------------------------------------------------------
    // [e]gacha
    //------------------------------------------------------------------------------

    private void goNext()
    {
        // The nickname editor opens only when the girl_name string resource is not empty and no
        // nickname is stored yet.
        if(!TextUtils.isEmpty(getString(R.string.girl_name))) {
            if (TextUtils.isEmpty(UPreferences.getString(this, getString(R.string.pref_user_nickname)))) {
                onNickNameClicked(null);
            }
        }

        (findViewById(R.id.lay_nickname)).setVisibility(View.GONE);
        (findViewById(R.id.lay_talk)).setVisibility(UUtil.getInteger("") > 0 ? View.VISIBLE : View.GONE);
    }

    //---------------------------------------------------------------------------
    // 어그리먼트 띄우기
    //---------------------------------------------------------------------------
    private void goAgreement()
    {
        // The static flag stops a second AgreementActivity from stacking. finish resets it, and
        // onActivityResult handles request code 1300.
        if (!UDefine.AGREEMENT_ACTIVITY)
        {
            UDefine.AGREEMENT_ACTIVITY = true;
            Intent intent = new Intent(this, AgreementActivity.class);
            startActivityForResult(intent, 1300);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    //---------------------------------------------------------------------------
    // 토스트 출력
    //---------------------------------------------------------------------------
    private void showToast(String strMsg) {
        // Cancels the previous toast so messages replace each other instead of queueing.
        if (mToast != null) {
            mToast.cancel();
        }

        // The helper may return null; nothing is shown in that case.
        mToast = Util.showCustomToast(this, strMsg, Toast.LENGTH_SHORT, false);
        if (mToast != null) {
            mToast.show();
        }
    }

    //---------------------------------------------------------------------------
    // 링크 열기
    //---------------------------------------------------------------------------
    private void goLink(String strUrl) {
        // Empty URLs, and URLs that pass neither UUtil check, are ignored. Market links open
        // through ACTION_VIEW.
        if (!TextUtils.isEmpty(strUrl)) {
            if (UUtil.isGoogleMarket(strUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                startActivity(intent);
            }
            else if (UUtil.isUrl(strUrl)) {
                // URLs containing one specific store host open through ACTION_VIEW as well; all
                // other URLs open in WebFragmentActivity.
                if(strUrl.indexOf("https://onesto.re") > -1)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, WebFragmentActivity.class);
                    intent.putExtra(getString(R.string.extra_start_url), strUrl);
                    startActivity(intent);
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    // 뷰어 액티비티 띄우기
    //---------------------------------------------------------------------------
    private void goView(boolean isDbLoad) {
        // With no chapter given, the empty string is sent as the chapter id.
        goView(isDbLoad, "");
    }

    //---------------------------------------------------------------------------
    // 뷰어 액티비티 띄우기
    //---------------------------------------------------------------------------
    private void goView(String strChapter) {
        goView(false, strChapter);
    }

    //---------------------------------------------------------------------------
    // 뷰어 액티비티 띄우기
    //---------------------------------------------------------------------------
    private void goView(boolean isDbLoad, String strChapter) {
        // isDbLoad tells the viewer whether to continue saved progress. The current nAdType is
        // passed along as well.
        Intent intent = new Intent(this, ViewerActivity.class);
        intent.putExtra(getString(R.string.extra_load_play), isDbLoad);
        intent.putExtra(getString(R.string.extra_chapterid), strChapter);
        intent.putExtra(getString(R.string.extra_adtype), nAdType);
        startActivity(intent);
    }

    //---------------------------------------------------------------------------
    // 결재 버튼 설정
    //---------------------------------------------------------------------------
    private void setPaymentButton() {
        // Runs from a delayed task and from the command 1 reply, so it first checks that the
        // activity is not finishing before touching views.
        if (!mActivity.isFinishing()) {
            if (lay_payment != null) {
                // Purchase state decides this button: it is shown only while Util.isCharge is
                // false.
                lay_payment.setVisibility((Util.isCharge(this)) ? View.GONE : View.VISIBLE);
            }

            if (ll_ad_video != null) {
                // A zero original max count from the server hides the ad button whatever else
                // holds.
                if(UDefine.AD_VIDEO_ORG_MAX_COUNT == 0){
                    ll_ad_video.setVisibility(View.GONE);
                }else{
                    ll_ad_video.setVisibility((Util.isCharge(this) || TextUtils.isEmpty("")) ? View.GONE : View.VISIBLE);
                }
            }

            if (iv_bookmark != null) {
                iv_bookmark.setVisibility( View.VISIBLE );
            }

            //[s] gacha
            if (lay_gacha_menu != null) {
                // Both gacha views follow the stored gacha flag, which the command 1 reply writes.
                if(UPreferences.getBoolean(this, getString(R.string.pref_gacha), false)){
                    lay_gacha_menu.setVisibility(View.VISIBLE);
                    lay_my_gacha.setVisibility(View.VISIBLE);
                }else{
                    lay_gacha_menu.setVisibility(View.GONE);
                    lay_my_gacha.setVisibility(View.GONE);
                }
            }
            //[e]

        }
    }

    //---------------------------------------------------------------------------
    // 다이얼로그 출력
    //---------------------------------------------------------------------------
    private void showUDialog(int nType)	{
        // Sets the text and buttons for the given type. A type missing from the switch, such as
        // DIALOG_INIT_DIALOG, keeps the dialog's previous content and only gets the default title.
        if(mUDialog == null)
            return;

        // Stored before showing so that onClick reads the dialog that was actually shown.
        nDialogType = nType;

        switch (nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
            case DIALOG_AD:
                mUDialog.setText(getString(R.string.dialog_ad));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_move));
                mUDialog.setCancel(true);
                break;
            case DIALOG_BOOKMARK:
                mUDialog.setText(getString(R.string.dialog_bookmark));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_loadplay));
                mUDialog.setCancel(true);
                break;
            case DIALOG_PLAY:
                mUDialog.setText(getString(R.string.dialog_game_play));
                mUDialog.setButton(getString(R.string.dialog_btn_newplay), getString(R.string.dialog_btn_loadplay));
                mUDialog.setCancel(true);
                break;
            case DIALOG_TALK:
                mUDialog.setText(getString(R.string.dialog_secretlove, getString(R.string.cter_name), getString(R.string.app_name)));
                mUDialog.setButton(getString(R.string.dialog_btn_next), getString(R.string.dialog_btn_talk));
                mUDialog.setCancel(true);
                break;
            case DIALOG_EXIT:
                mUDialog.setText(getString(R.string.dialog_exit, getString(R.string.app_name)));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_exit));
                mUDialog.setCancel(true);
                break;
            //[s] reward
            case DIALOG_AD_VIDEO: {
                // The regen value is treated as seconds and turned into whole hours by integer
                // division. For example, 7200 gives 2 and 5400 gives 1.
                int hours = UDefine.AD_VIDEO_AD_REGEN / 60 / 60;
                mUDialog.setText(getString(R.string.dialog_ad_help, UDefine.AD_VIDEO_MAX_COUNT, hours, hours));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString( R.string.dialog_btn_adview));
                break;
            }
            //[e]
        }

        // The title is reset on every call, so a custom push-popup title never carries over.
        mUDialog.setTitle(getString(R.string.dialog_noti));

        // No dialog is shown once finishing has begun.
        if (!isFinishing()) {
            mUDialog.showDialog();
        }
    }

    //----------------------------------------------------------------
    // DB 로그 전송
    //----------------------------------------------------------------
    private void sendLog() {
        // Its reply, handled as command 4, decides between goNext and the agreement screen.
        mClass.sendBasic(4, "0", new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] response) {
                onCallResult(4, response);
            }
        });
    }

    //----------------------------------------------------------------
    // DB 연동
    //----------------------------------------------------------------
    private void sendSecretMember() {
        // Sends the device UUID. The command 1 reply configures encryption preferences, banners,
        // gacha and payment flags.
        mClass.sendBasic(1, UUtil.getDevicesUUID(this), new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] response) {
                onCallResult(1, response);
            }
        });
    }

    //----------------------------------------------------------------
    // DB 읽은목록 연동
    //----------------------------------------------------------------
    private void sendListCid() {
        // The progress bar is hidden again only when the command 9 reply parses.
        pb_loading.setVisibility(View.VISIBLE);
        mClass.sendBasic(9, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] response) {
                onCallResult(9, response);
            }
        });
    }

    //----------------------------------------------------------------
    // DB 리워드 연동
    //----------------------------------------------------------------
    private void sendAdVideo(int amount, String type) {
        // Reports the earned reward's amount and type. The command 18 reply carries updated admob
        // counters and an optional message.
        mClass.sendBasic(18, amount + "", type, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] response) {
                onCallResult(18, response);
            }
        });
    }

    //[s] reward
    private void sendRewardError(int errorCode, String msg) {
        // Reports a rewarded-ad error code with the stage that failed ("LOAD" or "SHOW"). The
        // reply is ignored.
        mClass.sendBasic(19, errorCode + "", msg, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] response) {
            }
        });
    }
    //[e]

    //[s] bookmark
    private void showBookMark()
    {
        // Opening an already visible panel does nothing, so the list is requested only once per
        // opening.
        if(rl_bookmark.getVisibility() == View.GONE)
        {
            rl_bookmark.setVisibility(View.VISIBLE);
            sendListCid();
        }
    }

    private void hideBookMark()
    {
        // Hiding does not cancel a pending list request; its reply still reloads the adapter.
        rl_bookmark.setVisibility(View.GONE);
    }
    //[e]

    //------------------------------------------------------------------------------
    // [s] reward video
    //------------------------------------------------------------------------------
    private void startRewardVideo() {
        // Among its conditions, a load is started only while the max count is positive and the
        // user is not charged.
        if(UDefine.AD_VIDEO_MAX_COUNT > 0 && !TextUtils.isEmpty("") && !Util.isCharge(this)){
            // Drops any previous ad so that rewardShow and the isLoaded checks only see the new
            // one.
            mRewardedAd = null;
            mRewardedAd = new RewardedAd(this, "");
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // With no configured delay, a loaded ad makes the button ready at once.
                    if(UDefine.AD_VIDEO_DELAY_TIME == 0) {
                        setAdText(1);
                    }else{
                        // The first load after start, a close or a failure shows ready only if no
                        // countdown is running. Any other load starts a delay countdown instead,
                        // for example AD_VIDEO_DELAY_TIME 60 gives an end time of now + 60000.
                        if(isAdReady){
                            isAdReady = false;
                            if(mUTimer == null)
                            {
                                setAdText(1);
                            }
                        }else {
                            setTimer(3, (UDefine.AD_VIDEO_DELAY_TIME * 1000) + System.currentTimeMillis());
                        }
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(int i) {
                    // Schedules a retry through task id 3. The counter is incremented before that
                    // task runs, so onDelayComplte sees the updated count.
                    isAdReady = true;
                    loadRewardedVideoAd();
                    nErrorCount++;

                    sendRewardError(i, "LOAD");
                }
            };
            // Loading is asynchronous; the outcome arrives in the callbacks above.
            mRewardedAd.loadAd(new PublisherAdRequest.Builder().build(), adLoadCallback);
        }
    }

    private void rewardShow(){
        // Shows nothing unless an ad has finished loading.
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    // After closing, the button shows the plain count and a new ad is loaded for
                    // the next view.
                    isAdReady = true;
                    setAdText(2);
                    loadRewardedVideoAd();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // Only an earned reward reaches the server. Its reply goes through
                    // setAdData(true, ...) and starts the next countdown.
                    sendAdVideo(reward.getAmount(), reward.getType());
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // A show failure resets readiness and reloads. Unlike a load failure, it is
                    // not counted in nErrorCount.
                    isAdReady = true;
                    loadRewardedVideoAd();

                    sendRewardError(errorCode, "SHOW");
                }
            };

            mRewardedAd.show(this, adCallback);
        }
    }

    private void loadRewardedVideoAd() {
        // Task id 3 is handled in onDelayComplte, which starts a new load while fewer than 5 load
        // failures have been counted and the activity is not finishing.
        new DelayTask(this).execute(3, 300);
    }

    private void setAdData(boolean isAdmob, JSONObject jsonAdmob){
        // Copies the server's ad counters into UDefine statics that setAdText, showUDialog and the
        // timer read, falling back to the listed defaults for missing keys.
        UDefine.AD_VIDEO_ORG_MAX_COUNT = UJson.getInt(jsonAdmob, "org_max_count", 5);
        UDefine.AD_VIDEO_MAX_COUNT = UJson.getInt(jsonAdmob, "max_count", 5);
        UDefine.AD_VIDEO_USE_COUNT = UJson.getInt(jsonAdmob, "use_count", 0);
        UDefine.AD_VIDEO_DELAY_TIME =  UJson.getInt(jsonAdmob, "delay", 60);
        UDefine.AD_VIDEO_AD_REGEN_TIME =  UJson.getInt(jsonAdmob, "regen_time", 0);
        UDefine.AD_VIDEO_AD_REGEN =  UJson.getInt(jsonAdmob, "regen", 0);
        UDefine.AD_VIDEO_AD_FREE_NO =  UJson.getInt(jsonAdmob, "ad_index", 0);

        // An original max count of 0 turns the feature off: nAdType 0 hides the button.
        if(UDefine.AD_VIDEO_ORG_MAX_COUNT == 0){
            nAdType = 0;
            setAdText(nAdType);
            return;
        }

        // The reward-reply path only starts a countdown. When the use count has reached the max it
        // is a regeneration countdown (type 4); otherwise it is the delay between views (type 3).
        // Either is ignored while another timer is running.
        if(isAdmob){
            // Equality is tested, not >=, so a use count above the max falls to the delay branch.
            if(UDefine.AD_VIDEO_MAX_COUNT == UDefine.AD_VIDEO_USE_COUNT){
                nAdType = 4;
                setTimer(nAdType, (UDefine.AD_VIDEO_AD_REGEN_TIME * 1000) + System.currentTimeMillis());
            }else{
                nAdType = 3;
                setTimer(nAdType, (UDefine.AD_VIDEO_DELAY_TIME * 1000) + System.currentTimeMillis());
            }
            return;
        }


        // From the list reply, a max count of 0 hides the button.
        if(UDefine.AD_VIDEO_MAX_COUNT == 0){
            nAdType = 0;
            setAdText(nAdType);
        }else if(UDefine.AD_VIDEO_MAX_COUNT == UDefine.AD_VIDEO_USE_COUNT){
            // The stored charge index decides between types 5 and 4 below. The current timer is
            // cancelled first so the new regeneration countdown can start.
            int charge_index = UPreferences.getInt(this, getString(R.string.pref_charge_index));
            cencelTimer();
            // A negative regeneration time means no wait: the use count resets to 0 and a new ad
            // is loaded right away.
            if(UDefine.AD_VIDEO_AD_REGEN_TIME < 0) {
                UDefine.AD_VIDEO_USE_COUNT = 0;
                nAdType = 2;
                startRewardVideo();
                setAdText(nAdType);
            }else{
                // Type 5 applies when the free ad index is at or above the stored charge index,
                // for example ad_index 20 with charge_index 15. Otherwise type 4 applies, whose
                // button click opens the bookmark panel.
                if(UDefine.AD_VIDEO_AD_FREE_NO >= charge_index) {
                    nAdType = 5;
                }else{
                    nAdType = 4;
                }
                setTimer(nAdType, (UDefine.AD_VIDEO_AD_REGEN_TIME * 1000) + System.currentTimeMillis());
            }
        }else{
            // Without a loaded ad, a delay saved by an earlier type 3 timer is resumed. For
            // example, a stored end time 30000 ms ahead restarts the countdown with about 30 s
            // left, while a past end time shows the plain count and starts loading.
            if(mRewardedAd == null){
                long endTime = UPreferences.getLong(this, getString(R.string.pref_ad_video_time));
                if((endTime - System.currentTimeMillis()) > 0) {
                    setTimer(3, endTime);
                }else{
                    nAdType = 2;
                    setAdText(nAdType);
                }

                startRewardVideo();
            }else{
                // With an ad object already present, only the text is refreshed for the current
                // state.
                setAdText(nAdType);
            }

        }
    }

    private void setAdText(int nAdType){
        setAdText(nAdType, 0);
    }

    /**
     * Also stores the state in the nAdType field. time is the remaining milliseconds for the
     * countdown states and 0 otherwise.
     */
    private void setAdText(int nAdType, int time){
        this.nAdType = nAdType;
        // The icon is reset to off first, so only states 1 and 4 show a different icon.
        iv_ad_video.setImageResource(R.drawable.ad_video_off);
        // State 0 hides the whole button and leaves the text unchanged.
        if(this.nAdType == 0){
            ll_ad_video.setVisibility(View.GONE);
            return;
        }else if(this.nAdType == 3){
            String s = getDurationDate(time);
            tv_ad_video.setText(s);
        }else if(this.nAdType == 1) {
            iv_ad_video.setImageResource(R.drawable.ad_video_on);
            // Shows used/max in brackets. For example, 2 used out of 5 gives "(2/5)".
            String s = "(" + UDefine.AD_VIDEO_USE_COUNT + "/" + UDefine.AD_VIDEO_MAX_COUNT + ")";
            tv_ad_video.setText(s);
        }else if(this.nAdType == 2){
            String s = "(" + UDefine.AD_VIDEO_USE_COUNT + "/" + UDefine.AD_VIDEO_MAX_COUNT + ")";
            tv_ad_video.setText(s);
        }else if(this.nAdType == 4){
            iv_ad_video.setImageResource(R.drawable.ad_video_free);
            String s = getDurationDate(time);
            tv_ad_video.setText(s);
        }else if(this.nAdType == 5){
            String s = getDurationDate(time);
            tv_ad_video.setText(s);
        }
    }

    /**
     * Converts milliseconds to a space-padded hours:minutes:seconds string, dropping leftover
     * milliseconds. For example, 3725000 gives 3725 s, then 62 min 5 s, then 1 h 2 min, so the
     * result is " 01:02:05 ". Hours are not wrapped, so 90000000 gives " 25:00:00 ".
     */
    public String getDurationDate(int nTime) {
        nTime = nTime / 1000;

        int min = (nTime / 60);
        int sec = (nTime % 60);

        int hour = (min / 60);
        min = (min % 60);
        return " " + String.format("%02d", hour) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec) + " ";
    }
    //------------------------------------------------------------------------------
    // [e] reward video
    //------------------------------------------------------------------------------
    private void cencelTimer()
    {
        // Also blanks the countdown label on the free bookmark entry, so no stale time stays
        // visible after the timer stops.
        if(mBookMarkListAdapter != null) {
            mBookMarkListAdapter.setOpenTime(UDefine.AD_VIDEO_AD_FREE_NO, "");
        }

        // Cancelling and nulling the timer lets the next setTimer call create a new one.
        if(mUTimer != null) {
            mUTimer.cancel();
            mUTimer = null;
        }
    }

    private void setTimer(int type, long time)
    {
        // The call is ignored while a timer is running, so the first countdown requested wins
        // until it ends or is cancelled.
        if(mUTimer == null) {
            // Only the delay countdown is saved to preferences, which lets setAdData resume it
            // after a restart.
            if(type == 3) {
                UPreferences.setLong(this, getString(R.string.pref_ad_video_time), time);
            }

            // The second argument is the remaining duration, worked out as end time minus now,
            // with ticks every 1000 ms. The callback treats its endTime argument as remaining
            // milliseconds and a value below 1 as finished.
            mUTimer = new UTimer(time, time - System.currentTimeMillis(), 1000L, new UTimer.FreeTimerListener() {
                @Override
                public void getTime(long startTime, long endTime) {
                    // When a delay countdown ends the button becomes ready. Otherwise it shows the
                    // remaining time.
                    if(type == 3){
                        if(endTime < 1){
                            setAdText(1);
                            mUTimer = null;
                        }else{
                            setAdText(3, (int) endTime);
                        }
                    }else{
                        if(endTime < 1){
                            // When a regeneration countdown ends, it clears the bookmark label,
                            // resets the free index and the use count, and restores the max count
                            // to the original max, so the full quota is available again.
                            mBookMarkListAdapter.setOpenTime(UDefine.AD_VIDEO_AD_FREE_NO, "");

                            UDefine.AD_VIDEO_AD_FREE_NO = 0;

                            UDefine.AD_VIDEO_USE_COUNT = 0;
                            UDefine.AD_VIDEO_MAX_COUNT = UDefine.AD_VIDEO_ORG_MAX_COUNT;
                            mUTimer = null;

                            // An ad that was never loaded is loaded now; an existing ad just makes
                            // the button ready.
                            if(mRewardedAd == null) {
                                startRewardVideo();
                            }else{
                                setAdText(1);
                            }
                        }else{
                            setAdText(type, (int) endTime);
                            // While the bookmark panel is open, the free entry shows the same
                            // remaining time as the button.
                            if(rl_bookmark.getVisibility() == View.VISIBLE && mBookMarkListAdapter != null) {
                                mBookMarkListAdapter.setOpenTime(UDefine.AD_VIDEO_AD_FREE_NO, getDurationDate((int) endTime));
                            }
                        }
                    }

                }
            });
            mUTimer.start();
        }
    }

    //------------------------------------------------------------------------------
    // [s] onEvent
    //------------------------------------------------------------------------------
    public void onCloseClicked(View v){
        hideBookMark();
    }

    //[s] gacha
    public void onGachaClicked(View v){
        // The same PaymentActivity as onPaymentClicked, opened with the gacha-mode extra set to
        // true.
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(getString(R.string.extra_gacha_mode), true);
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    public void onMyGachaClicked(View v){
        Intent intent = new Intent(this, CardActivity.class);
        startActivity(intent);
    }
    //[e] gacha

    public void onBookMarkClicked(View v){
        // Opening the panel also requests a fresh bookmark list.
        showBookMark();
    }

    public void onMyInfoClicked(View v){
        Intent intent = new Intent(this, MyInfoActivity.class);
        // Request code 1400 is handled in onActivityResult, which can finish this screen and start
        // MainActivity again.
        startActivityForResult(intent, 1400);
    }

    public void onFreeChargeClicked(View v){
        if(!TextUtils.isEmpty("")) {
            Intent intent = new Intent();
            // The target is named by a class-name string inside this package, not by a class
            // reference.
            intent.setComponent(new ComponentName(getPackageName(), "com.brivirio.activity.FreeChargeActivity"));
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    public void onStartClicked(View v){
        // With no saved chapter the viewer starts fresh. Otherwise DIALOG_PLAY offers a new game
        // or loading the saved one.
        if(TextUtils.isEmpty(UPreferences.getString(this, getString(R.string.pref_book_chapter)))){
            goView(false);
        }else{
            showUDialog(DIALOG_PLAY);
        }
    }

    public void onGalleryClicked(View v){
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * Also opened automatically by goNext when a nickname is required and missing.
     */
    public void onNickNameClicked(View v){
        Intent intent = new Intent(this, NickNameEditActivity.class);
        startActivity(intent);
    }

    //---------------------------------------------------------------------------
    // 비밀연애 실행
    //---------------------------------------------------------------------------
    public void onTalkClicked(View v) {
        // Only shows DIALOG_AD; the launch or payment logic runs when its BUTTON_NO is pressed.
        showUDialog(DIALOG_AD);
    }

    public void onPaymentClicked(View v) {
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    public void onCsClicked(View v){
        Intent intent = new Intent(this, WebFragmentActivity.class);
        // Opens the customer-support page in the in-app web view.
        intent.putExtra(getString(R.string.extra_start_url), "https://support.example/chatbook/app/cs_list.php?app_type=SINGLE&app_code=bp_single_yandere_amatsuka");
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    //[s] banner
    public void onLinkClicked(View v){
        // Uses the banner link that the command 1 reply saved to preferences.
        goLink(UPreferences.getString(this, getString(R.string.pref_banner_link)));
    }
    //[e]

    public void onRelationClicked(View v){
        // Does nothing until the command 1 reply has supplied a relation URL. The app code query
        // string is appended to that URL.
        if(!TextUtils.isEmpty(strRelation)){
            Intent intent = new Intent(this, WebFragmentActivity.class);
            intent.putExtra(getString(R.string.extra_start_url), strRelation + "?app_code=bp_single_yandere_amatsuka");
            startActivity(intent);
        }
    }


    //---------------------------------------------------------------------------
    // Delay Task 종료 후 Callback
    //---------------------------------------------------------------------------
    @Override
    public void onDelayComplte(int taskid) {
        // Task id 0 is the back-press timeout and id 3 is the ad reload retry. Other ids are
        // ignored here.
        if (taskid == 0) {
            isCancel = false;
        }
        else if (taskid == 3)
        {
            // Reloading stops after five counted load failures and once the activity is finishing.
            if (nErrorCount < 5) {
                if(!isFinishing()) {
                    startRewardVideo();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1400 comes from MyInfoActivity. An OK result always finishes this screen, and
        // when RESTART is true MainActivity is started.
        if(requestCode == 1400) {

            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                boolean isReStart = extras.getBoolean("RESTART");

                // finish runs before the restart so this screen is not left in the back stack
                // under the new MainActivity.
                this.finish();

                if (isReStart) {
                    //자체메뉴 호출
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }else if(requestCode == 1300){
            // Request 1300 comes from AgreementActivity. Accepting continues through goNext, and
            // rejecting shows a toast and closes the app screen.
            if(resultCode == RESULT_OK){
                goNext();
            }else{
                showToast(getString(R.string.toast_agreement_reject));
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //------------------------------------------------------------------------------
    // [e] onEvent
    //------------------------------------------------------------------------------

    //---------------------------------------------------------------------------
    // 통신 완료 처리
    //---------------------------------------------------------------------------
    private void onCallResult(int nCmd, byte [] btResult) {
        // A null reply only matters for command 9, which shows the data-error dialog. Null replies
        // to other commands are ignored.
        if (null != btResult) {
            String strResult = new String(btResult);
            try {
                // The reply is Base64-decoded and decrypted when possible. If either step throws,
                // strResult keeps the raw text, so plain JSON replies still parse.
                byte [] btDecrypt = Base64.decode(btResult, 0);

                if (null != btDecrypt) {
                    strResult = new String(Util.getByteDecrypt(btDecrypt));
                }
            }catch (Exception e) {
            }

            try {
                // A parse failure jumps to the catch below, which lets command 4 continue and
                // shows an error for command 9.
                JSONObject jsonData = new JSONObject(strResult);
                // Command 18 is the reward reply: new admob counters restart the countdown through
                // setAdData(true, ...), and a non-empty "msg" is shown as a toast.
                if (nCmd == 18) {
                    JSONObject responseJson = new JSONObject(strResult);

                    String strMsg = "";

                    JSONObject jsonAdmob = UJson.getJSONObject(responseJson, "admob");

                    strMsg = UJson.getString(responseJson, "msg", "");

                    if (jsonAdmob != null)
                    {
                        setAdData(true, jsonAdmob);
                    }

                    if(!TextUtils.isEmpty(strMsg))
                    {
                        showToast(strMsg);
                    }
                }else if (nCmd == 1) {
                    // The three enc values are stored in preferences even when empty, replacing
                    // any earlier ones.
                    String strEnc = UJson.getString(jsonData, "change_enc", "");
                    String strEncKey = UJson.getString(jsonData, "enc_key", "");
                    String strEncIV = UJson.getString(jsonData, "enc_iv", "");

                    // The relation icon is shown only when a URL was returned.
                    strRelation = UJson.getString(jsonData, "relation", "");
                    iv_relation.setVisibility((!TextUtils.isEmpty(strRelation)) ? View.VISIBLE : View.GONE);

                    UPreferences.setString(this, getString(R.string.pref_deviceid_enc), strEnc);
                    UPreferences.setString(this, getString(R.string.pref_enc_key), strEncKey);
                    UPreferences.setString(this, getString(R.string.pref_enc_iv), strEncIV);

                    //[s] banner
                    JSONArray banner_group = UJson.getJSONArray(jsonData, "banner_group");
                    // An empty or missing banner group hides the whole banner area.
                    if(banner_group != null && banner_group.length() > 0) {
                        bannerView.addItems(getBanner(banner_group));
                    }else{
                        rl_banner.setVisibility(View.GONE);
                    }

                    //[e] banner
                    final String strBanner = UJson.getString(jsonData, "banner", "");
                    final String strBannerLink = UJson.getString(jsonData, "banner_link", "");

                    final ImageView iv_banner = findViewById(R.id.iv_banner);

                    // The link is saved even when empty, so onLinkClicked always uses the latest
                    // reply.
                    UPreferences.setString(this, getString(R.string.pref_banner_link), strBannerLink);

                    iv_banner.setVisibility(View.GONE);
                    // The single banner image needs both an image URL and a link. The load is
                    // posted to the view's queue and checks finishing and destroyed first, because
                    // Glide rejects loads for a destroyed activity.
                    if(!TextUtils.isEmpty(strBanner) && !TextUtils.isEmpty(strBannerLink)) {
                        iv_banner.post(new Runnable() {
                            public void run() {
                                if(mActivity != null) {
                                    if(!mActivity.isFinishing()) {
                                        if(!LogoActivity.this.isDestroyed()) {
                                            Glide.with(LogoActivity.this).load(strBanner).dontAnimate().thumbnail(0.5f).into(iv_banner);
                                            iv_banner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    //[s] gacha
                    String gacha = UJson.getString(jsonData, "charge", "N");
                    String gacha_payment = UJson.getString(jsonData, "gacha", "N");
                    String gacha_no = UJson.getString(jsonData, "gacha_no", "99999");
                    String gacha_free_pull = UJson.getString(jsonData, "gacha_free", "N");

                    //[s] sms payment
                    String sms_payment = UJson.getString(jsonData, "sms_payment", "N");
                    //[e]

                    //[s] secretlove
                    String secretlove = UJson.getString(jsonData, "secretlove", "com.brivirio.secretlove");
                    //[e]

                    UDefine.USER_GACHA_POINT = UJson.getInt(jsonData, "gacha_point", 0);

                    // Each flag is "Y" or something else, and anything else counts as false. The
                    // defaults used for missing keys are "N", so missing flags are false.
                    isSmsPayment = sms_payment.equals("Y");

                    UPreferences.setBoolean(this, getString(R.string.pref_gacha), gacha_payment.equals("Y"));
                    UPreferences.setBoolean(this, getString(R.string.pref_gacha_free_pull), gacha_free_pull.equals("Y"));
                    UPreferences.setBoolean(this, getString(R.string.pref_sms_payment), isSmsPayment);
                    Util.setGachaEpisodeNo(this, gacha_no);
                    //[e] gacha

                    if(gacha.equals("Y"))
                    {
                        UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), true);
                    }else {
                        UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), false);
                    }

                    UPreferences.setString(this, getString(R.string.pref_secretlove_package), secretlove);

                    // Refreshes the buttons and gacha badge from the preferences just written.
                    setPaymentButton();

                    //[s]gacha
                    setFreeGacha();
                    //[e]

                }else if (nCmd == 4) {
                    // A state other than "success" still continues through goNext. Only a
                    // successful reply with agreement other than "Y" opens the agreement screen.
                    String strState = UJson.getString(jsonData, "state", "error");

                    if (strState.equals("success")) {
                        isAgreement = UJson.getString(jsonData, "agreement", "N").equals("Y");

                        if (isAgreement) {
                            goNext();
                        }else {
                            goAgreement();
                        }
                    } else {
                        goNext();
                    }
                }else if (nCmd == 9) {

                    pb_loading.setVisibility(View.GONE);

                    // Ad counters are applied only for users who are not charged.
                    if(!Util.isCharge(this)){
                        JSONObject jsonAdmob = UJson.getJSONObject(jsonData, "admob");

                        if (jsonAdmob != null)
                        {
                            setAdData(false, jsonAdmob);
                        }
                    }

                    // The charge index is stored for setAdData, which compares it with the free ad
                    // index.
                    int charge_index = UJson.getInt(jsonData, "charge_index", 20);
                    int ending_count = UJson.getInt(jsonData, "ending_count", 1);

                    UPreferences.setInt(this, UUtil.getString(this, R.string.pref_charge_index), charge_index);
                    UPreferences.setInt(this, UUtil.getString(this, R.string.pref_ending_count), ending_count);

                    // getJSONArray throws when "image" or "cid" is missing, and that sends this
                    // reply to the data-error dialog.
                    JSONArray jaryImage = jsonData.getJSONArray("image");
                    JSONArray jaryCid = jsonData.getJSONArray("cid");
                    String strChapter = UJson.getString(jsonData, "book_read", "0");

                    UPreferences.setString(this, UUtil.getString(this, R.string.pref_read_cid), strChapter);

                    // The maximum read chapter only grows. For example, a stored 12 with a reply
                    // of 9 keeps 12, while a reply of 15 replaces it.
                    if(UUtil.getInteger(UPreferences.getString(this, UUtil.getString(this, R.string.pref_max_read_cid))) < UUtil.getInteger(strChapter)) {
                        UPreferences.setString(this, UUtil.getString(this, R.string.pref_max_read_cid), strChapter);
                    }

                    UPreferences.setString(this, UUtil.getString(this, R.string.pref_ending_image), jaryImage.toString());

                    UPreferences.setString(this, UUtil.getString(this, R.string.pref_bookmark_cid), jaryCid.toString());

                    // The bookmark list is rebuilt from the raw cid array that was just stored.
                    mBookMarkList = Util.getBookMarkData(this, jaryCid.toString());
                    mBookMarkListAdapter.reload(mBookMarkList);
                }
            }catch (Exception e) {
                // A broken agreement reply still lets startup continue, while a broken list reply
                // shows an error dialog that finishes the screen when OK is pressed.
                if (nCmd == 4) {
                    goNext();
                }else if (nCmd == 9) {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        }
        else {
            if (nCmd == 9) {
                showUDialog(DIALOG_DATA_ERROR);
            }
        }
    }

    //---------------------------------------------------------------------------
    // 다이얼로그의 버튼 클릭시 호출 (UDialog Callback)
    //---------------------------------------------------------------------------
    @Override
    public void onClick(UDialog dialog, int nBtnID) {
        // The same button id means different actions depending on nDialogType, so each branch
        // switches on the dialog last shown.
        if (nBtnID == UDialog.BUTTON_OK) {
            switch (nDialogType) {
                case DIALOG_TIMEOUT:
                case DIALOG_DATA_ERROR:
                case DIALOG_DISCONNECT:
                    finish();
                    break;
                // The startup popup opens its stored link through ACTION_VIEW only when one was
                // given; otherwise OK just closes it.
                case DIALOG_INIT_DIALOG:
                    if (!TextUtils.isEmpty(strPopupLink)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPopupLink));
                        startActivity(intent);
                    }
                    break;
            }
        }else if (nBtnID == UDialog.BUTTON_YES) {
            // On DIALOG_PLAY, BUTTON_YES starts a new game, while BUTTON_NO below continues saved
            // progress.
            if(nDialogType == DIALOG_PLAY) {
                goView(false);
            }
        }else if (nBtnID == UDialog.BUTTON_NO) {
            switch (nDialogType) {
                case DIALOG_AD:
                    // Purchase counts as granted unless SMS payment is on; then the stored
                    // full-version flag decides.
                    boolean isBuy = true;
                    if(isSmsPayment)
                    {
                        isBuy = UPreferences.getBoolean(this, getString(R.string.pref_full_version_payment), false);
                    }

                    if(isBuy) {
                        //비밀연애 이동
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(UPreferences.getString(this, getString(R.string.pref_secretlove_package)));
                        // A null launch intent means the stored package cannot be launched, so
                        // DIALOG_TALK offers its store page instead.
                        if (launchIntent == null) {
                            showUDialog(DIALOG_TALK);
                        } else {
                            launchIntent.putExtra(getString(R.string.extra_bookid), "");
                            launchIntent.putExtra(getString(R.string.extra_push_type), "episode");
                            startActivity(launchIntent);
                        }
                    }else{
                        // Without the purchase, PaymentActivity opens once, and isSms makes
                        // onResume show DIALOG_AD again afterwards.
                        if(!isSms)
                        {
                            isSms = true;
                            //충전창노출
                            Intent intent = new Intent(this, PaymentActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.ani_popup_in, 0);
                        }
                    }
                    break;
                case DIALOG_PLAY:
                    goView(true);
                    break;
                case DIALOG_TALK:
                    // Opens the store listing of the companion app through a market URI.
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData(Uri.parse( "market://details?id=com.brivirio.secretlove" ));
                    startActivity( intent );
                    break;
                case DIALOG_EXIT:
                    finish();
                    break;
                //[s] reward
                case DIALOG_AD_VIDEO: {
                    // Shows the ad only if it is still loaded; otherwise nothing happens.
                    rewardShow();
                    break;
                }
                //[e]
                case DIALOG_BOOKMARK: {
                    // Opens the viewer at the bookmark chosen in the list, whose number was saved
                    // in strEpisode.
                    goView(strEpisode);
                    break;
                }
            }
        }
    }
    //------------------------------------------------------------------------------
    // [e] onEvent
    //------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_ad_video) {
            // In state 4 a click opens the bookmark panel, and in state 1 it offers the video only
            // if an ad is loaded. All other states ignore clicks.
            if(nAdType == 4){
                showBookMark();
            }else if(nAdType == 1){
                if (mRewardedAd != null && mRewardedAd.isLoaded()) {
                    showUDialog(DIALOG_AD_VIDEO);
                }
            }
        }
    }
}
