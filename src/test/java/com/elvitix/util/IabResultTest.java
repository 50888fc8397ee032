/*
 * Checks IabResult's message and success flags. A blank or null message is replaced by the code
 * and its description, a given message gets them appended, and only response 0 succeeds among the
 * codes tried.
 */
package com.elvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

    @Test
    public void messageDescribesTheResponseAndOnlyZeroSucceeds() {
        IabResult ok = new IabResult(0, "  ");
        assertEquals("0:OK", ok.getMessage());
        assertTrue(ok.isSuccess());

        IabResult owned = new IabResult(7, "Purchase failed");
        assertEquals("Purchase failed (response: 7:Item already owned)", owned.getMessage());
        assertTrue(owned.isFailure());

        IabResult unknown = new IabResult(42, null);
        assertEquals("42:Unknown response code", unknown.getMessage());
        assertFalse(unknown.isSuccess());
    }
}
