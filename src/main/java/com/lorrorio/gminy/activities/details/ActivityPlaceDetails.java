/*
 * Shows one place record from the local database. The id comes from the intent, and
 * initializeContent uses it to fill the gallery, text views, contact rows, social links, documents
 * and share content. If the record is missing, the first attempt downloads the category content,
 * and once a request has already been counted it shows a download error dialog instead. The
 * content receiver is registered in onResume and unregistered in onPause, so it is active only
 * while the screen is resumed.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityPlaceDetails extends ActivitySocialMediaDetails {

    public final static String EXTRA_PLACE_ID = "place_id";
    private Place mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_place);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        // Falls back to 0 when the intent has no place id, and 0 is then looked up like any other
        // id.
        return getIntent().getLongExtra(EXTRA_PLACE_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mPlace = mDb.getPlaceWithId(getObjectId());
        if(mPlace != null) {
            initializeGallery(mPlace.imgs);

            TextView tv;
            tv = findViewById(R.id.activity_details_place_TV_name);
            tv.setText(mPlace.name);

            tv = findViewById(R.id.activity_details_place_TV_abstr);
            tv.setText(mPlace.abstr);

            tv = findViewById(R.id.activity_details_place_TV_descr);
            // The description is stored as HTML. The null image getter means embedded images are
            // not fetched, and unknown tags go to HtmlTagsHandler. The movement method makes links
            // in the text clickable.
            tv.setText(Html.fromHtml(mPlace.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initAddressTextView(R.id.activity_details_place_TV_location, mPlace.addr);
            initPhoneTextView(R.id.activity_details_place_TV_phone, mPlace.phone);
            initMailTextView(R.id.activity_details_place_TV_email, mPlace.email);
            initWebTextView(R.id.activity_details_place_TV_www, mPlace.web);

            // The whole contact block is hidden only when all four contact fields are null or
            // empty; any one present keeps it visible.
            if(TextUtils.isEmpty(mPlace.addr) && TextUtils.isEmpty(mPlace.phone) && TextUtils.isEmpty(mPlace.email)
                    && TextUtils.isEmpty(mPlace.web)){
                findViewById(R.id.activity_details_place_LL_contact).setVisibility(View.GONE);
            }

            initializeSocialMedia(mPlace.socialMedia);
            initializeDocuments(mPlace.docs);
            initializeSocialContent(mPlace);
        } else {
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
        }
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Sharing uses the same record shown on screen, which is null if the lookup failed.
        return mPlace;
    }

    @Override
    public void onResume() {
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
        return "PLACE";
    }
}
