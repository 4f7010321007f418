/*
 * Animates a view's layout height between two values over 300 ms, setting the height each frame
 * and requesting layout; fill-after keeps the final height.
 */
package com.prinorix.forexpedia.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    private View view;
    private float endHeight;
    private float startHeight;

    public HeightAnimation(View view, float startHeight, float endHeight) {
        this.endHeight = endHeight;
        this.startHeight = startHeight;
        this.view = view;
        setFillAfter(true);
        setDuration(300);
        setStartOffset(0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Linear in interpolated time: start 0, end 200 at time 0.5 gives 100; the int cast drops
        // fractions.
        float newHeight = startHeight + (endHeight - startHeight) * interpolatedTime;
        view.getLayoutParams().height = (int) newHeight;
        view.requestLayout();
    }
}
