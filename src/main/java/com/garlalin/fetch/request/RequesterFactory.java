/*
 * Returns a new ZAdRequester on every call, whatever the tag.
 */
package com.garlalin.fetch.request;

/**
 * Picks the requester for a tag. Every tag is fetched over HTTP.
 */
public class RequesterFactory {

    public static ZAdRequester getRequester(String tag) {
        return new ZAdRequester();
    }
}
