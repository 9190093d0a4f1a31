/*
 * Maps each tracking event to the key string that marks it in an ad response, and getKey returns
 * that string. The events cover impressions and clicks, playback quartiles, player actions such as
 * mute or expand, fixed-time progress points, and quiz outcomes.
 */
package com.garlalin.fetch.database;

/**
 * Holds the name of the Tracker Events of Different types : Quartile events,
 * Expand etc.
 */
public enum Tracker {

	//Tracker key in VAST4 XML/Flat Format
	IMPRESSION_URL("IMP"),
	CLICK_TRACKING("ClickTracking"),
	
	START("start"),
	CREATIVE_VIEW("creativeView"),
	FIRST_QUARTILE("firstQuartile"),
	MID_POINT("midpoint"),
	THIRD_QUARTILE("thirdQuartile"),
	COMPLETE("complete"),
	ACCEPT_INVITATION("acceptInvitation"),
	EXPAND("expand"),
	COLLAPSE("collapse"),
	FULL_SCREEN("fullscreen"),
	MUTE("mute"),
	UNMUTE("unmute"),
	CLOSE("close"),
	PAUSE("pause"),
	RESUME("resume"),
	REWIND("rewind"),
	/**
	 * Progress keys are time offsets in hours:minutes:seconds.milliseconds form, so this one is
	 * ten seconds into playback.
	 */
	TEN_SECONDS_PROGRESS("00:00:10.000"),
	FIFTEEN_SECONDS_PROGRESS("00:00:15.000"),
	TWENTY_SECONDS_PROGRESS("00:00:20.000"),
	THIRTY_SECONDS_PROGRESS("00:00:30.000"),
	BASE_VIEW("BaseView"),
	BASE_CLOSE("BaseClose"),
	ERRORS("Errors"),
	ANSWERS_ATTEMPT("AnswersAttempt"),
	CORRECT_ANSWERS("CorrectAnswers"),
	
	IMPRESSION_TRACK_URL("impTrack");

	/**
	 * Set once per constant, so the key never changes at runtime.
	 */
	private final String key;

	private Tracker(String eventKey) {

		this.key = eventKey;
	}

	public String getKey() {

		return key;
	}
}
