/*
 * Hands out avatar background drawables in round-robin order and remembers the choice per contact
 * id and per formatted phone number, so the same contact or number keeps its colour. Both lookups
 * draw from the one static pick counter, so ids and numbers share a single rotation. The maps are
 * created lazily on first use and live only in memory on the lazily created shared instance.
 */
package app.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.cylerix.android.dearcall.R;
import com.cylerix.core.utils.PhoneNumberFormatter;

import java.util.HashMap;
import java.util.Map;

public class AvatarColorCache {

    /**
     * Lazily created shared instance, set by getInstance (and through it by init).
     */
    public static AvatarColorCache instance;

    /**
     * Avatar background drawables that the pick methods hand out in turn.
     */
    public static int[] palette = {R.drawable.avatar_bg_1, R.drawable.avatar_bg_2, R.drawable.avatar_bg_3,
            R.drawable.avatar_bg_4, R.drawable.avatar_bg_5};
    /**
     * Index of the next palette entry to hand out. pickIdColor keeps it within 0 to palette.length
     * - 1 by wrapping.
     */
    public static int nextPick;
    /**
     * Colour per contact id, created on the first getIdColor call.
     */
    public LongSparseArray<Integer> idColors;
    /**
     * Colour per phone number, keyed by the formatted number, so two spellings that format alike
     * share one colour.
     */
    public Map<String, Integer> numberColors;

    public AvatarColorCache() {
    }

    /**
     * Creates the shared instance, which callers may also read through the instance field. The
     * cache keeps nothing on disk and the palette needs no context, so dir and context go unused.
     */
    public static void init(String dir, Context context) {
        getInstance();
    }

    public static AvatarColorCache getInstance() {
        if (instance == null) {
            instance = new AvatarColorCache();
        }
        return instance;
    }

    public int getIdColor(long id) {
        if (idColors == null) {
            idColors = new LongSparseArray<>();
        }
        // A stored 0 counts as missing. With the five-entry palette, picks are never 0, so each id
        // is assigned once: the first id gets avatar_bg_1, the sixth distinct id wraps back to
        // avatar_bg_1.
        if (idColors.get(id) == null || idColors.get(id) == 0) {
            idColors.put(id, pickIdColor());
        }
        return idColors.get(id);
    }

    public int getNumberColor(Context context, String number) {
        // Null or empty numbers return 0 without using up a pick.
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        number = PhoneNumberFormatter.formatPhoneNumber(context, number);

        if (numberColors == null) {
            numberColors = new HashMap<>();
        }

        if (!numberColors.containsKey(number) || numberColors.get(number) == null) {
            numberColors.put(number, pickNumberColor());
        }
        Integer i = numberColors.get(number);
        return i != null ? i : 0;
    }

    public static synchronized int pickIdColor() {
        if (palette.length == 0) {
            return 0;
        }
        // Example: with 5 entries and nextPick 4, this returns avatar_bg_5 and nextPick wraps to
        // 0.
        int color = palette[nextPick % palette.length];
        nextPick = (nextPick + 1) % palette.length;
        return color;
    }

    /**
     * Shares pickIdColor's counter, so number and id picks interleave in one sequence.
     */
    public static int pickNumberColor() {
        return pickIdColor();
    }
}
