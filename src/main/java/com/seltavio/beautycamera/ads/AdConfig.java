/*
 * Builds ad settings from the promotion config fetched through PromoteHelper: an interstitial
 * schedule parsed from JSON, and whether a banner is shown. Each path has a fallback: the
 * interstitial schedule defaults to start 3 and step 3, and an empty banner string means HIDE. In
 * debug mode the strategy stored in Preferences replaces whatever the remote config says.
 */
package com.seltavio.beautycamera.ads;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.helper.PromoteHelper;
import com.seltavio.beautycamera.ads.model.AdInterval;
import com.seltavio.beautycamera.settings.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig{

   public static AdInterval getInterstitialConfig(Context context) {
      String promoteConfig = PromoteHelper.getPromoteConfig(context);
      if (!TextUtils.isEmpty(promoteConfig)) {
         try {
            JSONObject jObj = new JSONObject(promoteConfig);
            String adConfig = jObj.optString("interstitial");
            if (!TextUtils.isEmpty(adConfig)) {
               JSONObject cObj = new JSONObject(adConfig);
               // optInt fills gaps in the entry, so {"start":5} yields start 5, step 3 and
               // strategy 0.
               AdInterval interval = new AdInterval(cObj.optInt("start", 3), cObj.optInt("step", 3), cObj.optInt("strategy"));
               // In debug mode the locally stored strategy wins over the remote one.
               if (Preferences.isDebug(context)){
                  interval.setStrategy(Preferences.getInterstitialStrategy(context));
               }
               return interval;
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      // Reached when the config is empty, has no "interstitial" entry, or fails to parse.
      int strategy = 0;
      if (Preferences.isDebug(context)){
         strategy =  Preferences.getInterstitialStrategy(context);
      }
      return new AdInterval(3, 3, strategy);
   }


   public static BannerState getBannerState(Context context) {
      String promoteString = PromoteHelper.getPromoteString(context, "banner");
      if (TextUtils.isEmpty(promoteString)) {
         return BannerState.HIDE;
      }
      // The string is parsed as an integer: "0" maps to HIDE, while "1" and any other number such
      // as "2" map to SHOW.
      return BannerState.fromInt(Integer.valueOf(promoteString));
   }



   public enum BannerState {

      SHOW,
      HIDE;

      public static BannerState fromInt(int code) {
         switch (code) {
            case 0:
               return HIDE;
            case 1:
               return SHOW;
            default:
               return SHOW;

         }
      }
   }

}
