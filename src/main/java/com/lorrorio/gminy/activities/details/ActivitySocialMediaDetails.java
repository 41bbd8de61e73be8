package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.utils.DocumentOpen;

/**
 * Details screens of people, places and companies, which also list social media links and
 * documents.
 */
public abstract class ActivitySocialMediaDetails extends ActivitySocialDetails {

    /**
     * One button per link, labelled with its type (e.g. "facebook"); hidden when there are none.
     */
    protected void initializeSocialMedia(SocialMedia[] socialMedia) {
        ViewGroup container = findViewById(R.id.activity_details_LL_social_media);
        // Cleared first, so a reload on resume does not add the buttons again.
        container.removeAllViews();
        if (socialMedia == null || socialMedia.length == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (final SocialMedia item : socialMedia) {
            Button button = new Button(this);
            button.setText(item.type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link that no app can open ends in a message from startIntent.
                    startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                }
            });
            container.addView(button);
        }
    }

    /**
     * One line per document name, opened through DocumentOpen; hidden when there are none.
     */
    protected void initializeDocuments(Document[] documents) {
        ViewGroup container = findViewById(R.id.activity_details_LL_documents);
        // The first child is the section's header.
        container.removeViews(1, container.getChildCount() - 1);
        if (documents == null || documents.length == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        for (final Document document : documents) {
            // The four-argument constructor applies R.style.Link as the default style and needs
            // API 21 or later.
            TextView line = new TextView(this, null, 0, R.style.Link);
            line.setText(document.name);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each line opens its own document, captured per loop pass.
                    DocumentOpen.open(ActivitySocialMediaDetails.this, document.type, document.url);
                }
            });
            container.addView(line);
        }
    }
}
