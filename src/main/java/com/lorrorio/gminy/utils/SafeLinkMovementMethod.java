/*
 * Link movement method that catches any exception thrown by the standard link handling of a touch.
 * Instead of letting it propagate, it shows a long toast built from a string resource.
 */
package com.lorrorio.gminy.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;

public class SafeLinkMovementMethod extends LinkMovementMethod {

   private static SafeLinkMovementMethod sInstance;
   public static SafeLinkMovementMethod getInstance() {
      if (sInstance == null) {
         sInstance = new SafeLinkMovementMethod();
      }
      return sInstance;
   }

   @Override
   public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      try {
         return super.onTouchEvent(widget, buffer, event);
      } catch (Exception e) {
         Toast.makeText(widget.getContext(), widget.getContext().getString(R.string.no_app_to_handle_intent), Toast.LENGTH_LONG).show();
         // Returning true marks the touch as consumed even though the link was not handled.
         return true;
      }
   }
}
