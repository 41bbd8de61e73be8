/*
 * Coordinator-layout behaviour that hides a circular image with a scale-down animation once the
 * app bar has scrolled past a threshold, and shows it again with a scale-up when the bar returns.
 * The threshold is computed once from the first app bar seen. It is the total scroll range minus a
 * half-size dimension, or twice the bar's minimum height when that dimension is zero. App-bar
 * movement and layout passes both run the same visibility check.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.lorrorio.gminy.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewsDetailsAuthorImageBehavior extends CoordinatorLayout.Behavior<CircleImageView> {
   private Animation animationHide, animationShow;
   private Integer viewHideDimen;
   private Integer halfImageSize;

   public NewsDetailsAuthorImageBehavior() {
   }

   public NewsDetailsAuthorImageBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);

      animationHide = AnimationUtils.loadAnimation(context, R.anim.scale_down);
      animationShow = AnimationUtils.loadAnimation(context, R.anim.scale_up);

      int imgDimenSize = context.getResources().getDimensionPixelSize(R.dimen.half_author_image_size);
      // A zero dimension leaves halfImageSize null, which sends the threshold calculation to the
      // min-height fallback.
      if(imgDimenSize > 0) {
         halfImageSize = imgDimenSize;
      }
   }

   @Override
   public boolean layoutDependsOn(CoordinatorLayout parent, final CircleImageView child, View dependency) {
      return dependency instanceof AppBarLayout;
   }

   @Override
   public boolean onDependentViewChanged(CoordinatorLayout parent, CircleImageView child, View dependency) {
      return dependency instanceof AppBarLayout && updateImageVisibility((AppBarLayout) dependency, child);
   }

   private boolean updateImageVisibility(AppBarLayout appBarLayout, CircleImageView child) {
      if(viewHideDimen == null) {
         viewHideDimen = getViewHideDimen(appBarLayout);
      }

      // getY() is zero or negative as the bar scrolls up, so its negation is the distance
      // scrolled. With a range of 400 and a half size of 40 the threshold is 360, so a bar at -370
      // hides the image.
      if(-appBarLayout.getY() > viewHideDimen) {
         // Checking the current visibility runs each animation only on a transition, not on every
         // scroll step.
         if(child.getVisibility() == View.VISIBLE) {
            child.startAnimation(animationHide);
            child.setVisibility(View.INVISIBLE);
         }
      } else {
         if(child.getVisibility() == View.INVISIBLE) {
            child.startAnimation(animationShow);
            child.setVisibility(View.VISIBLE);
         }
      }

      return true;
   }

   @Override
   public boolean onLayoutChild(CoordinatorLayout parent, CircleImageView child, int layoutDirection) {

      // Sync the image visibility with the app bar before laying out.
      final List<View> dependencies = parent.getDependencies(child);
      final int dependenciesSize = dependencies.size();
      for(int i = 0; i < dependenciesSize; i++) {
         final View dependency = dependencies.get(i);
         // Stops at the first app bar, because updateImageVisibility returns true for it.
         if(dependency instanceof AppBarLayout && updateImageVisibility((AppBarLayout) dependency, child)) {
            break;
         }
      }
      parent.onLayoutChild(child, layoutDirection);
      return true;

   }

   private int getViewHideDimen(AppBarLayout appBarLayout) {
      if(halfImageSize == null) {
         return getFabHideDimen(appBarLayout);
      }

      return appBarLayout.getTotalScrollRange() - halfImageSize;
   }

   private int getFabHideDimen(AppBarLayout appBarLayout) {
      int minHeight = ViewCompat.getMinimumHeight(appBarLayout);
      if(minHeight != 0) {
         // For example, a minimum height of 56 px gives a threshold of 112 px.
         return minHeight * 2;
      }

      int childCount = appBarLayout.getChildCount();
      // Otherwise uses the last child's minimum height doubled, or 0 when there are no children,
      // which hides the image as soon as the bar moves up.
      return childCount >= 1 ? ViewCompat.getMinimumHeight(appBarLayout.getChildAt(childCount - 1)) * 2 : 0;
   }

}
