/*
 * Holds a dark-corner level, where 0 means off, and scales it to a fraction.
 */
package com.seltavio.beautycamera.beautify.entity;

public class DarkCornerProperties extends BeautifyEntity {

    private int level = 0;

    private int initialLevel = level;

    public boolean isEnabled() {
        return (level != 0);
    }

    public float getLevelFactor() {
        // Level 50 gives 0.5; level 100 gives 1.0.
        return 1.0f * level / 100;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getInitialLevel() {
        return initialLevel;
    }

    public void setInitialLevel(int initialLevel) {
        this.initialLevel = initialLevel;
    }
}
