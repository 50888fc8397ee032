/*
 * Maps in-app billing response codes to readable text by indexing a fixed array with the code.
 */
package com.elvitix.util;

/**
 * In-app billing helper. Only the description of a billing response code is used here.
 */
public class IabHelper {
    /**
     * The array index is the response code, so the entries must stay in order from code 0 to code
     * 8.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User canceled", "Billing service unavailable", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"
    };

    /**
     * Describes a billing response code as "code:text", for example "1:User canceled".
     */
    public static String getResponseDesc(int code) {
        // A code outside 0 to 8, such as 9 or -1, returns "9:Unknown response code" instead of an
        // array index error.
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
            return code + ":Unknown response code";
        }
        return code + ":" + RESPONSE_DESCRIPTIONS[code];
    }
}
