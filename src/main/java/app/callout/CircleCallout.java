/*
 * Draws a circle centred on the target view, then writes the info text, split on newlines, on the
 * side chosen by info.position, linked to the circle by a dashed arrow or a red leader line. The
 * view's on-screen centre is written back into the caller's point before anything is drawn, and
 * every later coordinate is derived from it. The caller's paint draws the circle and then gets its
 * text size changed. The text itself uses a separate white paint. Top and bottom text is centred
 * on the root view, not on the target.
 */
package app.callout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import target.CalloutInfo;

/**
 * Circle callout.
 */

public final class CircleCallout implements CalloutRenderer
{
    /**
     * Radius in density-independent units; each use multiplies it by display density, so 24 on a
     * density-2.0 screen draws a 48-pixel circle.
     */
    public float radius;

    public CircleCallout(final float radius)
    {
        this.radius = radius;
    }

    @Override
    public final void draw(final Canvas canvas,
                           final Context context,
                           final PointF point,
                           final CalloutInfo info,
                           final Paint paint)
    {
        // Scale factor from dp to pixels; at 2.0 the 22dp line spacing used below becomes 44
        // pixels.
        final float screenDensity = context.getResources().getDisplayMetrics().density;
        final int[] coords = new int[2];
        final int[] coordsFullScreen = new int[2];
        info.view.getLocationOnScreen(coords);
        // The centre is overwritten in the caller's PointF, so the caller sees the target's centre
        // after this call; the halving is integer division of the view size.
        point.x = coords[0] + (info.view.getWidth() / 2);
        point.y = coords[1] + (info.view.getHeight() / 2);
        canvas.drawCircle(point.x,
                point.y,
                screenDensity * radius,
                paint);
        // This changes the caller's paint only after the circle is drawn, so the circle is
        // unaffected and later users of that paint inherit the text size.
        paint.setTextSize(info.textSize * screenDensity);
        final String[] lines = info.text.split("\n");
        Log.d("Lines ", String.valueOf(lines.length));
        final Paint blackRectPaint = new Paint();
        blackRectPaint.setColor(Color.BLACK);
        blackRectPaint.setStyle(Paint.Style.FILL);
        final Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(info.textSize * screenDensity);
        float texty = 0;
        float newY = 0;
        Rect background;
        info.view.getRootView().getLocationInWindow(coordsFullScreen);
        // Horizontal centre of the root view in window coordinates; the 't' and 'b' layouts centre
        // their text here rather than over the target.
        float midx = coordsFullScreen[0] + info.view.getRootView().getWidth() / 2;
        // position: side of the target where the text is drawn ('l', 'r', 't', 'b')
        switch (info.position)
        {
            case 'r':
                // The block is raised by half the line count (integer division) times 22dp; with 3
                // lines at density 2, texty = y + 12 - 1*44 = y - 32.
                texty = point.y + 6 * screenDensity;
                if (lines.length > 0)
                    texty = texty - (lines.length / 2) * 22 * screenDensity;
                newY = texty;
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(newY));
                    canvas.drawText(lines[i],
                            point.x + radius * screenDensity + 60 * screenDensity,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }
                // Four 10dp dashes with 3dp gaps span 49dp from the circle edge, stopping 11dp
                // short of the text, which starts 60dp out.
                float startx = point.x + radius * screenDensity;
                float arrLength = 10 * screenDensity;
                float endx = startx + arrLength;
                textPaint.setColor(Color.parseColor("#DB1818"));
                for (int i = 0; i < 4; i++)
                {
                    canvas.drawLine(startx, point.y, endx, point.y, textPaint);
                    startx = endx + 3 * screenDensity;
                    endx = startx + arrLength;
                }
                break;
            case 'l':
                texty = point.y + 6 * screenDensity;
                if (lines.length > 0)
                    texty = texty - (lines.length / 2) * 22 * screenDensity;
                textPaint.setTextAlign(Paint.Align.RIGHT);
                newY = texty;
                // Red is set before the text loop, so on this side both the text and the arrow are
                // red.
                textPaint.setColor(Color.parseColor("#DB1818"));
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(newY));
                    // With right alignment each line ends 52dp left of the circle edge, and the
                    // 49dp arrow below stops 3dp short of it.
                    canvas.drawText(lines[i],
                            point.x - radius * screenDensity - 52 * screenDensity,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }
                startx = point.x - radius * screenDensity;
                arrLength = 10 * screenDensity;
                endx = startx - arrLength;
                for (int i = 0; i < 4; i++)
                {
                    canvas.drawLine(startx, point.y, endx, point.y, textPaint);
                    startx = endx - 3 * screenDensity;
                    endx = startx - arrLength;
                }
                break;
            case 't':

