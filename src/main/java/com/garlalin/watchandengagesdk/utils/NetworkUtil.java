package com.garlalin.watchandengagesdk.utils;

/**
 * The connection checks of the fetch library.
 */
public class NetworkUtil extends com.garlalin.fetch.util.NetworkUtil {
}
