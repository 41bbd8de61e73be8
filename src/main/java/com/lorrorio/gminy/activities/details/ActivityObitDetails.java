/*
 * Shows one obituary, read from the local database by the id in the launching intent, inside the
 * ActivitySocialDetails parent. It displays the photo, the full name, the date and age, and the
 * description. It also opens the condolences list for this object. Unlike the other detail
 * screens, a missing record starts no download and the layout keeps its defaults.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCondolencesList;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityObitDetails extends ActivitySocialDetails {

    public static final String EXTRA_OBIT_ID = "obit_id";
    /**
     * Kept as a field because the condolences button reads the displayed name from it.
     */
    TextView mTextViewName;
    private Obit mObit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_obit);
        initToolbar();
        setTranslucentStatusBar(getWindow());
        mTextViewName = findViewById(R.id.activity_details_obit_TV_name);
        findViewById(R.id.activity_details_obits_BT_condolences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condolences screen receives the id, the type label and the name as currently
                // displayed, which is empty until initializeContent has set it.
                Intent intent = new Intent(ActivityObitDetails.this, ActivityCondolencesList.class);
                intent.putExtra("object_id", getObjectId());
                intent.putExtra("object_type", getObjectType());
                intent.putExtra("deceased_name", mTextViewName.getText());
                startActivity(intent);
            }
        });
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_OBIT_ID, 0);
    }

    /**
     * Without a photo the app bar is shrunk to wrap its content, so no empty header space is left;
     * the null check lets this run on layouts without that view.
     */
    private void collapseToolbar(){
        View appBarLayout = findViewById(R.id.app_bar_layout);
        if (appBarLayout != null) {
            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void initializeContent() {
        mObit = mDb.getObitWithId(getObjectId());
        // A missing obituary leaves the layout untouched; no download is requested here.
        if (mObit == null) return;

        ImageView photo = findViewById(R.id.activity_details_obit_IMG_photo);
        if (!TextUtils.isEmpty(mObit.photo)) {
            ImageLoader imageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());
            imageLoader.displayImage(mObit.photo, photo);
        } else {
            collapseToolbar();
            photo.setVisibility(View.GONE);
        }

        StringBuilder nameText = new StringBuilder();
        // Null parts are skipped, and the space is added only between two present parts: "Jan" and
        // "Nowak" give "Jan Nowak", while a null name gives just "Nowak".
        if(mObit.name != null){
            nameText.append(mObit.name);
        }
        if(mObit.surname != null) {
            if(nameText.length() > 0) {
                nameText.append(" ");
            }
            nameText.append(mObit.surname);
        }
        mTextViewName.setText(nameText.toString());

        TextView dateAgeTv = findViewById(R.id.activity_details_obit_TV_date);
        // The format string gets two arguments: the date formatted from the timestamp and the age.
        dateAgeTv.setText(getString(R.string.obit_died_at_in_age, DateHelper.tsToDate(mObit.date), mObit.age));

        TextView descrTv = findViewById(R.id.activity_details_obit_TV_descr);
        descrTv.setText(Html.fromHtml(mObit.descr, null, new HtmlTagsHandler()));
        descrTv.setMovementMethod(SafeLinkMovementMethod.getInstance());
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mObit;
    }

    @Override
    protected String getObjectType() {
        // Type label returned to the parent, and also sent to the condolences screen.
        return "OBIT";
    }
}
