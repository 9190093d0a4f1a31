package com.garlalin.fetch.database;

/**
 * Holds name of the possible tags that can come in the format of the varIds
 */
public enum FormatAttribute {

	// Ad Tags
	COMPANION_HOST("companion_host"),
	COMP_CLICK_THROUGH("comp_click_through"),
	COMPANION_CACHE("companion_cache"),

	// QnA Tags
	QUESTION("question"),
	ANSWER("answer"),
	HINT("hint"),
	FIRST_OPTION("firstOption"),
	SECOND_OPTION("secondOption"),
	THIRD_OPTION("thirdOption"),
	FOURTH_OPTION("fourthOption");

	private final String attr;

	private FormatAttribute(String attrib) {

		this.attr = attrib;
	}

	/**
	 * Returns the key exactly as written above, which need not match the constant name:
	 * FIRST_OPTION gives "firstOption".
	 */
	public String getAttribute() {

		return attr;
	}
}
