// Stand-in for the StandOut floating-window library, written from its callers.
package wei.mark.standout.constants;

/**
 * Flags a {@link wei.mark.standout.StandOutWindow} returns from {@code getFlags(int)}.
 */
public final class StandOutFlags {
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 3;
    /** A window on the lock screen: like the other windows there, it never takes focus. */
    public static final int FLAG_LOCKED_SCREEN = FLAG_WINDOW_FOCUSABLE_DISABLE;
    /** The two flags a full-screen panel takes off the lock screen; this stand-in acts on neither. */
    public static final int FLAG_UNLOCKED_PRIMARY = 1 << 4;
    public static final int FLAG_UNLOCKED_SECONDARY = 1 << 5;

    private StandOutFlags() {
    }
}
