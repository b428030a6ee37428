// Stands in for the listener interface of the maker's ad library (com.prisario.adv), which cannot
// be had: the callbacks an ad or gift screen reports to, written from this app's calls.
package com.prisario.adv.listener;

/**
 * Hears how one ad (or gift) display went.
 */
public interface AdvListener {

    /**
     * Whether the ad could be shown; false when there was nothing to show.
     */
    void onAdResult(boolean success);

    void onAdOpened();

    void onAdClosed();
}
