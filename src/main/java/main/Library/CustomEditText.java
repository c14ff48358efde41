/*
 * Provides an edit text that shows a clear button as its end compound drawable while it has text
 * and is both focusable and clickable. A tap on that button empties the field. A text watcher
 * re-checks the button on every change so it appears and disappears with the content. The input
 * connection handed to the keyboard is wrapped so that a one-character backward delete reaches the
 * view as DEL key events.
 */
package main.Library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import main.R;

public class CustomEditText extends AppCompatEditText {

    /**
     * Kept for loading the clear drawable in initCustomEditText; attributeSet is null when the
     * one-argument constructor is used.
     */
    private Context context;
    private AttributeSet attributeSet;
    private Drawable imgCloseButton;

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        initCustomEditText();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributeSet = attrs;
        setCustomFont(this, context, attrs, "");
        initCustomEditText();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attributeSet = attrs;
        setCustomFont(this, context, attrs, "");
        initCustomEditText();
    }

    private void initCustomEditText() {
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here (40
        // by 40 px) or the button would not show.
        imgCloseButton = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        imgCloseButton.setBounds(0, 0, 40, 40);
        handleClearButton();

        // The listener returns false on every path so normal touch handling (focus, cursor
        // placement) still runs after a clear.
        this.setOnTouchListener((v, event) -> {
            CustomEditText editText = CustomEditText.this;
            // Index 2 is the end drawable; when no clear button is shown the tap is left alone.
            if (editText.getCompoundDrawables()[2] == null)
                return false;
            if (event.getAction() != MotionEvent.ACTION_UP)
                return false;
            // The hit area is measured with the intrinsic width, not the 40 px bounds: with width
            // 600, right padding 20 and intrinsic width 48, any tap at x above 532 clears.
            if (event.getX() > editText.getWidth() - editText.getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
                editText.setText("");
                handleClearButton();
            }
            return false;
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The new drawable is only shown on the next handleClearButton call, i.e. the next text change
     * or clear tap.
     */
    protected void setCustomImage(Drawable drawableEndPoint, int width, int height) {
        imgCloseButton = drawableEndPoint;
        imgCloseButton.setBounds(0, 0, width, height);
    }

    private void handleClearButton() {
        // Only slot 2 changes; the start, top and bottom drawables are read back and passed
        // through so they stay in place.
        if (this.getText().toString().equals("") || !(this.isFocusable() && this.isClickable())) {
            setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], imgCloseButton, this.getCompoundDrawables()[3]);
        }
    }

    // Custom fonts are not applied
    private void setCustomFont(TextView textView, Context context, AttributeSet attrs, String customFont) {
    }

    /**
     * Uses the stored attributeSet, which is null for views built with the one-argument
     * constructor.
     */
    protected void setCustomFont(String customFont) {
        setCustomFont(this, context, attributeSet, customFont);
    }

    /**
     * Wraps the keyboard's input connection so a single-character backward delete arrives as a DEL
     * key press (down and up).
     */
    private class CustomEditTextKeyEvent extends InputConnectionWrapper {

        public CustomEditTextKeyEvent(InputConnection target, Boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                event.getKeyCode();
            }
            return super.sendKeyEvent(event);
        }


        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            int keyCode = KeyEvent.KEYCODE_DEL;
            // Only a delete of exactly one character before the cursor is turned into key events;
            // every other delete goes to the wrapped connection.
            if (beforeLength == 1 && afterLength == 0) {
                // With &&, the ACTION_UP is not sent if the ACTION_DOWN is rejected, and false is
                // returned.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing true makes the wrapper mutable, so the wrapped connection can be swapped later
        // with setTarget.
        return new CustomEditTextKeyEvent(super.onCreateInputConnection(outAttrs), true);
    }
}
