package com.tallevan.sehatkahani.components.nachos.chip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * A chip in the text: its text and an optional data object. As a span it draws just its text in
 * place of the token markup; {@link Chip} draws the full chip. Two chips are equal when their text
 * and data are equal.
 */
public class ChipInfo extends ReplacementSpan {
    private final CharSequence text;
    private final Object data;

    public ChipInfo(CharSequence text, Object data) {
        this.text = text;
        this.data = data;
    }

    public CharSequence getText() {
        return text;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(String.valueOf(this.text)));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        canvas.drawText(String.valueOf(this.text), x, y, paint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChipInfo)) return false;
        ChipInfo other = (ChipInfo) o;
        String t = text == null ? null : text.toString();
        String ot = other.text == null ? null : other.text.toString();
        return (t == null ? ot == null : t.equals(ot))
                && (data == null ? other.data == null : data.equals(other.data));
    }

    @Override
    public int hashCode() {
        int result = text == null ? 0 : text.toString().hashCode();
        return 31 * result + (data == null ? 0 : data.hashCode());
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
