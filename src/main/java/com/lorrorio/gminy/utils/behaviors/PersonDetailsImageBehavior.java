/*
 * Coordinator-layout behaviour that resizes a view toward a square of twice the toolbar height as
 * the app bar collapses. It also moves the view from one toolbar height down to the top. The size
 * recorded on the first app-bar change is the starting point. Each later change blends linearly
 * between that size and the target by the fraction collapsed.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PersonDetailsImageBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Index constants into mStartBounds.
     */
    private static final int X = 0;
    private static final int Y = 1;
    private static final int WIDTH = 2;
    private static final int HEIGHT = 3;
    private int toolbarHeight;
    private int targetSize;
    private int[] mStartBounds;

    public PersonDetailsImageBehavior(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        toolbarHeight = (int) ta.getDimension(0, 0);
        ta.recycle();

        targetSize = toolbarHeight * 2;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        setup(child);

        AppBarLayout appBar = (AppBarLayout) dependency;
        int range = appBar.getTotalScrollRange();
        float currentOffset = -appBar.getY() / range;

        // Update view dimensions
        int width = mStartBounds[WIDTH] + (int) ((targetSize - mStartBounds[WIDTH])
                * currentOffset);
        int height = mStartBounds[HEIGHT] + (int) ((targetSize - mStartBounds[HEIGHT])
                * currentOffset);

        // Update view position
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The top margin goes from the full toolbar height when expanded to 0 when collapsed.
        lp.topMargin = (int) ((toolbarHeight) * (1 - currentOffset));
        lp.width = width;
        lp.height = height;
        child.setLayoutParams(lp);

        return true;
    }

    private void setup(View child) {
        // Captured only on the first call, so the start size is whatever the view measured when
        // the app bar first changed.
        if (null == mStartBounds) {
            mStartBounds = new int[4];
            mStartBounds[X] = (int) child.getX();
            mStartBounds[Y] = (int) child.getY();
            mStartBounds[WIDTH] = child.getWidth();
            mStartBounds[HEIGHT] = child.getHeight();
        }
    }
}
