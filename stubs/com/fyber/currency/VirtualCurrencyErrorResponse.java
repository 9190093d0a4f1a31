/* Stand-in for the Fyber SDK's currency error. */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
    private final String message;

    public VirtualCurrencyErrorResponse(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}
