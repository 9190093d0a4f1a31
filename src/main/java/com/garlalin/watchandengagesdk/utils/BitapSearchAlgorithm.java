/*
 * Scans the text once, keeping one bit vector for each allowed number of wrong characters, and
 * stops at the first window that matches within that limit.
 */
package com.garlalin.watchandengagesdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fuzzy "contains" check of a typed quiz answer in the ad's answer (bitap, substitutions only).
 */
public class BitapSearchAlgorithm {

    /**
     * True if some stretch of the text as long as the pattern agrees with it in at least k places,
     * i.e. with at most (pattern length - k) wrong characters. k is the number of characters to
     * verify (DefaultManager.charCountToVerify): a pattern of exactly k characters must appear in
     * the text as is. The pattern must be 1 to 64 characters long and at least k.
     */
    public boolean findPattern(String text, String pattern, int k) {
        int m = pattern.length();
        // Example: pattern "paris" with k = 4 allows one wrong character, so "parks" matches.
        int errors = m - k;
        // Bit i of a character's mask is set where the pattern has that character.
        Map<Character, Long> masks = new HashMap<Character, Long>();
        for (int i = 0; i < m; i++) {
            Long mask = masks.get(pattern.charAt(i));
            // Repeated characters set several bits: in "aba", a gets the mask 101 in binary and b
            // gets 010.
            masks.put(pattern.charAt(i), (mask == null ? 0L : mask) | (1L << i));
        }
        // Bit i of state[d]: the pattern's first i+1 characters end here with at most d wrong.
        long[] state = new long[errors + 1];
        for (int j = 0; j < text.length(); j++) {
            Long mask = masks.get(text.charAt(j));
            long charMask = mask == null ? 0L : mask;
            long previous = 0L;
            for (int d = 0; d <= errors; d++) {
                long old = state[d];
                // Shifting extends each partial match by this character, and the added 1 starts a
                // new match here; the mask keeps only the positions where the character agrees.
                state[d] = ((old << 1) | 1L) & charMask;
                if (d > 0) {
                    // From the level below, as it was before this step, a prefix extends with this
                    // character counted as wrong; the 1 lets the first character itself be the
                    // wrong one.
                    state[d] |= (previous << 1) | 1L;
                }
                previous = old;
            }
            // Bit m-1 set in the top level means all m characters were covered with at most errors
            // wrong.
            if ((state[errors] & (1L << (m - 1))) != 0) {
                return true;
            }
        }
        return false;
    }
}
