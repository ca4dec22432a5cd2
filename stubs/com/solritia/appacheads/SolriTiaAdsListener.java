// Stand-in for the house-ad library's listener interface.
package com.solritia.appacheads;

public interface SolriTiaAdsListener {
    void onAdLoaded();

    void onAdClosed();

    void onFailed();
}
