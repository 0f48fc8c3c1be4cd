/*
 * Hides Android version differences behind BaseViewHelper, which offers horizontal scrolling,
 * posting a Runnable to the view, and a check for scroll support. create picks an implementation
 * from the running SDK level, and each helper keeps the view it was built with.
 */
package com.seltavio.beautycamera.hlist.helper;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.seltavio.beautycamera.hlist.helper.api14.Api14ViewHelper;
import com.seltavio.beautycamera.hlist.helper.api16.Api16ViewHelper;

public class ViewHelper {

   public static abstract class BaseViewHelper {
      protected View view;

      protected BaseViewHelper(View v) {
         this.view = v;
      }

      public abstract void setScrollX(int scrollX);

      public abstract void post(Runnable r);

      public abstract boolean canScroll();
   }

   /**
    * SDK 16 and up gets Api16ViewHelper, 14 and 15 get Api14ViewHelper, and anything older gets
    * LegacyViewHelper.
    */
   public static final BaseViewHelper create(View view) {
      if (Build.VERSION.SDK_INT >= 16) {
         return new Api16ViewHelper(view);
      } else if (Build.VERSION.SDK_INT >= 14) {
         return new Api14ViewHelper(view);
      } else {
         return new LegacyViewHelper(view);
      }
   }

   public static class LegacyViewHelper extends BaseViewHelper {

      public LegacyViewHelper(View v) {
         super(v);

      }

      @Override
      public void post(Runnable r) {
         this.view.post(r);
      }

      @Override
      public void setScrollX(int pos) {
         Log.d("ViewHelper" , "setScrollX: " + pos);
         this.view.scrollTo(pos, this.view.getScrollY());
      }

      @Override
      public boolean canScroll() {
         // Reports false even though setScrollX above still moves the view through scrollTo,
         // keeping its vertical offset.
         return false;
      }
   }
}
