/*
 * Callback delivering the player's name, mobile number and email, or failure.
 */
package com.nordedex.rewardsmodule;

public interface GetPlayerProfileObserver {
    void onSuccess(String name, String mobileNo, String emailId);

    void onFailure();
}
