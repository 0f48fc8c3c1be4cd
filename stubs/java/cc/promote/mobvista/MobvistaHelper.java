// Stand-in for the promotion library's cc.promote.mobvista.MobvistaHelper: set-up of the Mobvista
// app wall. The wall never fills, so there is nothing to set up, preload or send.
package cc.promote.mobvista;

import android.content.Context;

public class MobvistaHelper {

    public static void init(Context context, MobvistaConfig mobvistaConfig) {
    }

    /** Would preload the app wall. */
    public static void load() {
    }

    /** The hook each resumed activity calls. */
    public static void onActivityResume() {
    }

    /** The user's GDPR consent to personalised ads; no ads are served, so it changes nothing. */
    public static void setConsent(Context context, boolean granted) {
    }
}
