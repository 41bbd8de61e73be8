/*
 * Shows a comment list through the shared comments base class, which this class supplies with its
 * adapter, its success messages and a text field gated on sign-in. Signed-out users see a
 * non-focusable field that opens the sign-in screen; signed-in users can type and send. A comment
 * is sent with a null author, and the field is cleared only after the base class reports success.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.CommentsListAdapter;

public class ActivityCommentsList extends ActivityAbstractCommentsList {

    private View mIMGSendComment;
    private EditText mETComment;
    private FrameLayout mFLComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        initToolbar();
        TextView title = findViewById(R.id.toolbar_TV_title);
        title.setText(R.string.comments);
        mETComment = findViewById(R.id.activity_comments_ET_comment);
        mIMGSendComment = findViewById(R.id.activity_comments_IV_send);
        mFLComment = findViewById(R.id.activity_comments_FL_comment);
    }

    @Override
    public void onResume() {
        super.onResume();

        //enable/disable comment field
        if (!isSignedIn()) {
            mFLComment.setEnabled(false);
            mIMGSendComment.setEnabled(false);
            mETComment.setHint(R.string.comment_sign_in_required);
            mETComment.setClickable(true);
            // With focus disabled, a tap reaches the click listener, which opens sign-in instead
            // of the keyboard.
            mETComment.setFocusable(false);
            mETComment.setFocusableInTouchMode(false);
            mETComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSignIn();
                }
            });
        } else {
            mFLComment.setEnabled(true);
            mIMGSendComment.setEnabled(true);
            mETComment.setHint(R.string.write_comment);
            mETComment.setFocusable(true);
            mETComment.setFocusableInTouchMode(true);
            mETComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mETComment.requestFocus();
                }
            });
            mIMGSendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment();
                }
            });
        }
    }

    @Override
    protected void showCommentRemovedMessage() {
        showMessage(R.string.comment_delete_success);
    }

    @Override
    protected void showCommentReportedMessage() {
        showMessage("Komentarz został zgłoszony");
    }

    @Override
    protected ResourceCursorAdapter getCursorAdapter(Cursor cursor) {
        return new CommentsListAdapter(this, R.layout.list_item_comment, cursor, false);
    }

    private void sendComment() {
        // Text that is empty after trimming shows a message and sends nothing.
        String text = getTrimmedString(mETComment);
        if (TextUtils.isEmpty(text)) {
            showMessage(R.string.fill_comment_body);
            return;
        }

        // The null second argument means no author, unlike condolences, which pass one.
        super.sendComment(text, null);
    }

    @Override
    protected void commentAddSuccess() {
        // The field is cleared only on confirmed success, so text stays in place after a failed
        // send.
        super.commentAddSuccess();
        showMessage(R.string.comment_add_success);
        mETComment.setText("");
    }

    private void goToSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        startActivity(intent);
    }
}
