/*
 * Displays a rules text that the caller hands over as HTML in the intent, with a toolbar and no
 * server call.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Shows the HTML terms text passed in EXTRA_TERMS (budget, coupon and poll rules).
 */
public class ActivityTerms extends ActivityBase {

    public static final String EXTRA_TERMS = "terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();

        String terms = getIntent().getStringExtra(EXTRA_TERMS);
        // Without the extra, or with an empty one, the text view keeps its layout content.
        if (terms != null && terms.length() > 0) {
            TextView tvText = findViewById(R.id.activity_details_text_TV_text);
            // HtmlTagsHandler receives the tags that Html.fromHtml does not handle itself.
            tvText.setText(Html.fromHtml(terms, null, new HtmlTagsHandler()));
            tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }
}
