/*
 * Lists condolences for one deceased person, whose name arrives as an intent extra and becomes the
 * toolbar title, using the shared comments base class. On each resume the form is rebuilt for the
 * sign-in state: signed out, it shrinks to a one-line prompt that opens sign-in; signed in, it
 * shows the body and author fields with their headers and a send button. A condolence needs both a
 * body and an author, and both fields are cleared after the base class reports success.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.adapters.CondolencesListAdapter;

public class ActivityCondolencesList extends ActivityAbstractCommentsList {
    /**
     * Key of the intent extra holding the deceased's name; it is shown only as the title.
     */
    public static final String EXTRA_DECEASED_NAME = "deceased_name";
    private TextView tvCondolencesAuthorHeader;
    private TextView tvCondolencesBodyHeader;
    private EditText etCondolencesBody;
    private EditText etCondolencesAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condolences);
        initToolbar();

        Intent intent = getIntent();
        String deceasedName = intent.getStringExtra(EXTRA_DECEASED_NAME);

        TextView title = findViewById(R.id.toolbar_TV_title);
        title.setText(deceasedName);
        etCondolencesBody = findViewById(R.id.activity_condolences_ET_body);
        etCondolencesAuthor = findViewById(R.id.activity_condolences_ET_author);
        tvCondolencesBodyHeader = findViewById(R.id.activity_condolences_TV_body_header);
        tvCondolencesAuthorHeader = findViewById(R.id.activity_condolences_TV_author_header);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeCondolenceBodyViews();
    }

    /**
     * Rerun on every resume, so each branch resets what the other branch may have set, including
     * the click listeners.
     */
    private void initializeCondolenceBodyViews() {
        //enable/disable comment field
        View sendCondolencesButton = findViewById(R.id.activity_condolences_IV_send);
        if (!isSignedIn()) {
            findViewById(R.id.activity_condolences_FL_comment).setEnabled(false);
            tvCondolencesBodyHeader.setVisibility(View.GONE);
            tvCondolencesAuthorHeader.setVisibility(View.GONE);
            etCondolencesAuthor.setVisibility(View.GONE);
            // The body field shrinks to a single line that holds the sign-in prompt.
            etCondolencesBody.setMinLines(1);
            etCondolencesBody.setHint(R.string.condolences_sign_in_required);
            etCondolencesBody.setClickable(true);
            etCondolencesBody.setFocusable(false);
            etCondolencesBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSignIn();
                }
            });
            // Clears a send listener left by an earlier signed-in resume, so a signed-out tap
            // sends nothing.
            sendCondolencesButton.setOnClickListener(null);
        } else {
            sendCondolencesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCondolences();
                }
            });
            findViewById(R.id.activity_condolences_FL_comment).setEnabled(true);
            tvCondolencesBodyHeader.setVisibility(View.VISIBLE);
            tvCondolencesAuthorHeader.setVisibility(View.VISIBLE);
            etCondolencesAuthor.setVisibility(View.VISIBLE);
            etCondolencesBody.setMinLines(3);
            // Clears the prompt and click handler left by an earlier signed-out resume and
            // restores normal focus for typing.
            etCondolencesBody.setHint("");
            etCondolencesBody.setClickable(false);
            etCondolencesBody.setFocusable(true);
            etCondolencesBody.setFocusableInTouchMode(true);
            etCondolencesBody.setOnClickListener(null);
            // The headers act as labels: a tap focuses the matching field and asks for the soft
            // keyboard.
            tvCondolencesBodyHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etCondolencesBody.setEnabled(true);
                    etCondolencesBody.setFocusableInTouchMode(true);
                    etCondolencesBody.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // getSystemService can return null, in which case the field is focused without
                    // showing the keyboard.
                    if (imm != null) {
                        imm.showSoftInput(etCondolencesBody, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            tvCondolencesAuthorHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etCondolencesAuthor.setEnabled(true);
                    etCondolencesAuthor.setFocusableInTouchMode(true);
                    etCondolencesAuthor.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(etCondolencesAuthor, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    protected void showCommentRemovedMessage() {
        showMessage(R.string.condolence_delete_success);
    }

    @Override
    protected void showCommentReportedMessage() {
        showMessage("Kondolencje zostały zgłoszone");
    }

    @Override
    protected ResourceCursorAdapter getCursorAdapter(Cursor cursor) {
        return new CondolencesListAdapter(this, R.layout.list_item_condolence, cursor, false);
    }

    private void sendCondolences() {
        // The body is checked before the author, so with both empty only the body message appears.
        String text = getTrimmedString(etCondolencesBody);
        if (TextUtils.isEmpty(text)) {
            showMessage(R.string.fill_condolences_body);
            return;
        }
        String author = getTrimmedString(etCondolencesAuthor);
        if (TextUtils.isEmpty(author)) {
            showMessage(R.string.fill_condolences_author);
            return;
        }
        // The author goes in as the second argument; plain comments pass null there.
        super.sendComment(text, author);
    }

    @Override
    protected void commentAddSuccess() {
        // Both fields are cleared only after confirmed success, so a failed send keeps what was
        // typed.
        super.commentAddSuccess();
        showMessage(R.string.condolence_add_success);
        etCondolencesBody.setText("");
        etCondolencesAuthor.setText("");
    }

    private void goToSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        startActivity(intent);
    }
}
