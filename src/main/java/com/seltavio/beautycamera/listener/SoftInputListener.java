/*
 * Two no-argument callbacks, one for a shown event and one for a hidden event.
 */
package com.seltavio.beautycamera.listener;

public interface SoftInputListener {
    void onShown();

    void onHidden();
}
