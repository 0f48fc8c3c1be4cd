// Stand-in for the rate-us library's com.rateus.lib.listener.RateListener: the outcomes of
// RateDialogHelper's dialog.
package com.rateus.lib.listener;

public interface RateListener {

    void onRated();

    void onRatedWithFeedback();

    void onFeedback();

    void onDismiss();
}
