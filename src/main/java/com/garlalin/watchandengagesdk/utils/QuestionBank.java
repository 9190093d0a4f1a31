package com.garlalin.watchandengagesdk.utils;

/**
 * Holder for an ad's quiz; WatchAndEngageActivity declares one but reads the quiz from AdLoader.
 */
public class QuestionBank {
}
