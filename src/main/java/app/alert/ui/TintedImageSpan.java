/*
 * Text span that draws a resource drawable, optionally tinted, centered vertically in the line
 * instead of sitting on the baseline. The drawable is cached through a weak reference and reloaded
 * if it has been collected. The span's width comes from the drawable's bounds, and its line height
 * from the text's font metrics.
 */
package app.alert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class TintedImageSpan extends ImageSpan {

    public WeakReference<Drawable> drawableRef;
    /**
     * A value of 0 means no tint is applied.
     */
    public int tintColor;
    // -12 selects the custom vertically centered drawing
    public int customDrawMode = -12;

    public TintedImageSpan(Context context, int resourceId, int tintColor) {
        super(context, resourceId);
        this.tintColor = tintColor;
    }

    /**
     * Reuses the cached drawable while it is still reachable; otherwise it calls getDrawable and
     * caches the new one.
     */
    public final Drawable loadDrawable() {
        Drawable drawable = this.drawableRef != null ? this.drawableRef.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            this.drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (this.customDrawMode == -12) {
            Drawable drawable = loadDrawable();
            int tint = this.tintColor;
            if (tint != 0) {
                drawable.setTint(tint);
            }
            // save and restore keep the translation from affecting later drawing on the canvas.
            canvas.save();
            // Example: top 0, bottom 40 and intrinsic height 24 give (0+40)/2 - 24/2 = 8, so the
            // image sits 8 pixels below the line top. Integer division drops halves.
            canvas.translate(x, (float) (((top + bottom) / 2) - (drawable.getIntrinsicHeight() / 2)));
            drawable.draw(canvas);
            canvas.restore();
            return;
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = loadDrawable();
        Rect bounds = drawable.getBounds();
        // Copying the paint's metrics keeps the line as tall as plain text, whatever the image
        // height.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            fontMetricsInt.ascent = paintMetrics.ascent;
            fontMetricsInt.descent = paintMetrics.descent;
            fontMetricsInt.top = paintMetrics.top;
            fontMetricsInt.bottom = paintMetrics.bottom;
        }
        // The right edge of the bounds serves as the span's width.
        return bounds.right;
    }
}
