package com.jallaren.views.zdy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose corners are clipped round.
 */
public class JallaRenRoundWebView extends WebView {

    // 圆角半径，单位dp
    private static final float RADIUS_DP = 10f;

    /**
     * Reused on every draw so nothing is allocated per frame.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public JallaRenRoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels, e.g. 10 dp at density 3.0 gives a 30 px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas follows the scroll position, so the clip rect is moved with it.
        path.reset();
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // restoreToCount drops the clip again, so it never reaches whatever draws after this view.
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
