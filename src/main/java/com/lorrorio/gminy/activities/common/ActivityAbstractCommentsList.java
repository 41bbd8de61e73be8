/*
 * Shows the comments for one object, given by an id and a type code read from the launching
 * intent, and sends comment operations to ConnectionService. Each request is queued as a service
 * intent, and the result comes back through mReceiver while the activity is resumed. Comments are
 * always drawn from the local database through mDb. After any change the cursor is requeried and
 * handed to the adapter a subclass supplies. A subclass must call setContentView with a layout
 * holding R.id.listView before onResume, or mListView is still null when the list is filled.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public abstract class ActivityAbstractCommentsList extends ActivityBase {
    public static final String EXTRA_OBJECT_ID = "object_id";
    public static final String EXTRA_OBJECT_TYPE = "object_type";

    /**
     * Falls back to 0 when the launching intent carries no id; mObjectType is null in the same
     * case.
     */
    private long mObjectId;
    private String mObjectType;

    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;

    /**
     * Each comments-changed broadcast first requeries the list and hides the progress wheel, then
     * runs the follow-up for the finished operation; for example, a create result refreshes the
     * list, then hides the keyboard and scrolls to the newest comment.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onCommentsChanged(String operation, long actionId) {
            super.onCommentsChanged(operation, actionId);
            dataChanged();

            switch (operation){
                case "com.lorrorio.gminy.create_comment_result":
                    commentAddSuccess();
                    break;
                case "com.lorrorio.gminy.remove_comment_result":
                    showCommentRemovedMessage();
                    break;
                case "com.lorrorio.gminy.report_comment_result":
                    showCommentReportedMessage();
                    break;
            }
        }

        // Turns a failed operation into the matching error message. A failed comment like or
        // dislike is shown as a send error. An operation not listed here shows nothing, and the
        // result of super is returned in every case.
        @Override
        protected boolean onOperationFailed(String operation, long actionId, String resultCode,  String message) {

            switch (operation){
                case "com.lorrorio.gminy.create_comment_result":
                case "com.lorrorio.gminy.like_dislike_comment_result":
                    dataSendError(message);
                    break;
                case "com.lorrorio.gminy.remove_comment_result":
                    dataDeleteError(message);
                    break;
                case "com.lorrorio.gminy.get_comments_result":
                    dataDownloadError(message);
                    break;
                case "com.lorrorio.gminy.report_comment_result":
                    dataSendError(message);
                    break;

            }

            return super.onOperationFailed(operation, actionId, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mObjectId = getIntent().getLongExtra(EXTRA_OBJECT_ID, 0);
        mObjectType = getIntent().getStringExtra(EXTRA_OBJECT_TYPE);

        downloadComments();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        // mListView is only set here, so populateListView and commentAddSuccess depend on this
        // running first.
        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every resume. This covers results that arrived
        // while the receiver was unregistered in onPause.
        recallSignedIn();

        populateListView();

        registerReceiver(mReceiver, mReceiver.getCommentsChangedIntentFilter());

        hideProgressWheel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor!=null && !mCursor.isClosed()){
            mCursor.close();
        }
    }

    /**
     * The first call builds the adapter and posts a scroll to the last row, so the jump runs after
     * the list has laid out its items. Later calls close the old cursor, query again and swap the
     * new cursor into the same adapter.
     */
    private void populateListView() {
        boolean first = false;

        if(mCursor==null) first = true;
        else mCursor.close();

        mCursor = mDb.getComments(mObjectId, mObjectType);

        if(first){
            mAdapter = getCursorAdapter(mCursor);
            mListView.setAdapter(mAdapter);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount()-1);
                }
            });
        } else{
            mAdapter.changeCursor(mCursor);
        }
    }

    /**
     * The comments for this object are only fetched here; the list shows whatever the database
     * already holds until the get_comments result broadcast triggers dataChanged.
     */
    private void downloadComments() {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_comments_action");
        intent.putExtra("param_object_id", mObjectId);
        intent.putExtra("param_object_type", mObjectType);

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected void sendComment(String comment, String authorName){
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.create_comment_action");
        intent.putExtra("param_object_id", mObjectId);
        intent.putExtra("param_object_type", mObjectType);
        intent.putExtra("param_comment", comment);

        // The author extra is sent only when authorName is non-empty, so a null or "" name leaves
        // it out of the request.
        if (!TextUtils.isEmpty(authorName)) {
            intent.putExtra("param_author", authorName);
        }

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Unlike remove and report, this sends the request at once, with no confirmation dialog.
     */
    public void likeDislikeComment(long commentId, boolean like){
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.like_dislike_comment_action");
        intent.putExtra("param_comment_id", commentId);
        intent.putExtra("param_like", like);

        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The request is only queued when OK is
     * pressed, and the cancel button has no listener, so it just closes the dialog.
     */
    public void reportComment(final long pCommentId){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Czy chcesz zgłosić ten komentarz z powodu nieodpowiedniej treści?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int action) {
                        showProgressWheel();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ConnectionService.class);
                        intent.setAction("com.lorrorio.gminy.report_comment_action");
                        intent.putExtra("param_comment_id", pCommentId);
                        intent.putExtra("param_object_id", mObjectId);
                        intent.putExtra("param_object_type", mObjectType);

                        ConnectionService.enqueueWork(getApplicationContext(), intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Works like reportComment, but the dialog text comes from the caller's string resource
     * messageId.
     */
    public void removeComment(final long pCommentId, int messageId){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int action) {
                        showProgressWheel();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ConnectionService.class);
                        intent.setAction("com.lorrorio.gminy.remove_comment_action");
                        intent.putExtra("param_comment_id", pCommentId);
                        intent.putExtra("param_object_id", mObjectId);
                        intent.putExtra("param_object_type", mObjectType);

                        ConnectionService.enqueueWork(getApplicationContext(), intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void dataChanged() {
        hideProgressWheel();
        populateListView();
    }

    private void dataDownloadError(String message){
        dataError(message, R.string.error_loading_data);
    }
    private void dataSendError(String message){
        dataError(message, R.string.error_sending_data);
    }
    private void dataDeleteError(String message){
        dataError(message, R.string.error_delete_data);
    }
    /**
     * A non-empty message from the server wins. A null or "" message falls back to the resource,
     * so a failed send with message "" shows R.string.error_sending_data.
     */
    private void dataError(String message, int messageId){
        hideProgressWheel();
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else showMessage(messageId);
    }

    /**
     * Hides the soft keyboard from the window of whatever view has focus, then selects the last
     * row so the new comment is visible. Subclasses may override this.
     */
    protected void commentAddSuccess() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    /**
     * Subclasses build the row adapter for the comments cursor; it is created once and then reused
     * through changeCursor.
     */
    protected abstract ResourceCursorAdapter getCursorAdapter(Cursor pCursor);
    protected abstract void showCommentRemovedMessage();
    protected abstract void showCommentReportedMessage();
}
