/*
 * Validates addresses with the platform e-mail pattern and builds ordered suggestion lists for an
 * autocomplete adapter. getSuggestions and createAdapter both put a valid last address first. A
 * list from getSuggestions passed to createAdapter therefore gains no duplicate.
 */
package com.pelrotia.app.grade4.math.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * E-mail checks and suggestions: the last address used, then the device accounts' addresses.
 */
public class EmailUtils {

    public static boolean isValid(String email) {
        // A null address gives false instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The last address used (when given) first, then each account address once. */
    public static ArrayList<String> getSuggestions(Context context, String lastEmail) {
        ArrayList<String> emails = new ArrayList<String>();
        if (isValid(lastEmail)) {
            emails.add(lastEmail);
        }
        // Invalid account names and names already listed are skipped, so the list holds no
        // duplicates.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (isValid(account.name) && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    public static ArrayAdapter<String> createAdapter(ArrayList<String> emails, String lastEmail, Context context, int layout) {
        // Works on a copy, so the insert below leaves the caller's list unchanged.
        ArrayList<String> items = new ArrayList<String>(emails);
        if (isValid(lastEmail) && !items.contains(lastEmail)) {
            // Inserted at index 0, ahead of every account address.
            items.add(0, lastEmail);
        }
        return new ArrayAdapter<String>(context, layout, items);
    }
}
