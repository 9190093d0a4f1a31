/*
 * Callback for a winner check: success, or failure with dates and seconds.
 */
package com.nordedex.rewardsmodule;

public interface CheckIfWinnerObserver {
    void onSuccess();

    void onFailure(String startDate, String endDate, long timeInSeconds);
}
