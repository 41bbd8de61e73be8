/*
 * Shows one event, read from the local database by the id in the launching intent, inside the
 * ActivitySocialDetails parent. The id, the share content and the object type label are supplied
 * to that parent through overridden methods. When the event is missing, one category download is
 * requested; if it is still missing after that, an offline dialog is shown. The content receiver
 * is registered on resume and removed on pause.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityEventDetails extends ActivitySocialDetails {

    public static final String EXTRA_EVENT_ID = "event_id";

    private Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_event);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        // An absent extra reads as 0.
        return getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mEvent = mDb.getEventWithId(getObjectId());
        if (mEvent == null) {
            // At most one download is requested: once contentRequestsCount is positive, a missing
            // event shows the offline dialog instead.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        initializeGallery(mEvent.imgs);

        TextView authorEdit = findViewById(R.id.activity_details_event_TV_author);
        StringBuilder authorEditText = new StringBuilder();
        // Author and editorial are joined with a comma only when both have text: "Anna" and "Desk"
        // give "Anna, Desk", and an empty author with "Desk" gives just "Desk".
        authorEditText.append(mEvent.author);
        if (!TextUtils.isEmpty(mEvent.editorial)) {
            if(authorEditText.length() > 0) {authorEditText.append(", ");}
            authorEditText.append(mEvent.editorial);
        }
        authorEdit.setText(authorEditText.toString());
        ((TextView) findViewById(R.id.activity_details_event_TV_publ_date)).setText(DateHelper.tsToDateTime(mEvent.publTs));
        ((TextView) findViewById(R.id.activity_details_event_TV_title)).setText(mEvent.title);
        ((TextView) findViewById(R.id.activity_details_event_TV_event_date)).setText(DateHelper.tsToDateTime(mEvent.eventTs));
        initAddressTextView(R.id.activity_details_event_TV_location, mEvent.addr);

        // Headline
        TextView headlineTV = findViewById(R.id.activity_details_event_TV_headline);
        headlineTV.setText(Html.fromHtml(mEvent.abstr, null, new HtmlTagsHandler()));
        headlineTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Description
        TextView descrTV = findViewById(R.id.activity_details_event_TV_descr);
        descrTV.setText(Html.fromHtml(mEvent.descr, null, new HtmlTagsHandler()));
        descrTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Organizer
        initContactTextView(R.id.activity_details_event_TV_organizer, mEvent.organizer);

        // Phone
        initPhoneTextView(R.id.activity_details_event_TV_phone, mEvent.phone);

        // Email
        initMailTextView(R.id.activity_details_event_TV_email, mEvent.email);

        // The organizer section is hidden only when organizer, phone and email are all empty; with
        // any one of them present, the section stays visible.
        if (TextUtils.isEmpty(mEvent.organizer) && TextUtils.isEmpty(mEvent.phone) && TextUtils.isEmpty(mEvent.email)) {
            View organizerLayout = findViewById(R.id.activity_details_event_LL_organizer);
            organizerLayout.setVisibility(View.GONE);
        }

        initializeSocialContent(mEvent);
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mEvent;
    }

    @Override
    public void onResume() {
        // Registering on each resume and unregistering in onPause means download results are
        // handled only while this screen is in the foreground.
        registerContentReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }

    @Override
    protected String getObjectType() {
        // Type label returned to the parent for this content kind.
        return "EVENT";
    }
}
