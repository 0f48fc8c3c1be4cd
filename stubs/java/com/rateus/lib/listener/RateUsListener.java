// Stand-in for the rate-us library's com.rateus.lib.listener.RateUsListener: the outcomes of
// RateUsManager's dialog.
package com.rateus.lib.listener;

public interface RateUsListener {

    void onRate();

    void onDislike();

    void onFeedback();

    void onLater();
}
