/*
 * Single-method contract for drawing a callout for a CalloutInfo onto a canvas, with the caller's
 * paint and a point the implementation may overwrite.
 */
package app.callout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import target.CalloutInfo;

/**
 * Callout rendering interface.
 */

public interface CalloutRenderer
{
    void draw(final Canvas canvas,
              final Context context,
              final PointF point,
              final CalloutInfo info,
              final Paint paint);
}
