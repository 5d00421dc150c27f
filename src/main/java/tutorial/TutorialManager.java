package tutorial;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import target.CalloutInfo;

/**
 * Shows CalloutInfo tips one at a time over the host's window (an Activity's, or a DialogFragment's
 * dialog window). An overlay on the window's decor view dims the screen and lets each tip's
 * renderer draw it, cutting its shape out of the dim. A tap moves to the next tip; after the last
 * the overlay is removed and listener.onTutorialClosed() is called.
 */
public final class TutorialManager {

    public interface TutorialListener {
        void onTutorialClosed();
    }

    public TutorialListener listener;
    private final Activity activity;
    private final DialogFragment fragment;

    public TutorialManager(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public TutorialManager(DialogFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void show(final ArrayList<CalloutInfo> tips) {
        Window window = fragment != null ? fragment.getDialog().getWindow() : activity.getWindow();
        final ViewGroup decor = (ViewGroup) window.getDecorView();
        View overlay = new View(decor.getContext()) {
            int index = 0;

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(0xB0000000);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                CalloutInfo info = tips.get(index);
                info.renderer.draw(canvas, getContext(), new PointF(), info, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (++index < tips.size()) {
                        invalidate();
                    } else {
                        decor.removeView(this);
                        if (listener != null) listener.onTutorialClosed();
                    }
                }
                return true;
            }
        };
        // The cut-out needs a layer of its own, else CLEAR would punch through to the window.
        overlay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
