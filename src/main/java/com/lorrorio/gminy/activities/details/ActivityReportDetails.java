/*
 * Shows one report record: an optional photo, title, author, creation time and HTML description.
 * It adds an administrator response section that appears only when the status is not new. The id
 * comes from the intent and the record from the local database. If the record is absent, the first
 * attempt starts a category download, and once a request has been counted it shows a download
 * error. Phone and mail buttons are always hidden, and the content receiver is registered only
 * between onResume and onPause.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityReportDetails extends ActivitySocialDetails {

    public final static String EXTRA_REPORT_ID = "report_id";
    private Report mReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_report);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_REPORT_ID, 0);
    }

    /**
     * Sets the app bar height to wrap its content, so without a photo the bar shrinks instead of
     * keeping the space the image would fill. Does nothing if the layout has no view with that id.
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
        mReport = mDb.getReportWithId(getObjectId());
        if(mReport != null) {
            // display image
            ImageView iv = findViewById(R.id.activity_details_report_IMG_photo);
            // Only a non-empty photo address is loaded. Otherwise the bar is collapsed and the
            // image view is set to GONE, so neither leaves blank space.
            if(!TextUtils.isEmpty(mReport.photo)) {
                ImageLoaderHelper.getImageLoaderInstance(getApplicationContext()).displayImage(mReport.photo, iv);
            } else {
                collapseToolbar();
                iv.setVisibility(View.GONE);
            }

            TextView tv;
            tv = findViewById(R.id.activity_details_report_TV_name);
            tv.setText(mReport.name);

            tv = findViewById(R.id.activity_details_report_TV_author);
            tv.setText(mReport.author);

            tv = findViewById(R.id.activity_details_report_TV_created_at);
            // createdAt is a timestamp that DateHelper turns into a readable date and time;
            // answeredAt below is handled the same way.
            tv.setText(DateHelper.tsToDateTime(mReport.createdAt));

            tv = findViewById(R.id.activity_details_report_TV_descr);
            tv.setText(Html.fromHtml(mReport.descr, null, new HtmlTagsHandler()));
            tv.setMovementMethod(SafeLinkMovementMethod.getInstance());

            // A new report has no answer yet, so the response block is hidden and its fields stay
            // unset. Any other status fills the admin comment, answer time, admin and editorial.
            if(mReport.status == Report.STATUS_NEW) {
                findViewById(R.id.activity_details_news_RL_response).setVisibility(View.GONE);
            } else {
                tv = findViewById(R.id.activity_details_report_TV_admin_comment);
                // The admin comment is parsed as HTML like the description but gets no movement
                // method here, so its links are not made clickable by this code.
                tv.setText(Html.fromHtml(mReport.adminComment, null, new HtmlTagsHandler()));

                tv = findViewById(R.id.activity_details_report_TV_answered_at);
                tv.setText(DateHelper.tsToDateTime(mReport.answeredAt));

                tv = findViewById(R.id.activity_details_report_TV_admin);
                tv.setText(mReport.admin);

                tv = findViewById(R.id.activity_details_report_TV_editorial);
                tv.setText(mReport.editorial);
            }

            hideMailButton();
            hidePhoneButton();

            initializeSocialContent(mReport);
        } else {
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
        }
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
    protected SocialContent getGminyShareContent() {
        return mReport;
    }

    @Override
    protected String getObjectType() {
        return "REPORT";
    }
}
