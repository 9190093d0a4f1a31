/* Stand-in for the Play services account picker: the host answers the intent with AccountManager.KEY_ACCOUNT_NAME. */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] types,
            boolean alwaysPrompt, String description, String authTokenType, String[] features, Bundle options) {
        // Keeps only the account types and drops every other argument, unlike the real picker.
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT").putExtra("allowableAccountTypes", types);
    }
}
