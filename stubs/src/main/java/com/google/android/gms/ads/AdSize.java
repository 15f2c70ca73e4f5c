/*
 * Stand-in for the ad service's AdSize (an ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdSize {
    /** Full width, banner height (dp). */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
