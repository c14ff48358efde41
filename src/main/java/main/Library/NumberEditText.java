package main.Library;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Edit text for numbers. After setPrecision it accepts only text of the form: optional minus,
 * up to the given number of integer digits, optional '.' and up to the given number of decimals.
 */
public class NumberEditText extends AppCompatEditText {

    /**
     * Null until the first setPrecision. It is kept only so the next call can find and drop this
     * filter.
     */
    private InputFilter precisionFilter = null;

    public NumberEditText(Context context) {
        super(context);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Limits the digits before and after the decimal point. The filter also applies to setText,
     * so a leading minus is allowed for values such as a negative change. Text that would break
     * the limits is refused: a typed edit (also a deletion) leaves the field as it was, a setText
     * leaves it empty.
     */
    public void setPrecision(int intDigits, int fracDigits) {
        // For setPrecision(3, 2) the pattern is "-?\d{0,3}(\.\d{0,2})?". It accepts "", "-", "12."
        // and ".5", and refuses "1234" and "1.234". With fracDigits 0 no point is allowed.
        final Pattern pattern = Pattern.compile("-?\\d{0," + intDigits + "}"
                + (fracDigits > 0 ? "(\\.\\d{0," + fracDigits + "})?" : ""));
        InputFilter filter = (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) -> {
            // The whole text as it would be after the edit is checked, not only the inserted
            // piece. Pasting "5" into "99" at the front is judged as "599".
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // Null accepts the edit. Returning the span being replaced puts the old text back.
            return pattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
        };
        // The previous precision filter is replaced, other filters (e.g. maxLength) are kept.
        InputFilter[] old = getFilters();
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter f : old) {
            // Compared by identity, so only the filter made by the last call is removed.
            if (f != precisionFilter) filters.add(f);
        }
        filters.add(filter);
        precisionFilter = filter;
        setFilters(filters.toArray(new InputFilter[0]));
    }
}
