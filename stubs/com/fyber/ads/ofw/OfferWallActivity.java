/* Stand-in for the Fyber offer wall screen: an empty Activity the host finishes. */
package com.fyber.ads.ofw;

import android.app.Activity;

public class OfferWallActivity extends Activity {}
