/*
 * Draws a rounded rectangle over the target view's bounds, then lays out info text to its left,
 * right, top or bottom, with the same line spacing and dash pattern as the circle callout. The
 * view's top-left in window coordinates is written into the caller's point. The 't' and 'b' cases
 * then shift that point to the top or bottom edge's horizontal centre before drawing the leader
 * line. After the shape is drawn, the caller's paint is left with a new text size and white
 * colour.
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

public final class RoundRectCallout implements CalloutRenderer
{
    @Override
    public final void draw(final Canvas canvas,
                           final Context context,
                           final PointF point,
                           final CalloutInfo info,
                           final Paint paint)
    {
        final float screenDensity = context.getResources().getDisplayMetrics().density;
        final int[] coords = new int[2];
        final int[] coordsFullScreen = new int[2];
        info.view.getLocationInWindow(coords);
        point.x = coords[0];
        point.y = coords[1];
        // Corner radii are a fixed 50 pixels on both axes and are not multiplied by density.
        canvas.drawRoundRect(point.x,
                point.y,
                point.x + info.view.getWidth(),
                point.y + info.view.getHeight(),
                50,
                50,
                paint);
        paint.setTextSize(info.textSize * screenDensity);
        final String[] lines = info.text.split("\n");
        // Set after the shape is drawn, so only later users of the caller's paint see white.
        paint.setColor(Color.WHITE);
        final Paint blackRectPaint = new Paint();
        blackRectPaint.setColor(Color.BLACK);
        blackRectPaint.setStyle(Paint.Style.FILL);
        final Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(info.textSize * screenDensity);
        float texty = 0;
        float newY = 0;
        Rect background;
        Log.d("Lines ", String.valueOf(lines.length));
        info.view.getRootView().getLocationInWindow(coordsFullScreen);
        float midx = coordsFullScreen[0] + info.view.getRootView().getWidth() / 2;
        // position: side of the target where the text is drawn ('l', 'r', 't', 'b')
        switch (info.position)
        {
            case 'l':
                // point is the top-left corner here, so half the view height recentres the block
                // vertically; for 3 lines, a height of 100px and density 2, texty = y + 50 + 12 -
                // 44 = y + 18.
                texty = point.y + info.view.getHeight() / 2 + 6 * screenDensity;
                if (lines.length > 0)
                    texty = texty - (lines.length / 2) * 22 * screenDensity;
                textPaint.setTextAlign(Paint.Align.RIGHT);
                newY = texty;
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(newY));
                    // Right-aligned lines end 52dp left of the view edge; the 49dp dashed arrow
                    // below reaches within 3dp of them.
                    canvas.drawText(lines[i],
                            point.x - 52 * screenDensity,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }
                float startx = point.x;
                float arrLength = 10 * screenDensity;
                float endx = startx - arrLength;
                // Both the text and the arrow on this side use textPaint, which is still white
                // during the text loop and black for the arrow.
                textPaint.setColor(Color.BLACK);
                for (int i = 0; i < 4; i++)
                {
                    canvas.drawLine(startx, point.y + info.view.getHeight() / 2, endx, point.y + info.view.getHeight() / 2, textPaint);
                    startx = endx - 3 * screenDensity;
                    endx = startx - arrLength;
                }
                break;
            case 'r':
                texty = point.y + info.view.getHeight() / 2 + 6 * screenDensity;
                if (lines.length > 0)
                    texty = texty - (lines.length / 2) * 22 * screenDensity;
                newY = texty;
                for (int i = 0; i < lines.length; i++)
                {
                    Log.d("texty", String.valueOf(newY));
                    // Text starts 60dp past the right edge, leaving 11dp beyond the arrow's 49dp
                    // span.
                    canvas.drawText(lines[i],
                            point.x + info.view.getWidth() + 60 * screenDensity,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }
                startx = point.x + info.view.getWidth();
                arrLength = 10 * screenDensity;
                endx = startx + arrLength;
                textPaint.setColor(Color.parseColor("#DB1818"));
                for (int i = 0; i < 4; i++)
                {
                    canvas.drawLine(startx, point.y + info.view.getHeight() / 2, endx, point.y + info.view.getHeight() / 2, textPaint);
                    startx = endx + 3 * screenDensity;
                    endx = startx + arrLength;
                }
                break;

            case 't':
                // The shift is also visible to the caller and makes the leader start at the top
                // edge's centre.
                point.x += info.view.getWidth() / 2;
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Lines are stacked 40dp above the view's top; after the loop newY is back to y -
                // 40d, where the leader line ends.
                texty = point.y - 40 * screenDensity;
                if (lines.length > 0)
                    texty = texty - 22 * lines.length * screenDensity;
                newY = texty;
                // Picks the widest line's bounds so every background box shares one width.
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
                    canvas.drawRect(midx - (max.width() / 2) - 15, newY - background.height() - 5,
                            midx + (max .width() / 2) + 15, newY + background.height() + 5, blackRectPaint);
                    canvas.drawText(lines[i],
                            midx,
                            newY,
                            textPaint);
                    newY += 22 * screenDensity;
                }

                float endy = point.y;
                textPaint.setColor(Color.RED);
                textPaint.setStrokeWidth(3);
                canvas.drawLine(point.x,
                        endy,
                        midx,
                        newY,
                        textPaint);
                break;
            case 'b':
                // Shifts the caller's point to the bottom edge's centre, where the leader line
                // starts.
                point.x += info.view.getWidth() / 2;
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The first baseline is 68dp below the bottom edge, and lines advance downward by
                // 22dp through texty.
                texty = point.y + info.view.getHeight() + (68 * screenDensity);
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
                float sty = point.y + info.view.getHeight();
                textPaint.setColor(Color.RED);
                textPaint.setStrokeWidth(3);
                // The leader runs from the bottom edge's centre to 52dp below that edge, ending
                // 16dp above the first baseline.
                canvas.drawLine(point.x,
                        sty,
                        midx,
                        point.y + info.view.getHeight() + (52 * screenDensity),
                        textPaint);
                break;
            // Unrecognised positions draw the rounded rectangle with no text.
            default:
                break;
        }
    }
}
