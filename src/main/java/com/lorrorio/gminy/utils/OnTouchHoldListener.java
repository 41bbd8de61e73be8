/*
 * Turns a press-and-hold on a view into repeated clicks. One click fires on touch-down, then the
 * same action repeats every interval milliseconds until the finger lifts, the gesture is cancelled
 * or the view is disabled. onTouch and the runnable share mView and the handler: touch-down arms
 * the timer, and up or cancel clears it.
 */
package com.lorrorio.gminy.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchHoldListener implements View.OnTouchListener {

   private Handler mHandler = new Handler();

   private final int mInterval;
   private final View.OnClickListener mClickAction;
   private View mView;

   public OnTouchHoldListener(int interval, View.OnClickListener clickAction) {
      mInterval = interval;
      mClickAction = clickAction;
   }

   @Override
   public boolean onTouch(View v, MotionEvent motionEvent) {
      switch(motionEvent.getAction()) {
         case MotionEvent.ACTION_DOWN:
            // Removing first stops a second touch-down from stacking two repeat loops.
            mHandler.removeCallbacks(handlerRunnable);
            mHandler.postDelayed(handlerRunnable, mInterval);
            mView = v;
            mView.setPressed(true);
            mClickAction.onClick(v);
            return true;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            mHandler.removeCallbacks(handlerRunnable);
            if (mView != null) {
               mView.setPressed(false);
            }
            mView = null;
            return true;
      }
      return false;
   }

   private Runnable handlerRunnable = new Runnable() {
      @Override
      public void run() {
         if(mView.isEnabled()) {
            // Rescheduling before the click keeps the cadence steady. An interval of 100 gives
            // clicks at about 0, 100, 200 ms and so on.
            mHandler.postDelayed(this, mInterval);
            mClickAction.onClick(mView);
         } else {
            // view got disabled while held: stop repeating.
            mHandler.removeCallbacks(handlerRunnable);
            mView.setPressed(false);
            mView = null;
         }
      }
   };
}
