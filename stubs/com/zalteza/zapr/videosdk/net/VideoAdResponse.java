/* Stand-in for the Zapr SDK's VideoAdResponse. */
package com.zalteza.zapr.videosdk.net;

public class VideoAdResponse {}
