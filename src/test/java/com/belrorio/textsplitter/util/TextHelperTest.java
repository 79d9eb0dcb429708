/*
 * Checks TextHelper.split and replaceAll and ListHelper.getList against fixed inputs. In these
 * cases an int argument of 0 matches as a regex and 1 as plain text. A pattern that does not
 * compile is retried once with a backslash, and input that still fails gives null rather than an
 * exception.
 */
package com.belrorio.textsplitter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrorio.textsplitter.model.Text;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TextHelperTest {

    @Test
    public void splitTakesRegexOrLiteralAndKeepsTrailingEmptyPieces() {
        assertArrayEquals(new String[]{"a", "b", "c"}, TextHelper.split("a1b22c", "\\d+", 0, false));
        assertArrayEquals(new String[]{"a", "b", ""}, TextHelper.split("a.b.", ".", 1, false));
        // The regex "." matches each of the four characters, so all five pieces between them are
        // empty. String.split would drop the trailing empty pieces here and give a zero-length
        // array.
        assertArrayEquals(new String[]{"", "", "", "", ""}, TextHelper.split("a.b.", ".", 0, false));
    }

    @Test
    public void invalidPatternIsRetriedOnceWithBackslash() {
        assertArrayEquals(new String[]{"1", "2"}, TextHelper.split("1*2", "*", 0, false));
        assertEquals("1x2", TextHelper.replaceAll("1(2", "(", "x", 0, false));
        // Adding the backslash still leaves the group unclosed, so the second try fails too and
        // null comes back.
        assertNull(TextHelper.split("a(b", "a(", 0, false));
        // The replacement refers to group 9, which the pattern does not have, so it is the
        // replacement that fails.
        assertNull(TextHelper.replaceAll("abc", "b", "$9", 0, false));
    }

    @Test
    public void replaceAllTakesRegexOrLiteralAndKeepsReplacementGroups() {
        assertEquals("a-b-c", TextHelper.replaceAll("a  b c", "\\s+", "-", 0, false));
        assertEquals("a-b", TextHelper.replaceAll("a.b", ".", "-", 1, false));
        assertEquals("<b>", TextHelper.replaceAll("b", "(b)", "<$1>", 0, false));
    }

    @Test
    public void nullInputGivesNull() {
        assertNull(TextHelper.split(null, ",", 0, false));
        assertNull(TextHelper.split("a", null, 0, false));
        assertNull(TextHelper.replaceAll(null, "a", "b", 0, false));
        assertNull(TextHelper.replaceAll("a", null, "b", 0, false));
        assertNull(TextHelper.replaceAll("a", "a", null, 0, false));
        assertEquals(0, ListHelper.getList((String) null, ",").size());
    }

    @Test
    public void filterIgnoresCaseAndTrimsQueryAndKeepsListForEmptyQuery() {
        List<Text> list = new ArrayList<>();
        for (String value : new String[]{"Apple", "grape", "kiwi"}) list.add(new Text(value));

        // Once trimmed and compared without case, the query "ap" is found in "Apple" and "grape"
        // but not in "kiwi". Matches keep their list order, so grape comes second.
        List<Text> found = ListHelper.getList(list, "  AP ");
        assertEquals(2, found.size());
        assertEquals("grape", found.get(1).getValue());
        assertSame(list, ListHelper.getList(list, ""));
        assertSame(list, ListHelper.getList(list, (String) null));
    }
}
