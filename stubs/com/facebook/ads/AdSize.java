// Stand-in for the ad service's banner size: no ad service runs here, so this only names a size.
package com.facebook.ads;

public class AdSize {
    /**
     * This size holds no width or height, unlike the ad service's, which is 320 by 50.
     */
    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
