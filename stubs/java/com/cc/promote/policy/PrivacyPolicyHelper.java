// Stand-in for the promotion library's com.cc.promote.policy.PrivacyPolicyHelper: shows the
// privacy policy, here the policy page in the browser.
package com.cc.promote.policy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class PrivacyPolicyHelper {

    /**
     * Opens url. The title, colours and e-mail address styled the library's own policy screen,
     * and euUrl was its variant for EU users; a browser page has no use for them.
     */
    public static void showPrivacyPolicy(Activity activity, String title, int titleColor, int toolbarColor,
                                         String email, String euUrl, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
