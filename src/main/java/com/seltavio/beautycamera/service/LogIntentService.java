/*
 * Background job that picks its work by intent action. The write action appends the log_content
 * extra to a file through ErrorReporter2, and the send action reports the ErrorCode extra. A null
 * intent, a missing action or any other action does nothing.
 */
package com.seltavio.beautycamera.service;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.seltavio.util.ErrorReporter2;

public class LogIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        if (action == null) return;
        ErrorReporter2 errorReporter = new ErrorReporter2(this);
        if ("com.seltavio.beautycamera.log.write".equals(action)) {
            String log = intent.getStringExtra("log_content");
            errorReporter.writeToFile(log);
        } else if ("com.seltavio.beautycamera.log.send.errorreport".equals(action)) {
            // Without the extra nothing is sent, so the 0 default below is never reported.
            if (intent.hasExtra("ErrorCode")) {
                int errorCode = intent.getIntExtra("ErrorCode", 0);
                ErrorReporter2.sendErrorReport(this, errorCode);
            }
        }
    }
}
