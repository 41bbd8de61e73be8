/*
 * Shows an offer's HTML text chosen by the type extra: TYPE_TERMS sets the terms title and loads
 * getOfferRules, TYPE_PRIV_POL sets the privacy policy title and loads getOfferTerms, and any
 * other value calls finish(). Text that is null or empty leaves the view as laid out.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferTerms extends ActivityBase {

    public static final String EXTRA_OFFER_ID = "offer_id";
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_PRIV_POL = 2;
    public static final int TYPE_TERMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();

        long offerId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
        // A missing type reads as 0, which matches neither constant and so reaches the finish()
        // branch.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);

        TextView tvTitle = findViewById(R.id.toolbar_TV_title);
        TextView tvText = findViewById(R.id.activity_details_text_TV_text);
        String terms = null;

        if (type == TYPE_TERMS) {
            tvTitle.setText(R.string.terms);
            terms = mDb.getOfferRules(offerId);
        } else if (type == TYPE_PRIV_POL) {
            tvTitle.setText(R.string.privacy_policy);
            terms = mDb.getOfferTerms(offerId);
        } else {
            finish();
        }

        if (terms != null && terms.length() > 0) {
            // HtmlTagsHandler handles extra tags, and SafeLinkMovementMethod makes links in the
            // text tappable.
            tvText.setText(Html.fromHtml(terms, null, new HtmlTagsHandler()));
            tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }
}
