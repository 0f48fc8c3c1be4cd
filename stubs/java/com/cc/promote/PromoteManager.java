// Stand-in for the promotion library's com.cc.promote.PromoteManager: the text promotion of the
// stored configuration (key "textad", a JSON object with "title", "url" and "name"; see
// config.GlobalConfigManager).
package com.cc.promote;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.config.GlobalConfigManager;
import com.cc.promote.model.PromoteApp;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteManager {

    private static PromoteManager instance;

    private final Context context;

    private PromoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PromoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new PromoteManager(context);
        }
        return instance;
    }

    /** The promotion, or null when none is configured. */
    public PromoteApp getPromoteApp() {
        String json = GlobalConfigManager.getString(context, "textad");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            PromoteApp app = new PromoteApp();
            app.title = obj.optString("title", "");
            app.url = obj.optString("url", "");
            app.name = obj.optString("name", "");
            return app;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
