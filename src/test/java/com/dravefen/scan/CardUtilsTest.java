/*
 * Pins the expected results of CardUtils' identity-number and text-rectangle helpers on fixed
 * inputs.
 */
package com.dravefen.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import com.dravefen.scan.utils.CardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardUtilsTest {

    @Test
    public void identityNumberAndLineRules() {
        // An 18-character number wrapped in spaces is still read; the birthday comes from the
        // characters 19491231.
        assertEquals("1949-12-31", CardUtils.getBirthdayFromNo(" 11010519491231002X "));
        // For a 15-digit number, the six digits 851201 are expected to become 1985-12-01.
        assertEquals("1985-12-01", CardUtils.getBirthdayFromNo("110101851201123"));
        // Too short a number yields an empty string, while null input yields null.
        assertEquals("", CardUtils.getBirthdayFromNo("1234"));
        assertNull(CardUtils.getBirthdayFromNo(null));

        // These two numbers differ only in the seventeenth character, 3 versus 2, and get opposite
        // answers.
        assertEquals("男", CardUtils.getSexFromNo("110101199003071234"));
        assertEquals("女", CardUtils.getSexFromNo("110101199003071224"));
        // A short, non-empty number still gets an answer, while an empty string gives null.
        assertEquals("男", CardUtils.getSexFromNo("1234"));
        assertNull(CardUtils.getSexFromNo(""));

        // The last character, X, is returned as the check character; a short number gives null.
        assertEquals("X", new CardUtils().getVerifyNumber("11010519491231002X"));
        assertNull(new CardUtils().getVerifyNumber("1234"));

        Rect kept = new Rect(100, 200, 300, 250);
        List<Rect> rects = new ArrayList<Rect>(Arrays.asList(kept, new Rect(10, 200, 300, 250),
                new Rect(300, 200, 400, 250), new Rect(100, 50, 300, 90), new Rect(100, 800, 300, 950)));
        // Of the five rectangles, only kept survives; each of the others moves one edge or its
        // vertical band away from it.
        assertEquals(Arrays.asList(kept), CardUtils.delectUnuseLine(rects, 1000, 1000));

        Rect card = CardUtils.getCardRect(new ArrayList<Rect>(Arrays.asList(new Rect(40, 30, 200, 60),
                new Rect(20, 80, 400, 120))), 410, 100);
        // Expected left and top are the smallest among the lines (20 and 30), while right and
        // bottom are the given 410 and 100, even though a line reaches down to 120.
        assertEquals(new Rect(20, 30, 410, 100), card);
    }
}
