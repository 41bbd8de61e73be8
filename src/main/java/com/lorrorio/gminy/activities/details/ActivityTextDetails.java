/*
 * Text detail screen: loads the text with the intent's id from the local database, downloads its
 * category once when it is missing, then shows its title, HTML body and social bar.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Text detail screen. The object id comes from EXTRA_TEXT_ID, with 0 when it is absent.
 */
public class ActivityTextDetails extends ActivitySocialDetails {

    public static final String EXTRA_TEXT_ID = "text_id";

    private Text mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_text);
        initToolbar();
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_TEXT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // Read again on each call, so after a download or a like the latest stored version is
        // used.
        mText = mDb.getTextWithId(getObjectId());
        if (mText == null) {
            // Only one download is attempted, as on the other details screens.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        ((TextView) findViewById(R.id.activity_details_text_TV_title)).setText(mText.title);

        TextView textTV = findViewById(R.id.activity_details_text_TV_text);
        textTV.setText(Html.fromHtml(mText.text, null, new HtmlTagsHandler()));
        textTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        initializeSocialContent(mText);
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mText;
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, which calls initializeContent, so the receiver is
        // already in place if that call starts a download.
        registerContentReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The base onPause has already unregistered, and the flag makes this call do nothing.
        unregisterContentReceiver();
    }

    @Override
    protected String getObjectType() {
        // Together with getObjectId, this identifies the text in favourite, like and comment
        // requests.
        return "TEXT";
    }
}
