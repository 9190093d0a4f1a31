package com.garlalin.fetch.parse;

/**
 * Parses the XML response(whether FLAT or VAST4)
 */
public interface ZParser {

	/**
	 * Parser interface
	 * 
	 * @param depth
	 *            How many levels n/w tag
	 * @return True if parsing OK
	 * @throws Exception
	 */
	public boolean parse(int depth) throws Exception;
}
