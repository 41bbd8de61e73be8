/*
 * Scrolling-view behaviour that gives its child top padding equal to a fixed dimension while the
 * app bar is expanded. The padding shrinks to zero as the bar collapses.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrorio.gminy.R;

public class PersonDetailsScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    private int defaultSize;

    public PersonDetailsScrollBehavior(Context ctx, AttributeSet attrs) {
        defaultSize = ctx.getResources().getDimensionPixelSize(R.dimen.half_person_profile_photo_size);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changeHandled = super.onDependentViewChanged(parent, child, dependency);

        AppBarLayout appBar = (AppBarLayout) dependency;
        int range = appBar.getTotalScrollRange();
        // 1 when expanded and 0 when fully collapsed. For example, an 80 px dimension at half
        // collapsed gives 40 px of padding.
        float currentOffset = 1 - (-appBar.getY() / range);

        child.setPadding(0, (int) (defaultSize * currentOffset), 0, 0);

        // Returns the super call's result rather than always true.
        return changeHandled;
    }
}
