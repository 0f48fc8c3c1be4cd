// Stand-in for the promotion library's cc.promote.mobvista.MobvistaConfig: the app's Mobvista
// (app wall) ids and the wall's colours, supplied by the app.
package cc.promote.mobvista;

public abstract class MobvistaConfig {

    public abstract String getPackageName();

    public abstract String getAppId();

    public abstract String getAppKey();

    public abstract String getPlacementId();

    /** Colour resource ids. */
    public abstract int getTitleColor();

    public abstract int getTitleTextColor();

    public abstract int getToolbarColor();

    public abstract int getBackColor();

    public abstract int getIconColor();

    /** Colours as "#RRGGBB" / "#AARRGGBB". */
    public abstract String getBackgroundColorHex();

    public abstract String getTransparentBackgroundColorHex();
}
