/* Replacement for the TextDrawable library, which no registry serves: only what this project calls; see README. */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** A circle of one colour with text centred on it. */
public class TextDrawable extends ShapeDrawable {
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String text;
  private final int fontSize;

  private TextDrawable(Builder builder, String text, int color) {
    super(new OvalShape());
    getPaint().setColor(color);
    textPaint.setColor(Color.WHITE);
    textPaint.setTypeface(builder.font);
    textPaint.setTextAlign(Paint.Align.CENTER);
    this.text = text;
    this.fontSize = builder.fontSize;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    Rect bounds = getBounds();
    // A negative size means half the shorter side.
    textPaint.setTextSize(fontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : fontSize);
    float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
    canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
  }

  public static class Builder {
    private Typeface font = Typeface.DEFAULT;
    private int fontSize = -1;

    public Builder beginConfig() {
      return this;
    }

    public Builder useFont(Typeface font) {
      this.font = font;
      return this;
    }

    public Builder fontSize(int size) {
      this.fontSize = size;
      return this;
    }

    public Builder endConfig() {
      return this;
    }

    public TextDrawable buildRound(String text, int color) {
      return new TextDrawable(this, text, color);
    }
  }
}
