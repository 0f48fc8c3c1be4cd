/*
 * Wraps a BeautyCameraActivity in a Runnable whose run calls that activity's finishRenderTest, so
 * the call can be deferred to whoever runs it.
 */
package com.seltavio.beautycamera;

final class RefreshRunnable
        implements Runnable
{
    private final BeautyCameraActivity activity;

    private RefreshRunnable(final BeautyCameraActivity activity)
    {
        this.activity = activity;
    }

    public static Runnable create(final BeautyCameraActivity activity)
    {
        return new RefreshRunnable(activity);
    }

    @Override
    public void run()
    {
        activity.finishRenderTest();
    }
}
