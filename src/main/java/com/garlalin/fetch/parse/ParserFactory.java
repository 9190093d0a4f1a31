/*
 * Always returns a Vast parser over the response; the context is passed through.
 */
package com.garlalin.fetch.parse;

import android.content.Context;

/**
 * Picks the parser for an ad response. Only VAST is supported.
 */
public class ParserFactory {

    public static ZParser getParser(Context context, String response) {
        return new Vast(context, response);
    }
}
