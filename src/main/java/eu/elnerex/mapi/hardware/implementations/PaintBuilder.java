package eu.elnerex.mapi.hardware.implementations;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Paints for receipt text. The text size is in bitmap pixels, not scaled by the screen density,
 * and the typeface is monospaced because receipt lines come as pre-aligned columns.
 */
public class PaintBuilder {
    private final Context context;
    private int color;
    private boolean isBold;
    private float textSize;
    private float textScale = 1f;
    private Paint.Align textAlign = Paint.Align.LEFT;

    public PaintBuilder(Context context) {
        this.context = context;
    }

    public PaintBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public PaintBuilder setIsBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public PaintBuilder setTextsize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public PaintBuilder setTextScale(float textScale) {
        this.textScale = textScale;
        return this;
    }

    public PaintBuilder setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
        return this;
    }

    public Paint build() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, isBold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setTextScaleX(textScale);
        paint.setTextAlign(textAlign);
        return paint;
    }
}