                textPaint.setTextAlign(Paint.Align.CENTER);
                // The block starts above the circle, with 22dp per line on top of a 55dp gap. The
                // loop then adds the same 22dp per line, so it finishes exactly 55dp above the
                // circle's top.
                texty = point.y - (radius * screenDensity + (55 * screenDensity));
                if (lines.length > 0)
                    texty = texty - 22 * lines.length * screenDensity;
                newY = texty;
                // Finds the widest line so that every black background box has the same width.
                Rect max = new Rect(0, 0, 0, 0);
                for (int i = 0; i < lines.length; i++)
                {
                    background = new Rect();
                    textPaint.getTextBounds(lines[i], 0, lines[i].length(), background);
                    if (background.width() > max.width())
                        max = background;
                }
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(newY));
                    background = new Rect();
                    textPaint.getTextBounds(lines[i], 0, lines[i].length(), background);
                    // Box padding here is raw pixels, 15 horizontally and 5 vertically, and the
                    // height is measured from each line's own bounds.
                    canvas.drawRect(midx - (max.width() / 2) - 15, newY - background.height() - 5,
                            midx + (max.width() / 2) + 15, newY + background.height() + 5, blackRectPaint);
                    canvas.drawText(lines[i],
                            midx,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }

                // The leader runs from the circle's top to (midx, newY), where newY now equals y -
                // r*d - 55d after the loop.
                float endy = point.y - radius * screenDensity;
                textPaint.setColor(Color.RED);
                textPaint.setStrokeWidth(3);
                canvas.drawLine(point.x,
                        endy,
                        midx,
                        newY,
                        textPaint);
                break;

            case 'b':
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The first baseline sits 68dp below the circle's bottom edge; this layout
                // advances texty itself and leaves newY unused.
                texty = point.y + (radius * screenDensity + (68 * screenDensity));
                newY = texty;
                Rect max2 = new Rect(0, 0, 0, 0);
                for (int i = 0; i < lines.length; i++)
                {
                    background = new Rect();
                    textPaint.getTextBounds(lines[i], 0, lines[i].length(), background);
                    if (background.width() > max2.width())
                        max2 = background;
                }
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(texty));
                    background = new Rect();
                    textPaint.getTextBounds(lines[i], 0, lines[i].length(), background);
                    canvas.drawRect(midx - (max2.width() / 2) - 15, texty - background.height() - 5,
                            midx + (max2.width() / 2) + 15, texty + background.height() + 5, blackRectPaint);
                    canvas.drawText(lines[i],
                            midx,
                            texty,
                            textPaint);
                    texty += 22 * screenDensity;
                }
                float sty = point.y + radius * screenDensity;
                textPaint.setColor(Color.RED);
                textPaint.setStrokeWidth(3);
                // The leader ends 52dp below the circle, 16dp above the first baseline.
                canvas.drawLine(point.x,
                        sty,
                        midx,
                        point.y + radius * screenDensity + (52 * screenDensity),
                        textPaint);

                break;
            // Any other position draws only the circle.
            default:
                break;
        }
    }
}
