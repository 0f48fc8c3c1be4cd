/*
 * Runs the splash screen: it plays an icon animation and a vector animation, loads and shows a
 * splash ad, and then moves on to EntryActivity. Two paths lead to jumpToMain. One is a timer
 * posted in loadSplashAd that fires checkAndJump after the configured show time; the other is the
 * ad callbacks. Boolean fields shared by the callbacks, the timer and the lifecycle methods decide
 * which path wins. jumped, set first in jumpToMain, makes checkAndJump and showAd return early
 * afterwards, and onResume takes over the flow when the user returns from background.
 */
package com.seltavio.beautycamera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.seltavio.beautycamera.base.BaseActivity2;

import ads.AdManager;

import helpers.AnalyticsEvents;
import helpers.AppLog;
import helpers.WindowUtils;

import tracking.SplashTracker;

import adsetup.AdInitializer;

import buildinfo.BuildUtils;
import appinfo.AppInfoUtils;
import prefs.PrefUtils;
import appconfig.AppConfig;
import navigation.NavigationHelper;
import analytics.AnalyticsManager;

public final class SplashActivity extends BaseActivity2 {

   private final SplashTracker logger = new SplashTracker(this);


   private LottieAnimationView  imageLottie;
   private ImageView imageIcon;
   /**
    * Set only when a load succeeds and passes the build and source check; while it is true, the
    * timer leaves the jump to the ad's close callback.
    */
   private boolean adDone;
   /**
    * Set by the animation view's end listener; it lets onAdFailed jump at once instead of waiting
    * for the timer.
    */
   private boolean animationDone;
   /**
    * True after a successful show until onAdClosed clears it; onResume jumps while it is set.
    */
   private boolean adShown;
   private boolean paused;
   private boolean jumped;
   /**
    * Default in milliseconds, replaced in loadSplashAd by the configured show time.
    */
   private long splashDuration = 2000;
   /**
    * Lets onResume skip the resume that follows onCreate and react only to returns from
    * background.
    */
   private boolean firstResume = true;
   private Handler handler = new Handler(Looper.getMainLooper());

   private void checkAndJump(){
       if(jumped){
           AppLog.INSTANCE.info("app已启动，不跳转");
           return;
       }
       // An ad that has loaded waits for its own close; while the app is paused, onResume decides
       // instead.
       if(paused || adDone){
           AppLog.INSTANCE.info("广告加载完成 或 app在后台，不跳转");
       } else {
           jumpToMain();
       }
   }

   private void loadSplashAd(){
       splashDuration = AppConfig.getSplashShowTime(this).longValue();
       AppLog.INSTANCE.info("splashShowtime=" +splashDuration);
       if(!AdManager.Companion.getInstance().isSplashAdReady(this)){
           logger.track("加载SplashAd");
           AdManager.Companion.getInstance().loadSplashAd(this, new AdManager.AdLoadCallback(){

               @Override
               public void onAdLoaded() {
                   // In a release build, a loaded ad is ignored unless PrefUtils.getFrom returns
                   // "splash"; adDone then stays false and the timer performs the jump.
                   if(!BuildUtils.isDebug() && !PrefUtils.getFrom(SplashActivity.this).equals("splash")){
                       AppLog.INSTANCE.info("开屏广告测试补弹");
                       return;
                   }

                   logger.track("加载SplashAd成功");

                   adDone = true;
                   showAd();
               }

               @Override
               public void onAdFailed() {
                   // If the animation is still running, the delayed checkAndJump handles the jump
                   // instead.
                   if(animationDone){
                       AppLog.INSTANCE.info("广告加载失败，动画播放结束，跳转");
                       jumpToMain();
                   }
               }

           });
       }

       // Posted even when an ad was already ready. Example: with a show time of 3000, checkAndJump
       // runs 3 s after onCreate and jumps unless an ad loaded or the app is paused.
       handler.postDelayed(() -> checkAndJump(), splashDuration);
   }

