/*
 * Wraps a BeautyCameraActivity in a Runnable whose run asks that activity to show its interstitial
 * ad, so the call can be handed to anything that takes a Runnable.
 */
package com.seltavio.beautycamera;

final class ActivityCallbackRunnable
        implements Runnable
{
    private final BeautyCameraActivity activity;

    private ActivityCallbackRunnable(final BeautyCameraActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create(final BeautyCameraActivity activity)
    {
        return new ActivityCallbackRunnable(activity);
    }

    @Override
    public void run()
    {
        activity.showInterstitialAd();
    }
}
