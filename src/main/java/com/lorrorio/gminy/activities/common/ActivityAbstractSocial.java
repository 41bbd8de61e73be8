/*
 * Base for content screens whose items can be liked, commented on and marked as favourites through
 * SocialListAdapter.SocialListInteraction callbacks. The TYPE_ constants are the object type codes
 * passed as objectType. A like is queued to ConnectionService. Its result comes back through
 * mReceiver, which is registered only between onResume and onPause, and is passed on to the
 * subclass's onLikesChanged. Favourites are kept only in the local database, with no network call.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.SocialListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public abstract class ActivityAbstractSocial extends ActivityBaseRadio implements SocialListAdapter.SocialListInteraction {
    public static final String TYPE_COMPANY = "COMPANY";
    public static final String TYPE_PERSON = "PERSON";
    public static final String TYPE_PLACE = "PLACE";
    public static final String TYPE_COUPON = "COUPON";
    public static final String TYPE_BUDGET_PROJECT = "BUDGETPROJECT";
    public static final String TYPE_OBIT = "OBIT";
    public static final String TYPE_NEWS = "NEWS";
    public static final String TYPE_EVENT = "EVENT";
    public static final String TYPE_FILE = "FILE";
    public static final String TYPE_POLL = "POLL";
    public static final String TYPE_OFFER = "OFFER";
    public static final String TYPE_REPORT = "REPORT";
    public static final String TYPE_RADIO = "RADIO";
    public static final String TYPE_TEXT = "TEXT";

    /**
     * Only a failed like_dislike_content_result is reported here; other failures go straight to
     * super, whose result is returned.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver(){
        @Override
        protected void onLikesChanged(long actionId) {
            super.onLikesChanged(actionId);
            ActivityAbstractSocial.this.onLikesChanged();
        }

        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode, String message) {

            switch (operation){
                case "com.lorrorio.gminy.like_dislike_content_result":
                    likeSendError(message);
                    break;
            }

            return super.onOperationFailed(operation, actionId, resultCode, message);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        registerReceiver(mReceiver, mReceiver.getLikesChangedIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Starts the comments screen with the extras that ActivityAbstractCommentsList.onCreate reads
     * back.
     */
    @Override
    public void openComments(long pObjectId, String objectType) {
        Intent intent = new Intent(this, ActivityCommentsList.class);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_ID, pObjectId);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_TYPE, objectType);
        startActivity(intent);
    }

    @Override
    public void likeDislikeContent(long pObjectId, String objectType, boolean like) {
        if(isSignedIn()) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction("com.lorrorio.gminy.like_dislike_content_action");
            intent.putExtra("param_object_id", pObjectId);
            intent.putExtra("param_object_type", objectType);
            intent.putExtra("param_like", like);

            ConnectionService.enqueueWork(getApplicationContext(), intent);
        } else showSignInMessage();
    }

    @Override
    public void addToFavourites(long pObjectId, String objectType) {
        if(isSignedIn()){
            if(!mDb.isInFavourites(objectType, pObjectId)) {
                mDb.addToFavourites(objectType, pObjectId);
                changeFavouritesIcon(true);
            } else {
                mDb.removeFromFavourites(objectType, pObjectId);
                changeFavouritesIcon(false);
            }
        } else showSignInMessage();
    }

    @Override
    public boolean isInFavourites(long pObjectId, String objectType) {
        return mDb.isInFavourites(objectType, pObjectId);
    }

    /**
     * Prefers the server message; a null or empty message shows R.string.error_sending_data
     * instead.
     */
    private void likeSendError(String message){
        hideProgressWheel();
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else showMessage(R.string.error_sending_data);
    }

    protected abstract void changeFavouritesIcon(boolean inFavourites);
    protected abstract void onLikesChanged();
}
