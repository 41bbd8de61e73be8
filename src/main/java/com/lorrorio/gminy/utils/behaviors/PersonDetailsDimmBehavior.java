/*
 * Scrolling-view behaviour that also grows its child's height from zero as the app bar collapses.
 * The height reaches one and a half toolbar heights when the bar is fully collapsed.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PersonDetailsDimmBehavior extends AppBarLayout.ScrollingViewBehavior {

    private int maxSize;

    public PersonDetailsDimmBehavior(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int toolbarHeight = (int) ta.getDimension(0, 0);
        ta.recycle();

        // With a 56 px action bar size the child is capped at 84 px.
        maxSize = (int) (toolbarHeight * 1.5);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        super.onDependentViewChanged(parent, child, dependency);

        AppBarLayout appBar = (AppBarLayout) dependency;
        int range = appBar.getTotalScrollRange();
        // Fraction collapsed, from 0 when expanded to 1 at the full range. Because the division is
        // done in float, a zero range does not throw.
        float currentOffset = -appBar.getY() / range;

        // The new height is laid out at once, and the child is reported as changed.
        child.getLayoutParams().height = (int) (currentOffset * maxSize);
        child.requestLayout();

        // Always reports a change and discards the super call's result.
        return true;
    }
}
