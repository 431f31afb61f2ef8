// Stand-in for the ad service's banner view: an empty view that never loads or shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /**
     * The placement id and size are ignored; the ad service's view uses them to request a banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad ever loads, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }
}
