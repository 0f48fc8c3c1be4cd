/*
 * Wraps a BeautyCameraActivity in a Runnable whose run passes it to the static
 * BeautyCameraActivity.access$10700, letting that call be deferred to whatever runs the Runnable.
 */
package com.seltavio.beautycamera;

final class ClearCacheRunnable
        implements Runnable
{
    private final BeautyCameraActivity activity;

    private ClearCacheRunnable(final BeautyCameraActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create(final BeautyCameraActivity activity)
    {
        return new ClearCacheRunnable(activity);
    }

    @Override
    public void run()
    {
        BeautyCameraActivity.access$10700(activity);
    }
}
