/*
 * Holds the parsed real-name result, of which only the adult flag is kept.
 */
package com.weltania.android.data;

import android.text.TextUtils;

public class BRIDResult {
    /**
     * "1" marks an adult.
     */
    private String isAdult;

    /**
     * Any value other than "1", including null, gives false, since TextUtils.equals accepts nulls.
     */
    public boolean isAdult() {
        return TextUtils.equals(isAdult, "1");
    }

    @Override
    public String toString() {
        return "BRIDResult{" +
                "isAdult='" + isAdult + '\'' +
                '}';
    }
}
