/*
 * Shows the user's cards in a horizontal list. Request 11 fetches them; its reply is
 * Base64-decoded, passed through Util.getByteDecrypt and parsed as a JSON array of CardData.
 * startGachaDown then downloads the listed images into GACHA_PATH behind a progress dialog that
 * cannot be dismissed, and builds the adapter once done. Tapping a card with a positive use count
 * opens CardViewActivity. An empty list closes the screen. Load or parse failures show a UDialog
 * whose OK button finishes the activity, and nDialogType records which dialog is on screen.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.CardListAdapter;
import com.brivirio.data.CardData;
import com.brivirio.retrofit.SingleClass;
import com.brivirio.retrofit.down.DownLoadData;
import com.brivirio.retrofit.down.FileDownLoad;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class CardActivity extends Activity implements UDialog.UDialogClickListener{

    /**
     * Tied to this activity's lifecycle and given to CardListAdapter for image loading.
     */
    private RequestManager mGlide;
    private SingleClass mClass;

    //recycler view object
    private RecyclerView rv_card;
    private LinearLayoutManager mLinearLayoutManager;
    private CardListAdapter mCardListAdapter;

    private ProgressBar pb_loading;

    /*
     *UDialog ====================================================================================================================
     */
    private UDialog mUDialog;

    /**
     * Replaced whole in onCallResult; setCardAdapter builds the adapter from whatever list it
     * holds at that time.
     */
    public ArrayList<CardData> mList = new ArrayList<>();

    //Dialog type
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_LOADDATA_ERROR = 5;
    private final int DIALOG_DISCONNECT_ERROR = 6;

    /**
     * Records the last dialog shown, so onClick can tell which message a button press answers.
     */
    private int nDialogType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlide = Glide.with(this);

        setContentView(R.layout.activity_card);

        mClass = new SingleClass(this);

        // One dialog is reused for both download progress and error messages, so each use sets its
        // own title, text and buttons.
        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        // Horizontal scrolling; false keeps the normal (not reversed) item order.
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_card = findViewById(R.id.rv_card);
        rv_card.setLayoutManager(mLinearLayoutManager);
        rv_card.setHasFixedSize(true);

        pb_loading = findViewById(R.id.pb_loading);

        // The loading indicator stays visible until startGachaDown runs, or until an error dialog
        // replaces it.
        sendGachaList();

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {

        // Closes any open progress or error dialog before the activity goes away.
        if(mUDialog != null) mUDialog.cancel();

        super.finish();
    }


    private void sendGachaList() {
        pb_loading.setVisibility(View.VISIBLE);
        mClass.sendBasic(11, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] bytes) {
                onCallResult(11, bytes);
            }
        });
    }


    private ArrayList<CardData> setGachaData(JSONArray jData) {

        // A new local list. An entry whose setData throws is dropped, so 5 objects with one bad
        // entry give 4 cards.
        ArrayList<CardData> mList = new ArrayList<>();

        for (int i = 0; i < jData.length(); i++) {

            CardData m = new CardData();

            try {
                m.setData(jData.getJSONObject(i));
            } catch (JSONException e) {
                m = null;
            }

            if (m != null) mList.add(m);
        }

        return mList;
    }


    private void setCardAdapter() {

        mCardListAdapter = new CardListAdapter(this, mGlide, mList);
        mCardListAdapter.setOnItemClickListener(new CardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Cards with nUse_Count of 0 or less do nothing when tapped.
                CardData m = (CardData ) mCardListAdapter.getItem(position);
                if (m.nUse_Count > 0){
                    Intent cIntent = new Intent(CardActivity.this, CardViewActivity.class);
                    Bundle bExtras = new Bundle();
                    // The whole CardData goes as a Serializable extra under the extra_gacha_info
                    // key.
                    bExtras.putSerializable(getString(R.string.extra_gacha_info), m);
                    cIntent.putExtras(bExtras);
                    startActivity(cIntent);
                }
            }
        });

        rv_card.setAdapter(mCardListAdapter);
    }



    public void startGachaDown(){

        // Hidden first, because every branch below ends the loading state.
        pb_loading.setVisibility(View.GONE);
        // 이미지 다운로드------------------------------------------------------------------------------------------------------------
        if (mList.size() > 0){

            // The table built from the list and the gacha folder decides the work: its size is the
            // number of files to fetch and the progress maximum.
            Hashtable<String, String> hashDown = Util.getDownloadList(mList, UDefine.GACHA_PATH(CardActivity.this));
            ArrayList<DownLoadData> arrDownURL;
            arrDownURL = Util.getDownList(hashDown, hashDown.keys(), UDefine.GACHA_PATH(CardActivity.this));

            final int nCount = hashDown.size();

            if (nCount > 0) {

                mUDialog.setTitle(getString(R.string.dialog_progress_title));
                // Progress runs from 0 to nCount; with 3 files the bar ends at 3.
                mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nCount);
                // No buttons and not cancelable, so the user waits until onDownloadcompleted
                // closes the dialog.
                mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
                mUDialog.setCancelable(false);
                mUDialog.showDialog();

                new FileDownLoad(CardActivity.this, 0, arrDownURL, new FileDownLoad.OnDownloadTaskListener() {

                    @Override
                    public void onDownloadcompleted() {

                        // Skips the cancel while finishing, since finish cancels the dialog
                        // itself.
                        if (!isFinishing()) mUDialog.cancel();
                        // Posting to the main looper makes setCardAdapter run on the UI thread,
                        // whichever thread delivers this callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setCardAdapter();
                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadCancel(int nIndex) {
                    }

                    @Override
                    public void onDownloadError(int nType, int nCount) {

                    }

                    @Override
                    public void onDownloadCount(int nIndex, int nFileCount) {

                        // nIndex counts from zero, so the first file (index 0) shows progress 1.
                        mUDialog.setProgress(nIndex+1);
                    }

                    @Override
                    public void onDownloadSize(int nSize, int count) {

                    }

                });


            }else {

                // Nothing to download, so the list is shown at once.
                setCardAdapter();
            }


        }else {

            // An empty card list closes the screen straight away.
            finish();
        }
    }

    private void showUDialog(int type) {

        // Saved before the dialog opens, so onClick can check which message the button answers.
        nDialogType = type;

        switch (nDialogType) {

            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_LOADDATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DISCONNECT_ERROR:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_close));
                break;
        }
        // The dialog cannot be dismissed without pressing its button, so closing always goes
        // through onClick.
        mUDialog.setCancel(false);
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();

    }


    public void onFinishClicked(View view)
    {
        finish();
    }

    @Override
    public void onClick(UDialog udialog, int action) {

        // Only BUTTON_OK does anything; for every error type listed it closes the screen. YES and
        // NO presses are ignored.
        switch (action) {

            case UDialog.BUTTON_OK:


                switch (nDialogType) {

                    case DIALOG_TIMEOUT:
                    case DIALOG_DATA_ERROR:
                    case DIALOG_DISCONNECT:
                    case DIALOG_LOADDATA_ERROR:
                    case DIALOG_DISCONNECT_ERROR:
                        finish();
                        break;
                }

                break;

            case UDialog.BUTTON_YES:
                switch (nDialogType) {


                }
                break;

            case UDialog.BUTTON_NO:
                switch (nDialogType) {


                }
                break;
        }

    }

    // 서버로부터 받은 결과 처리
    public void onCallResult(int nReq, byte[] bResult) {

        // A null reply means the request failed, and it gets the same data error dialog as a parse
        // failure.
        if (bResult != null){

            String strJson = new String(bResult);

            if (nReq == 11) {
                try {

                    // Base64-decoded and then passed through Util.getByteDecrypt; if either
                    // throws, the raw reply text is parsed instead.
                    byte[] dec = Base64.decode(bResult, Base64.DEFAULT); //decrypt

                    if (dec != null){
                        strJson = new String(Util.getByteDecrypt(dec));
                    }

                } catch (Exception e) {
                }
            }


            if (nReq == 11) {


                try{
                    // Expects a top-level JSON array. Any exception here, including one thrown
                    // inside startGachaDown, shows DIALOG_DATA_ERROR.
                    JSONArray jData = new JSONArray(strJson);
                    mList = setGachaData(jData);
                    startGachaDown();
                }catch (Exception e){
                    //파싱실패.
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }

        }else {

            showUDialog(DIALOG_DATA_ERROR);
        }
    }
}
