package com.garlalin.watchandengagesdk.utils;

/**
 * The location lookup of the fetch library.
 */
public class MyLocation extends com.garlalin.fetch.util.MyLocation {
}
