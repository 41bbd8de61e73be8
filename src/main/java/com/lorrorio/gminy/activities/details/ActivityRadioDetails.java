/*
 * Shows one radio station record and hands its stream to the superclass. The id from the intent
 * selects the record, its gallery and text are filled, the phone and mail buttons are hidden, and
 * setRadioStation receives the stream url and station id. If the record is not in the database,
 * the first attempt requests the category content, and once a request has been counted it shows a
 * download error. The content receiver is registered only between onResume and onPause.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityRadioDetails extends ActivitySocialDetails {

    protected static final String TAG = "gminylogRadioD";
    public static final String EXTRA_RADIO_ID = "radio_id";
    private Radio mRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_radio);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_RADIO_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mRadio = mDb.getRadioWithId(getObjectId());
        if (mRadio != null) {
            initializeGallery(mRadio.imgs);

            TextView tv;
            tv = findViewById(R.id.activity_details_radio_TV_name);
            tv.setText(mRadio.name);

            tv = findViewById(R.id.activity_details_radio_TV_abstr);
            // A null or empty abstract becomes an empty string, so Html.fromHtml is called only on
            // real text. Otherwise it is parsed as HTML with clickable links, like the description
            // below.
            tv.setText(TextUtils.isEmpty(mRadio.abstr) ? "" : Html.fromHtml(mRadio.abstr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            tv = findViewById(R.id.activity_details_radio_TV_descr);
            tv.setText(Html.fromHtml(mRadio.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initializeSocialContent(mRadio);

            // Both buttons are hidden for every radio station, whatever the record holds.
            hidePhoneButton();
            hideMailButton();

            // Runs last, after the text and share content are set, and passes the record's url and
            // station id unchanged.
            setRadioStation(mRadio.url, mRadio.stationId);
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
        return mRadio;
    }

    /**
     * Artist and title go on separate lines; if either is empty, only the other is shown, with no
     * stray newline. Example: "Band", "Song" gives "Band\nSong"; "", "Song" gives "Song".
     */
    @Override
    protected String generateSongInfo(String artist, String songTitle){
        StringBuilder songInfo = new StringBuilder();
        if(!TextUtils.isEmpty(artist)) {
            songInfo.append(artist);
            if(!TextUtils.isEmpty(songTitle)) songInfo.append("\n");
        }
        if(!TextUtils.isEmpty(songTitle)) songInfo.append(songTitle);
        return songInfo.toString();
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
        // Type tag this screen reports to the superclass; the place and report screens return
        // PLACE and REPORT.
        return "RADIO";
    }
}
