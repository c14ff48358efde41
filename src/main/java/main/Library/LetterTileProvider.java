package main.Library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import main.R;

/**
 * Draws tiles with an upper-cased first letter on a colour chosen from the key, reusing one canvas
 * and paint, so calls are not safe to run concurrently.
 */
public class LetterTileProvider {

    private Context mContext;

    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private final char[] mFirstChar = new char[1];
    // The sizes at which to draw the letter for the contact tile
    private final int mTileLetterFontSize;

    // The colors to use for the tiles
    private final TypedArray mColors;

    public LetterTileProvider(Context context) {
        // Save the context
        mContext = context;

        Resources res = mContext.getResources();

        // Loads the sizes for the resource images
        mTileLetterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        // Load the colors
        mColors = mContext.getResources().obtainTypedArray(R.array.letter_tile_colors);

        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTileLetterFontSize);
    }

    private void setTileLetterFontSize(int Width, int Height) {
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Font size follows the tile: 100 by 100 gives (100+100)/2-11 = 89.
        mPaint.setTextSize(((Width + Height) / 2) - 11);
    }

    /**
     * Retrieves a profile picture (for a contact) with a single letter and a background color
     * based on displayName and key.
     *
     * @return Bitmap of the generated picture.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        // displayName must be non-empty, or substring throws.
        final String firstChar = displayName.substring(0, 1);
        final int pictureSize = width;
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        // Draw background color
        c.drawColor(pickColor(key));
        setTileLetterFontSize(width, height);

        // Draw letter or digit
        mFirstChar[0] = Character.toUpperCase(firstChar.charAt(0));

        mPaint.getTextBounds(mFirstChar, 0, 1, mBounds);
        final float xPos = pictureSize / 2;
        // Integer division; centres the glyph vertically by adding half its bound height to the
        // middle, e.g. height 100 with a 60 pixel glyph gives 80.
        final float yPos = (height / 2) + ((mBounds.bottom - mBounds.top) / 2);
        c.drawText(mFirstChar, 0, 1, xPos, yPos, mPaint);
        return letterBitmap;
    }

    /**
     * Retrieves a profile picture (for a contact) with a single letter and a background color
     * based on displayName and key.
     *
     * @return Bitmap of the generated picture.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height, Boolean drawCircle) {
        final String firstChar = displayName.substring(0, 1);
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        // Draw background color

        if (drawCircle) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pickColor(key));
            paint.setAntiAlias(true);

            int cx = width / 2;
            int cy = height / 2;
            // The radius uses width only, so a non-square tile gets a circle that fits the width.
            float radius = width / 2;
            c.drawCircle(cx, cy, radius, paint);
        } else {
            c.drawColor(pickColor(key));
        }
        setTileLetterFontSize(width, height);

        // Draw letter or digit
        mFirstChar[0] = Character.toUpperCase(firstChar.charAt(0));

        mPaint.getTextBounds(mFirstChar, 0, 1, mBounds);
        final float xPos = width / 2;
        final float yPos = (height / 2) + ((mBounds.bottom - mBounds.top) / 2);
        c.drawText(mFirstChar, 0, 1, xPos, yPos, mPaint);
        return letterBitmap;
    }

    public Bitmap getLetterTile2(String displayName, String key, int width, int height, Boolean drawCircle) {
        final String firstChar = displayName.substring(0, 1);
        final Bitmap letterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(letterBitmap);
        // Draw background color

        Integer pickColor = pickColor(key);

        if (drawCircle) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pickColor);
            paint.setAntiAlias(true);

            float cx = (float) (width / 2);
            float cy = (float) (height / 2);
            // Example: width 100 gives an outer radius of 40; the white circle 5 pixels smaller
            // leaves a coloured ring.
            float radius = (float) ((width) / 2.5);
            c.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            c.drawCircle(cx, cy, radius - 5, paint);
        } else {
            c.drawColor(pickColor(key));
        }

        // Draw letter or digit
        mFirstChar[0] = Character.toUpperCase(firstChar.charAt(0));

        // Unlike the other variants the size is the resource size minus 6 dp, and the letter takes
        // the key colour instead of white; this changes the shared paint for later calls.
        mPaint.setTextSize(mTileLetterFontSize - LetterTileProvider.convertDpToPixel(6.0F, mContext));
        mPaint.getTextBounds(mFirstChar, 0, 1, mBounds);

        mPaint.setColor(pickColor);

        c.drawText(mFirstChar, 0, 1, width / 2, (height / 2) + ((mBounds.bottom - mBounds.top) / 2), mPaint);
        return letterBitmap;
    }

    /**
     * @return true if the character is within a-z, A-Z or 0-9. Otherwise returns false.
     */
    private static Boolean isEnglishLetterOrDigit(char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9');
    }

    /**
     * @param key The key used to generate the tile color
     * @return A new or previously chosen color used to draw the letter on the picture
     * that will be used as the profile picture for a contact that has no profile picture.
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % mColors.length();
        return mColors.getColor(color, Color.BLACK);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline; at 480 dpi, 6 dp becomes 18 pixels.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
