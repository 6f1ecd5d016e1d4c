/*
 * Adapts java.util.regex results into the kotlin.text match types. A Matcher becomes a
 * MatcherMatchResult only when the whole input matches. A group's start and end offsets become an
 * IntRange through RangeUtils.rangeOf.
 */
package kotlin.text;

import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import ranges.RangeUtils;

public final class RegexUtils {
    public static final MatchResult matchResultOf(Matcher matchResults, CharSequence input) {
        return matchEntireOrNull(matchResults, input);
    }

    public static final IntRange groupRange(java.util.regex.MatchResult matchResult, int index) {
        return toIntRange(matchResult, index);
    }

    public static final MatchResult matchEntireOrNull(Matcher $this$matchEntireOrNull, CharSequence input) {
        // matches() must succeed against the entire input, not just a prefix, so any partial match
        // returns null and no result object is built.
        if (!$this$matchEntireOrNull.matches()) return null;
        return new MatcherMatchResult($this$matchEntireOrNull, input);
    }

    public static final IntRange toIntRange(java.util.regex.MatchResult matchResult, int index) {
        return RangeUtils.rangeOf(matchResult.start(index), matchResult.end(index));
    }
}
