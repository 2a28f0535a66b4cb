/*
 * Colours each non-overlapping occurrence of a keyword in a copy of the text, merging back-to-back
 * occurrences into one span.
 */
package app.call;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextHighlighter {
    public static Spannable highlight(int color, CharSequence text, String allRights) {
        // Only the text is lowercased, so case is ignored only for a lowercase keyword; indices
        // from the lowercased copy are applied to the original text.
        String lowerCaseText = text.toString().toLowerCase();

        Spannable spannable = new SpannableString(text);
        int index = lowerCaseText.indexOf(allRights);

        int last = -1, start = index, end = index + allRights.length();
        int length = allRights.length();
        // an empty keyword would match at the same position forever
        if (length == 0) {
            return spannable;
        }
        ForegroundColorSpan foregroundColorSpan = null;
        // The end bound keeps a span inside the original text in case lowercasing changed its
        // length.
        while (index != -1 && end <= text.length()) {
            // adjacent matches share one span that grows from the first start
            if (last != index) {
                foregroundColorSpan = new ForegroundColorSpan(color);
                start = index;
            } else {
                if (foregroundColorSpan == null) {
                    foregroundColorSpan = new ForegroundColorSpan(color);
                }
            }
            // Setting a span object that is already attached moves it, so for "abab" and "ab" the
            // span set over 0..2 is moved to 0..4 on the second match.
            spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes at the end of the match, so "aa" in "aaa" is found only at 0.
            index = lowerCaseText.indexOf(allRights, end);
            last = end;
            end = index + length;
        }
        return spannable;
    }
}
