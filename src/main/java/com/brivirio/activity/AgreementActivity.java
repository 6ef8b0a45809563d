/*
 * Runs the terms-consent screen, which asks the server to record the user's agreement and tells
 * the calling activity whether it was recorded. Checking the "all" box sets both required boxes,
 * and the next button sends request 7 only when both are checked. A separate guardian (child)
 * consent is checked by sending request 6 on each resume, until a success reply is stored in
 * preferences. Replies to both requests arrive in onCallResult, which turns them into JSON text
 * and then updates isAgreement or isChildAgreenMent. finish reads isAgreement to choose RESULT_OK
 * or RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirio.retrofit.SingleClass;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;

import org.json.JSONObject;

public class AgreementActivity extends Activity {

    final private String TAG = AgreementActivity.class.getSimpleName();

    private Toast mToast;
    private SingleClass mClass;

    private CheckBox cb_personal;
    private CheckBox cb_service;
    private CheckBox cb_all;

    private CheckBox cb_child;
    private RelativeLayout lay_child;

    /**
     * Set only from the "agreement" field of a request 7 reply. finish reads it to pick the result
     * code.
     */
    private boolean isAgreement = false; // 동의 여부
    /**
     * Loaded from preferences in onCreate. It becomes true, and is saved, once a request 6 reply
     * has state "success".
     */
    private boolean isChildAgreenMent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        mClass = new SingleClass(this);

        // Read before the first onResume, so an already stored consent stops request 6 from being
        // sent at all.
        isChildAgreenMent = UPreferences.getBoolean(this, getString(R.string.pref_agreement_child), false);

        lay_child = findViewById(R.id.lay_child);
        cb_personal = findViewById(R.id.cb_presonal);
        cb_service = findViewById(R.id.cb_service);
        cb_all = findViewById(R.id.cb_all);
        // The link runs one way only: checking or unchecking this box sets both required boxes,
        // but changing them alone never updates cb_all.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb_personal.setChecked(isChecked);
                cb_service.setChecked(isChecked);
            }
        });

        cb_child = findViewById(R.id.cb_child);
        cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE, so the child section keeps its space and the layout
                // does not jump.
                lay_child.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                cb_child.setTextColor(Color.parseColor(isChecked ? "#000000" : "#eeeeee"));
                cb_child.setButtonDrawable(isChecked ? R.drawable.sel_radio : R.drawable.icon_radio_off_dis);
            }
        });

        // Runs after onCreate returns. CompoundButton calls its listener only when the state
        // really changes, so the listener above fires, hiding lay_child and greying the box, only
        // if the box was checked at that moment.
        cb_child.post(new Runnable() {
            @Override
            public void run() {
                cb_child.setChecked(false);
            }
        });
    }

    @Override
    protected void onResume() {

        // This also runs when returning from the consent web page opened by onChildClicked, so the
        // server is asked again until consent is confirmed.
        if(!isChildAgreenMent) sendAgreementChild();
        super.onResume();
    }

    private void showToast(String str) {
        // Cancels the previous toast so a new message replaces it at once instead of waiting in a
        // queue.
        if (mToast != null) mToast.cancel();
        mToast = Util.showCustomToast(this, str, Toast.LENGTH_SHORT, false);
        // Util.showCustomToast can return null, so show is called only on a real Toast.
        if (mToast != null) mToast.show();
    }

    private void goWeb(String url) {

        String f_name = getString(R.string.app_name);
        // Assumes url has no query string yet. For example, url U becomes U + "?appname=" + the
        // app_name string.
        String f_url = url + "?appname=" + f_name;

        goWebView(f_url);
    }

    private void goWebView(String url) {

        Intent intent = new Intent(this, WebFragmentActivity.class);
        intent.putExtra(getString(R.string.extra_start_url), url);
        startActivity(intent);
        // Uses a pop-in enter animation; 0 means no exit animation for this screen.
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    private void sendAgreementChild() {

        // Request code 6 is passed on to onCallResult so that it knows which reply it is handling.
        mClass.sendBasic(6, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] bytes) {
                onCallResult(6, bytes);
            }
        });
    }

    private void sendAgreement() {

        mClass.sendBasic(7, new SingleClass.onComlpetedListener() {
            @Override
            public void onComplete(byte[] bytes) {
                onCallResult(7, bytes);
            }
        });
    }

    public void onExitClicked(View view) {
        finish();
    }

    public void onNextClicked(View view) {

        // Both required boxes must be checked, or only a reminder toast is shown.
        if (cb_personal.isChecked() && cb_service.isChecked()) {

            // A checked child box blocks submission until guardian consent has come back as
            // successful.
            if (cb_child.isChecked() && !isChildAgreenMent) {
                showToast(getString(R.string.toast_agreement_14));
            } else {
                sendAgreement();
            }
        } else {
            showToast(getString(R.string.toast_agreement_need));
        }
    }

    public void onChildClicked(View view) {

        // Once consent is recorded, tapping only confirms it. Otherwise the consent web page
        // opens, and onResume checks the result on return.
        if (isChildAgreenMent) {
            showToast(getString(R.string.toast_agreement_ok));
        } else {
            goWebView("http://story-app.example/love/agreement/init.php?app_code=YOUR_APP_CODE");
        }
    }

    public void onPersonalClicked(View view) {
        goWeb("http://story-app.example/love/privacy/personal_required.php");
    }

    public void onServiceClicked(View view) {
        goWeb("http://story-app.example/love/privacy/");
    }

    public void onPolicyClicked(View view) {
        goWeb("http://story-app.example/love/privacy/personal_policy.php");
    }

    // 서버로부터 받은 결과 처리
    private void onCallResult(int nReq, byte[] bResult) {

        // A null reply shows an error only for request 7; a failed request 6 is retried on the
        // next resume.
        if (bResult != null) {

            String strJson = new String(bResult);
            if (nReq == 7 || nReq == 6) {
                try {

                    // The reply is Base64-decoded and then passed through Util.getByteDecrypt. If
                    // either step throws, strJson keeps the raw reply text.
                    byte[] dec = Base64.decode(bResult, Base64.DEFAULT); //decrypt

                    if(dec != null) {
                        strJson = new String(Util.getByteDecrypt(dec));
                    }
                } catch (Exception e) {
                }
            }

            try {

                if (nReq == 7) {

                    JSONObject jObject = new JSONObject(strJson);

                    // Missing keys fall back to "error", "N" and "", so a reply without these
                    // fields counts as a failure.
                    String state = UJson.getString(jObject, "state", "error");

                    String agreement = UJson.getString(jObject, "agreement", "N");
                    String date = UJson.getString(jObject, "agreement_date", "");

                    // Set before state is checked, so a reply with agreement "Y" makes any later
                    // finish, including onExitClicked, return RESULT_OK.
                    isAgreement = agreement.equals("Y");

                    if (state.equals("success")) {

                        if (isAgreement) {

                            // The server date goes first: date D gives D followed by the completed
                            // message.
                            showToast(date + getString(R.string.toast_agreement_completed));
                            finish();
                        } else {
                            showToast(getString(R.string.dialog_data_load_error));
                        }
                    } else {
                        showToast(getString(R.string.dialog_data_load_error));
                    }

                } else if (nReq == 6) {

                    JSONObject jObject = new JSONObject(strJson);
                    String state = UJson.getString(jObject, "state", "error");

                    if (state.equals("success")) {

                        isChildAgreenMent = true;
                        // Saved so that later launches skip request 6 in onResume.
                        UPreferences.setBoolean(this, getString(R.string.pref_agreement_child), isChildAgreenMent);
                    } else {
                        // Not saved, so the next onResume asks again.
                        isChildAgreenMent = false;
                    }
                }

            } catch (Exception e) {
                // JSON errors are reported only for request 7; a bad request 6 reply is ignored.
                if (nReq == 7) {
                    showToast(getString(R.string.dialog_data_load_error));
                }
            }
        } else {

            if (nReq == 7) {
                showToast(getString(R.string.dialog_data_load_error));
            }
        }
    }

    @Override
    public void finish() {
        // Every way of closing the screen passes through here, so the caller always gets a result
        // code.
        if(isAgreement) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);

        super.finish();
    }
}
