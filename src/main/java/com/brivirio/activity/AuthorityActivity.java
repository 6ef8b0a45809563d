/*
 * Shows a permission notice and reports the user's choice to the caller: the next button sets
 * isAuthority and finishes with RESULT_OK, while exit or any other finish returns RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brivirio.signle.delicious.R;

public class AuthorityActivity extends Activity {

    final private String TAG = AuthorityActivity.class.getSimpleName();

    private boolean isAuthority = false; // 동의 여부

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority);
    }

    public void onExitClicked(View view) {
        finish();
    }

    public void onNextClicked(View view) {
        isAuthority = true;
        finish();
    }

    @Override
    public void finish() {
        // Overriding finish ensures every way out sets a result, not only the two buttons.
        if(isAuthority) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);

        super.finish();
    }
}
