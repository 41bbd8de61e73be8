/*
 * Shows one RSS news item from the local database and lets the user open the full article in
 * another app. Unlike the other detail screens it has no download fallback: the content is filled
 * once in onCreate. If no record matches the id, the views keep their layout defaults.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityRssNewsDetails extends ActivityBase{

    public final static String EXTRA_NEWS_ID = "news_id";
    private RssNews mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_rss_news);
        initToolbar();
        // Must come after setContentView, because initializeContent looks up views in this layout.
        initializeContent();
    }

    protected void initializeContent() {
        mNews = mDb.getRssNewsWithId(getIntent().getExtras().getLong(EXTRA_NEWS_ID));

        if(mNews != null) {
            TextView tv;
            tv = findViewById(R.id.activity_details_rss_news_TV_author);
            // A null editorial or date becomes an empty string, so that view shows blank text.
            tv.setText(mNews.editorial != null ? mNews.editorial : "");

            tv = findViewById(R.id.activity_details_rss_news_TV_publ_date);
            tv.setText(mNews.publTsString != null ? mNews.publTsString : "");

            tv = findViewById(R.id.activity_details_rss_news_TV_title);
            tv.setText(mNews.title);

            tv = findViewById(R.id.activity_details_rss_news_TV_descr);
            tv.setText(Html.fromHtml(mNews.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }

    /**
     * Takes a View to match the signature Android requires for onClick handlers declared in a
     * layout. Does nothing when the item or its url is null or empty. If no installed app can open
     * the url, a message is shown instead of the activity crashing.
     */
    public void onMoreClicked(View v) {
        if (mNews != null && mNews.url != null && mNews.url.length() > 0) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mNews.url));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.no_app_to_handle_intent);
            }
        }
    }
}
