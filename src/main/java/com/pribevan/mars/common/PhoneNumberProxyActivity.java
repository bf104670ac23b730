/*
 * Proxy activity that closes itself at once if Google Play services are unavailable, and otherwise
 * stays open until a result for request code 10 arrives, logging any non-OK result code before
 * finishing.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class PhoneNumberProxyActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are ignored and leave the activity open.
        if (requestCode == 10) {
            if (resultCode != RESULT_OK) {
                UjLog.LogErr("[PhoneNumberActivity] - The result code is " + String.valueOf(resultCode));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play services no result can be awaited, so the activity closes immediately.
        if (UjTools.IsGooglePlayServicesAvailable(this) == false) {
            this.finish();
        }
    }
}
