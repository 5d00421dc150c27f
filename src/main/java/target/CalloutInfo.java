package target;

import android.view.View;

import app.callout.CalloutRenderer;

/**
 * One tutorial tip: the view it points at, its text, the side the text goes on ('l', 'r', 't' or
 * 'b'), the text size in dp (15 unless given) and the renderer that draws it.
 */
public final class CalloutInfo {
    public View view;
    public String text;
    public char position;
    public float textSize = 15;
    public CalloutRenderer renderer;

    public CalloutInfo(View view, String text, char position, CalloutRenderer renderer) {
        this.view = view;
        this.text = text;
        this.position = position;
        this.renderer = renderer;
    }

    public CalloutInfo(View view, String text, char position, CalloutRenderer renderer, float textSize) {
        this(view, text, position, renderer);
        this.textSize = textSize;
    }
}
