/*
 * A ChipInfo that can measure and draw itself inside the text. getSize reports the width of the
 * padding, text, optional icon and a gap, and draw paints a rounded box, the icon and the text
 * within that width. Both measure with the paint passed in, so the drawn box matches the reserved
 * width. The colours, paddings and icon options are mutable fields set by the owning view, and
 * performClick hands clicks to the listener set on the chip.
 */
package com.tallevan.sehatkahani.components.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;

/**
 * A chip drawn as a rounded box holding its text and an optional icon (e.g. a close icon),
 * on the right unless told otherwise.
 */
public class Chip extends ChipInfo {
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFE0E0E0;
    private static final int DEFAULT_TEXT_COLOR = 0xDE000000;

    private final Drawable icon;
    /**
     * Turns the dp gaps below into pixels; for example, at density 2 the 8 dp paddings become 16
     * px.
     */
    private final float density;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int iconBackgroundColor = 0;
    private boolean showIconOnLeft = false;
    /**
     * Only hides the icon; a chip built with a null icon has none either way.
     */
    private boolean closeIconVisible = true;
    private int textStartPadding;
    private int textEndPadding;
    /**
     * Called only from performClick, which NachoTextView's touch handling invokes.
     */
    private OnChipClickListener clickListener;

    public Chip(Context context, CharSequence text, Drawable icon, Object data) {
        super(text, data);
        this.icon = icon;
        this.density = context.getResources().getDisplayMetrics().density;
        this.textStartPadding = Math.round(8 * density);
        this.textEndPadding = Math.round(8 * density);
    }

    public void setShowIconOnLeft(boolean showIconOnLeft) {
        this.showIconOnLeft = showIconOnLeft;
    }

    /**
     * Fills a circle behind the icon; 0 (transparent) draws none.
     */
    public void setIconBackgroundColor(int color) {
        this.iconBackgroundColor = color;
    }

    public void setCloseIconVisible(boolean visible) {
        this.closeIconVisible = visible;
    }

    public void setTextStartPadding(int padding) {
        this.textStartPadding = padding;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setOnChipClickListener(OnChipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies only the two colours; the icon, paddings and listener stay as they are.
     */
    void copyStyleFrom(Chip other) {
        backgroundColor = other.backgroundColor;
        textColor = other.textColor;
    }

    /**
     * Reports a click on this chip to its listener, if any.
     */
    public void performClick(MotionEvent event) {
        if (clickListener != null) {
            clickListener.onChipClick(this, event);
        }
    }

    private boolean hasIcon() {
        // The icon is measured and drawn only when it is present and closeIconVisible is true.
        return icon != null && closeIconVisible;
    }

    /**
     * The icon is a square as tall as the text from ascent to descent; for example, ascent -30 and
     * descent 8 give 38 px.
     */
    private int iconSize(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.round(fm.descent - fm.ascent);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measures getText() rather than the text, start and end arguments, so the width depends
        // only on the chip's own text.
        float width = textStartPadding + paint.measureText(String.valueOf(getText())) + textEndPadding;
        if (hasIcon()) {
            width += iconSize(paint);
        }
        // A small gap keeps neighbouring chips apart.
        return Math.round(width + 4 * density);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // Colour and style are saved here and restored at the end, because the paint is shared
        // with the rest of the line.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The box reaches 2 dp above the ascent and 2 dp below the descent around the baseline y.
        float boxTop = y + fm.ascent - 2 * density;
        float boxBottom = y + fm.descent + 2 * density;
        // Shifting left by 2 dp, together with the 4 dp that getSize adds, leaves a 2 dp gap on
        // each side of the box.
        float left = x + 2 * density;
        float textWidth = paint.measureText(String.valueOf(getText()));
        int iconSize = hasIcon() ? iconSize(paint) : 0;
        float right = left + textStartPadding + textWidth + textEndPadding + iconSize;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // A radius of half the height gives fully round ends; for example, a height of 42 gives a
        // radius of 21.
        float radius = (boxBottom - boxTop) / 2;
        canvas.drawRoundRect(new RectF(left, boxTop, right, boxBottom), radius, radius, paint);

        float textLeft = left + textStartPadding;
        if (hasIcon()) {
            float iconLeft;
            if (showIconOnLeft) {
                // On the left, the icon sits half the start padding in and the text moves right by
                // the icon size; otherwise the icon follows the text after half the end padding.
                iconLeft = left + textStartPadding / 2f;
                textLeft += iconSize;
            } else {
                iconLeft = textLeft + textWidth + textEndPadding / 2f;
            }
            int iconTop = Math.round(y + fm.ascent);
            if (iconBackgroundColor != 0) {
                paint.setColor(iconBackgroundColor);
                canvas.drawCircle(iconLeft + iconSize / 2f, iconTop + iconSize / 2f, iconSize / 2f, paint);
            }
            // Bounds are set on every draw, because the position changes with the chip's place in
            // the line.
            icon.setBounds(Math.round(iconLeft), iconTop, Math.round(iconLeft) + iconSize, iconTop + iconSize);
            icon.draw(canvas);
        }

        paint.setColor(textColor);
        // The text is drawn on the line's own baseline y.
        canvas.drawText(String.valueOf(getText()), textLeft, y, paint);

        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
