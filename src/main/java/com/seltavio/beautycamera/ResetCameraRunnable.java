/*
 * Stateless Runnable kept as one shared instance; when run it calls the static
 * BeautyCameraActivity.access$10600 and needs no activity reference.
 */
package com.seltavio.beautycamera;

final class ResetCameraRunnable
        implements Runnable
{
    private static final ResetCameraRunnable INSTANCE = new ResetCameraRunnable();

    private ResetCameraRunnable()
    {
    }

    public static Runnable getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void run()
    {
        BeautyCameraActivity.access$10600();
    }
}
