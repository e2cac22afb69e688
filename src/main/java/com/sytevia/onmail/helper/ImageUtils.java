/*
 * Builds round profile icons showing initials. buildProfileIcon uses the TextDrawable builder with
 * a fill color. buildProfileIconFromDrawable paints white text over a drawable resource rendered
 * to a bitmap. Both take their text size from getFontSize, which gives -1 for a single character
 * and a dp-based size for longer text.
 */
package com.sytevia.onmail.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.sytevia.onmail.R;

public class ImageUtils {
    /**
     * A color of -1 selects the grey resource. Because -1 is also the int for opaque white, white
     * itself cannot be passed.
     */
    public static Drawable buildProfileIcon(Context context, String firstLetter, int color) {
        if (color == -1) {
            color = ContextCompat.getColor(context, R.color.color_grey_c8);
        }
        return TextDrawable.builder()
                .beginConfig()
                .useFont(Typeface.create("sans-serif-light", Typeface.BOLD))
                .fontSize(getFontSize(context, firstLetter))
                .endConfig()
                .buildRound(firstLetter, color);
    }
    public static Drawable buildProfileIconFromDrawable(Context context, String firstLetter, int drawable) {
        // The icon is drawn at its intrinsic size, which also sets the bitmap size, so the
        // resource must define a positive width and height.
        Drawable contactIcon = ContextCompat.getDrawable(context, drawable);
        int iconWidth = contactIcon.getIntrinsicWidth();
        int iconHeight = contactIcon.getIntrinsicHeight();
        contactIcon.setBounds(0, 0, iconWidth, iconHeight);
        Bitmap contactIconBitmap = Bitmap.createBitmap(iconWidth,
                iconHeight, Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas(contactIconBitmap);
        contactIcon.draw(iconCanvas);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(false);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(0);
        int fontSize = getFontSize(context, firstLetter);
        // A single letter (-1) uses half the shorter side, for example 24 px on a 48×48 icon.
        if (fontSize < 0) {
            fontSize = Math.min(iconWidth, iconHeight) / 2;
        }
        textPaint.setTextSize(fontSize);
        // text center
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the glyph box vertically: with top -20 and bottom 5, (25 / 2) - 5 = 7.5, so on a
        // 100 px bitmap the baseline lands at 57.5.
        float yPos = ((fm.bottom - fm.top) / 2)
                - fm.bottom;
        yPos += contactIconBitmap.getHeight() / 2f;
        // Center alignment makes the x coordinate the horizontal middle of the text.
        iconCanvas.drawText(firstLetter, contactIconBitmap.getWidth() / 2f,
                yPos, textPaint);

        return new BitmapDrawable(context.getResources(), contactIconBitmap);
    }

    // -1 for empty or single-letter text, otherwise a size that shrinks with the text length
    public static int getFontSize(Context context, String firstLetter) {
        int fontSize = -1;
        if (TextUtils.isEmpty(firstLetter))
            return fontSize;
        if (firstLetter.length() == 1 ){
            fontSize = -1;
        }else{
            // Two to four initials from getFirstLetter give 16 down to 12 dp. Ten characters give
            // 0 px and more give negative px. Only a negative size makes
            // buildProfileIconFromDrawable fall back to half the bitmap size; zero does not.
            int size = 20 - firstLetter.length() * 2;
            fontSize = UiUtils.dp2px(context, size);
        }
        return fontSize;
    }
}
