/*
 * Animates a TextView's text size linearly between two sizes over 300 ms, keeping the end size
 * after finishing.
 */
package com.prinorix.forexpedia.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class TextSizeAnimation extends Animation {

    private View view;
    private float endSize;
    private float startSize;

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    /**
     * Takes the end size before the start size, unlike the height and padding animations.
     */
    public TextSizeAnimation(View view, float endSize, float startSize) {
        this.endSize = endSize;
        this.startSize = startSize;
        this.view = view;
        setFillAfter(true);
        setDuration(300);
        setStartOffset(0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float newSize = startSize + (endSize - startSize) * interpolatedTime;
        // The view must be a TextView, or this cast fails on the first frame.
        TextView textView = (TextView) view;
        // setTextSize(float) reads the value in sp.
        textView.setTextSize(newSize);
        view.requestLayout();
        view.invalidate();
    }
}