   private void showAd(){
       if(jumped){
           return;
       }

       // A ready ad left unshown here is retried by onResume after a 500 ms delay.
       if(paused){
           AppLog.INSTANCE.info("app在后台，不展示广告");
           return;
       }
       AppLog.INSTANCE.info("可以播放广告");
       if(AdManager.Companion.getInstance().isSplashAdReady(this)){
           AdManager.Companion.getInstance().showSplashAd(this, new AdManager.AdShowCallback() {

               @Override
               public void onAdShown(boolean success) {
                   AdManager.AdShowCallback.DefaultImpls.onAdShown(this, success);
                   if(success) {
                       adShown = true;
                       AppLog.INSTANCE.info("开屏广告展示成功");
                   } else {
                       AppLog.INSTANCE.info("开屏广告展示失败");
                       jumpToMain();
                   }
               }

               @Override
               public void onAdClosed() {
                   AdManager.AdShowCallback.DefaultImpls.onAdClosed(this);
                   if(adShown){
                       jumpToMain();
                       // Cleared so that a later onResume does not call jumpToMain a second time.
                       adShown = false;
                   }
               }
           });
       }
   }

   private void startAnimations(){
       ObjectAnimator translate = ObjectAnimator.ofFloat(imageIcon, "translationY", 0, 25);
       translate.setDuration(1000);



       ObjectAnimator alpha = ObjectAnimator.ofFloat(imageIcon, "alpha", 0, 1);
       alpha.setDuration(1000);

       imageLottie.setAnimation(R.raw.splash_amimation_beauty_camera);
       AnimatorSet animatorSet = new AnimatorSet();
       // The icon moves down 25 px while fading in, both over 1000 ms; only the animation view's
       // end marks animationDone, not the end of this set.
       animatorSet.play(translate).with(alpha);
       imageLottie.playAnimation();
       animatorSet.start();
       imageLottie.addAnimatorListener(new Animator.AnimatorListener() {
           @Override
           public void onAnimationEnd(Animator animation) {
               AppLog.INSTANCE.info("动画执行完毕");
               animationDone = true;
           }

           @Override
           public void onAnimationCancel(Animator animation) {

           }

           @Override
           public void onAnimationRepeat(Animator animation) {

           }

           @Override
           public void onAnimationStart(Animator animation) {

           }
       });
   }

   private void initAds() {
       AdInitializer.AdConfig config = new AdInitializer.AdConfig();
       config.url = "https://ads.example/bc";
       config.loadPercent = 85;
       config.channel = AppInfoUtils.getChannel(this);
       config.release = !BuildUtils.isDebug();
       AdInitializer.init(this, config);
   }

   /**
     Leaves the splash screen: finishes when it was restarted, otherwise opens the main activity.
    */
   public final void jumpToMain() {
       // Set before navigating, so checkAndJump and showAd return early if they run later.
       jumped = true;
       // With a true "restart" extra, the splash only finishes and does not start EntryActivity.
       if (getIntent() != null && getIntent().getBooleanExtra("restart", false)) {
           logger.track("splash restart   finish");
           finish();

       } else {
           NavigationHelper.navigateTo(this, EntryActivity.class.getName(), true);
           startActivity(new Intent(this, EntryActivity.class));
           logger.track("splash go main finish");
           finish();
       }
   }
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_start);
       WindowUtils.setFullScreen(this);

       initAds();
       AppInfoUtils.initialize(this, AppConfig.getAppKey(this));

       initAnalytics();

       // Ad loading and its timer start before the views are looked up; startAnimations must
       // follow the findViewById calls because it uses both views.
       loadSplashAd();

       imageIcon = (ImageView) findViewById(R.id.splash_icon_image);

       imageLottie = (LottieAnimationView) findViewById(R.id.splash_lottie_view);

       startAnimations();

   }

   @Override
   protected void onDestroy() {
       super.onDestroy();
       // Drops the pending checkAndJump so it cannot navigate after the activity is gone.
       handler.removeCallbacksAndMessages(null);
       AppLog.INSTANCE.info("SplashActivity destroy");
   }

   @Override
   protected void onPause() {
       super.onPause();
       AppLog.INSTANCE.debug("SplashActivity  onPause");
       paused = true;

   }

   @Override
   protected void onResume() {
       super.onResume();
       paused = false;
       if(adShown){
           jumpToMain();
       } else if(!firstResume){
           // Back from background with no ad shown: a ready ad is shown after 500 ms; otherwise
           // the activity leaves after 100 ms.
           if (AdManager.Companion.getInstance().isSplashAdReady(this)) {
               imageIcon.postDelayed(() -> showAd(), 500);
           } else {
               imageIcon.postDelayed(() -> jumpToMain(), 100);
           }
       }
       firstResume = false;
   }

   private void initAnalytics(){
       AnalyticsManager.getInstance().trackEvent(SplashActivity.this, AnalyticsEvents.SPLASH_SHOW);
   }
}
