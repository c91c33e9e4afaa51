/*
 * Strips configured forbidden characters from text entering an Android text field. filter first
 * asks containsForbidden whether any forbidden character appears. If none does, it returns null so
 * the framework keeps the input as typed. Otherwise it copies the runs between forbidden
 * characters into a new builder.
 */
package app.input;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class ForbiddenCharFilter implements InputFilter {
    public final char[] forbiddenChars;

    public ForbiddenCharFilter(final char[] forbiddenChars) {
        // A null array is treated as no forbidden characters, so the loops below never see null.
        this.forbiddenChars = forbiddenChars == null ? new char[0] : forbiddenChars;
    }

    public static ForbiddenCharFilter empty() {
        return new ForbiddenCharFilter(new char[]{});
    }

    @Override
    public CharSequence filter(final CharSequence source, int start, final int end, final Spanned dest, final int dstart, final int dend) {
        if (this.containsForbidden(source)) {
            SpannableStringBuilder ret = new SpannableStringBuilder();

            int lastStart = start;
            for (int i = start; i < end; i+= 1) {
                // Each forbidden character flushes the run before it and moves lastStart past
                // itself. With forbidden {' '} and source "a b", "a" is appended at i=1 and the
                // tail "b" after the loop, giving "ab".
                if (this.isForbidden(source.charAt(i))) {
                    if (i != lastStart) {
                        ret.append(source.subSequence(lastStart, i));
                    }
                    lastStart = i + 1;
                }
            }

            if (lastStart < end) {
                ret.append(source.subSequence(lastStart, end));
            }
            return ret;
        }
        return null;
    }

    public final boolean containsForbidden(final CharSequence sequence) {
        final String string = sequence.toString();
        for (final char c : this.forbiddenChars) {
            if (string.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isForbidden(final char c) {
        for (final char cc : this.forbiddenChars) {
            if (cc == c) {
                return true;
            }
        }
        return false;
    }
}
