/*
 * Calls TextHighlighter.highlight on fixed strings under Robolectric and compares the resulting
 * foreground-colour spans as sorted start and end pairs. Covering case, touching matches and keys
 * that give no span pins down the span layout the search list depends on.
 */
package app.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search list marks each match of the typed key, ignoring case; touching matches share one span. */
@RunWith(RobolectricTestRunner.class)
public class TextHighlighterTest {

    /**
     * Reads every ForegroundColorSpan as a start and end pair, so tests compare plain int arrays
     * instead of span objects.
     */
    private static int[][] spans(Spannable s) {
        ForegroundColorSpan[] found = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        int[][] out = new int[found.length][];
        for (int i = 0; i < found.length; i++) {
            out[i] = new int[] {s.getSpanStart(found[i]), s.getSpanEnd(found[i])};
        }
        // Sorting by start makes the expected arrays independent of the order in which getSpans
        // returns the spans.
        java.util.Arrays.sort(out, (a, b) -> a[0] - b[0]);
        return out;
    }

    @Test
    public void marksEveryMatchIgnoringCase() {
        Spannable s = TextHighlighter.highlight(0xffff0000, "Bob and BOB", "bob");
        assertArrayEquals(new int[][] {{0, 3}, {8, 11}}, spans(s));
    }

    @Test
    public void adjacentMatchesShareOneSpan() {
        Spannable s = TextHighlighter.highlight(0xffff0000, "1212x12", "12");
        // In "1212x12", the key "12" matches at 0-2 and 2-4, which touch and become one span 0-4.
        // The match at 5-7 is cut off by the 'x' at 4, so it keeps its own span.
        assertArrayEquals(new int[][] {{0, 4}, {5, 7}}, spans(s));
    }

    @Test
    public void emptyOrMissingKeyMarksNothing() {
        // An empty key and a key that never occurs must both leave the text without any span.
        assertEquals(0, spans(TextHighlighter.highlight(1, "abc", "")).length);
        assertEquals(0, spans(TextHighlighter.highlight(1, "abc", "zz")).length);
    }
}
