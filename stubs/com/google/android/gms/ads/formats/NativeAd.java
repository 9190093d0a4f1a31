/* Stand-in for Google Mobile Ads' NativeAd: its Image gives a plain colour drawable. */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class NativeAd {
    public static class Image {
        public Drawable getDrawable() { return new ColorDrawable(Color.GRAY); }
    }
}
