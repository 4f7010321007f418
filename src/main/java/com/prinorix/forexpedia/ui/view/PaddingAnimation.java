/*
 * Animates a view's top and bottom padding from start to end values over 300 ms, keeping the final
 * padding through fill-after.
 */
package com.prinorix.forexpedia.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PaddingAnimation extends Animation {

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    private View view;
    private float endTop;
    private float startTop;
    private float endBottom;
    private float startBottom;

    public PaddingAnimation(View view, float startTop, float endTop, float startBottom, float endBottom) {
        this.endTop = endTop;
        this.startTop = startTop;
        this.endBottom = endBottom;
        this.startBottom = startBottom;
        this.view = view;
        setFillAfter(true);
        setDuration(300);
        setStartOffset(0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // startTop 10, endTop 30 at time 0.25 gives 15; the same formula gives the bottom.
        float newTop = startTop + (endTop - startTop) * interpolatedTime;
        float newBottom = startBottom + (endBottom - startBottom) * interpolatedTime;

        // Left and right padding are set to 0 every frame, replacing any horizontal padding the
        // view had.
        view.setPadding(0, (int)newTop, 0, (int)newBottom);
        view.requestLayout();
        view.invalidate();
    }
}
