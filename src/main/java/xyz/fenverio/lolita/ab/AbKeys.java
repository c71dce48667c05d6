package xyz.fenverio.lolita.ab;

import android.util.Pair;

/**
 * The A/B experiments the app reads: each a pair of the experiment key and the group it tests for.
 */
public final class AbKeys {

    public static final class Login {
        /** In the group a like needs no login. */
        public static final Pair<String, Integer> LIKE_WITHOUT_LOGIN =
                Pair.create("like_without_login", 1);
    }

    public static final class AutoPlay {
        /** The auto-play experiment. */
        public static final Pair<String, Integer> EXPERIMENT = Pair.create("auto_play", 1);
    }
}
