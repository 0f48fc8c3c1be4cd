package com.seltavio.beautycamera.ads.model;

/**
 * The interstitial schedule: due on the start-th save and then every interval-th save.
 */
public class AdInterval {
    private int start;
    private int interval;
    private int strategy;

    public AdInterval(int start, int interval, int strategy) {
        this.start = start;
        this.interval = interval;
        this.strategy = strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getStart() {
        return start;
    }

    public int getInterval() {
        return interval;
    }
}
