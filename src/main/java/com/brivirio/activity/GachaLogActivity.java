/*
 * Shows a paged list of log entries, either gacha or point logs depending on a boolean intent
 * extra read in onCreate. onCreate requests the first page, and the scroll listener asks for later
 * pages as the user nears the end of the list. Every request goes through sendGachaLog, which is
 * guarded by isSend and isLastList. The reply arrives in onCallResult, which decodes it, appends
 * the entries to the adapter and clears isSend. A reply that can't be read opens an error dialog
 * whose OK button closes the screen.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.GachaLogListAdapter;
import com.brivirio.data.GachaLogData;
import com.brivirio.retrofit.SingleClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GachaLogActivity extends Activity implements UDialog.UDialogClickListener{
    private final String TAG    = GachaLogActivity.class.getSimpleName();
    /**
     * A reply shorter than this is taken as the last page in onCallResult.
     */
    private final int LOG_LIMIT = 30;// 한 페이지에 받는 로그 30건

    private SingleClass     mClass;
    private UDialog         mUDialog;
    /**
     * Stored by showUDialog so onClick knows which dialog an OK press belongs to.
     */
    private int             nDialogType;		//0: 타임아웃 , 1: 데이터오류, 2: 연결끊김
    private final int DIALOG_TIMEOUT	= 0;
    private final int DIALOG_DATA_ERROR	= 1;
    private final int DIALOG_DISCONNECT	= 2;

    private boolean isGachaLog; // true: 가챠 로그, false: 포인트 로그
    /**
     * Set before each request and cleared at the end of onCallResult, so scroll events during a
     * request don't send duplicates.
     */
    private boolean isSend;     // 요청 중 여부
    /**
     * Once true it is never reset in this class, so no further pages are requested.
     */
    private boolean isLastList; // 마지막 페이지 여부
    /**
     * Advanced when a request is sent, not when its reply arrives.
     */
    private int nNextPageIndex; // 다음 요청 페이지
    private ProgressBar	 pb_loading;	// 로딩바

    private GachaLogListAdapter             mGachaLogListAdapter;
    private LinearLayoutManager 		    mLinearLayoutManager;
    private RecyclerView                    rv_log;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key or missing extras leave isGachaLog false, which selects the point log.
            isGachaLog = bundle.getBoolean(getString(R.string.extra_gacha_log));
        }

        // 레이아웃을 설정한다.
        setContentView(R.layout.activity_gacha_log);

        // 클래스 생성
        mClass      = new SingleClass(this);
        mUDialog	= new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        // 디스플레이 초기화
        initDisplay	();

        // 첫 페이지 요청
        sendGachaLog(0);
    }

    // 디스플레이 초기화
    private void initDisplay() {
        // The tv_point view is shown only for the point log.
        if (isGachaLog == false) findViewById(R.id.tv_point).setVisibility(View.VISIBLE);

        pb_loading = findViewById(R.id.pb_loading);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_log   = findViewById(R.id.rv_log);
        rv_log.setLayoutManager(mLinearLayoutManager); // layout 설정
        rv_log.setHasFixedSize(true);
        // The adapter starts empty, and each page is appended through add in onCallResult.
        mGachaLogListAdapter = new GachaLogListAdapter(this, isGachaLog, null);
        rv_log.setAdapter(mGachaLogListAdapter); // Adapter 설정
        rv_log.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 현재 화면에 보이는 마지막 아이템의 position
                int lastvisibleItemPosition = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findLastCompletelyVisibleItemPosition();

                // 마지막 아이템의 position
                int itemTotalCount = recyclerView.getAdapter().getItemCount() - 1;

                // At least two items are needed, so an empty or one-item list never starts paging
                // from scrolling.
                if (itemTotalCount <= 0) return;

                // Prefetches once the last fully visible row is near the end. With 30 items,
                // itemTotalCount is 29, the threshold is 14, and loading starts when position 15
                // is fully visible.
                if (lastvisibleItemPosition > (itemTotalCount -15)) {
                    sendGachaAdd();
                }
            }
        });
    }

    // JSON 배열을 로그 데이터 리스트로 변환
    private List<GachaLogData> getGachaLog(JSONArray jsonArray){
        List<GachaLogData> tempList = new ArrayList<>();

        // Entries that fail to parse are skipped, so the returned list can be shorter than the
        // array.
        for(int i=0; i<jsonArray.length(); i++) {
            try {
                tempList.add(new GachaLogData(jsonArray.getJSONObject(i)));
            } catch (Exception e) {}
        }
        return tempList;
    }

    // 다음 페이지 요청
    private void sendGachaAdd() {
        sendGachaLog(nNextPageIndex);
    }

    // 로그 페이지 요청 (14: 가챠 로그, 16: 포인트 로그)
    private void sendGachaLog(int nPageIndex) {
        if (isSend)     return;
        if (isLastList) return;

        isSend = true;
        // Computed before the reply arrives, so the next scroll-triggered call asks for the
        // following page.
        nNextPageIndex = nPageIndex+1;
        pb_loading.setVisibility(View.VISIBLE);

        // The page index is sent as a decimal string, and the callback passes the same type code
        // back to onCallResult.
        mClass.sendBasic(isGachaLog ? 14 : 16, nPageIndex + "", new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] data) {
                onCallResult(isGachaLog ? 14 : 16, data);
            }
        });
    }

    public void onFinishClicked(View view) {
        finish();
    }

    public void onCallResult(int nType, byte[] data) {
        pb_loading.setVisibility(View.GONE);
        // A null reply is handled the same way as unreadable content.
        if (data != null) {
            String strResult = new String(data);

            try {
                // The reply is first treated as Base64 and decrypted. If either step throws,
                // strResult keeps the raw text and that text is parsed instead.
                byte[] dec = Base64.decode(data, Base64.DEFAULT);
                if (dec != null) {
                    strResult =	new	String(Util.getByteDecrypt(dec));
                }
            } catch (Exception ex) {}

            try {
                // A reply that isn't a JSON array goes to the catch block and opens the data error
                // dialog.
                JSONArray resultJson = new JSONArray(strResult);
                switch (nType) {
                    case 14:
                    case 16:
                        // 한 페이지 분량보다 적으면 마지막 페이지
                        if (resultJson.length() < LOG_LIMIT) isLastList = true;

                        mGachaLogListAdapter.add(getGachaLog(resultJson));
                        break;
                }
            } catch (Exception ex) {
                showUDialog(DIALOG_DATA_ERROR);
            }
        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }
        // Cleared on both the success and the error paths, which allows the next request.
        isSend = false;
    }

    /**
     * 다이얼로그 띄움
     * @param nDialogType
     */
    private void showUDialog(int nDialogType){
        // Calls made before onCreate creates the dialog are ignored.
        if(mUDialog == null)
            return;
        this.nDialogType = nDialogType;

        switch(this.nDialogType){
            case DIALOG_TIMEOUT :
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;

            case DIALOG_DATA_ERROR :
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;

            case DIALOG_DISCONNECT :
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
        }
        // The title is set for every type, but an unknown type keeps whatever text and button the
        // dialog had last.
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();
    }

    /**
     * UDialog 버튼 클릭에 대한 리스너를 구현한다.
     */
    @Override
    public void onClick(UDialog dialog, int button) {
        // Each of the three dialog types closes the screen on OK.
        if (button == UDialog.BUTTON_OK) {
            switch (nDialogType) {
                case DIALOG_TIMEOUT:    finish();   break;
                case DIALOG_DATA_ERROR:finish();   break;
                case DIALOG_DISCONNECT:finish();   break;
            }
        }
    }

    public void onEmptyClicked(View view) {}
}
