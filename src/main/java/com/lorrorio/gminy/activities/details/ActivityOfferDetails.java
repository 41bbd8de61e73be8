/*
 * Shows one offer read from the local database by the id extra, and records a view of it by
 * enqueuing a view_offer request to ConnectionService. If the offer is not stored yet, the screen
 * asks ConnectionService for the parent category's contents, and once the receiver reports the
 * download it rebuilds the view. A second miss or a failed download shows an offline error dialog
 * instead. onResume registers mReceiver for both view-offer and content broadcasts and then
 * rebuilds the content, so a view is sent on each successful resume. The call-to-action button
 * opens ActivityOfferCtaForm with the offer and company ids.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityOfferDetails extends ActivityBase {

    public static final String EXTRA_OFFER_ID = "offer_id";

    private long mCompanyId;
    private long mOfferId;
    private ImageLoader mImageLoader;

    /**
     * Both ids come from intent extras and are 0 when absent; downloadCategoryContent sends them
     * to the service.
     */
    @Override
    protected long getModuleId() {
        return getIntent().getLongExtra("module_id", 0);
    }

    @Override
    protected long getParentCategoryId() {
        return getIntent().getLongExtra("parent_cat_id", 0);
    }

    /**
     * By this point contentRequestsCount is above zero, so if the offer is still missing
     * initializeContent shows the error dialog rather than downloading again.
     */
    protected void downloadDataSuccess() {
        hideProgressWheel();
        initializeContent();
    }

    /**
     * The error text passed in is not shown; a generic download error dialog is used.
     */
    protected void dataDownloadError(String errorMessage) {
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company_offer);
        initToolbar();
    }

    /**
     * The counter is raised before enqueuing. For example, on a first resume with no stored offer
     * the count goes from 0 to 1 and a download starts; if the offer is still absent after it
     * completes, count 1 leads to offlineMessageDialog.
     */
    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        contentRequestsCount++;

        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.get_category_contents_action");
        i.putExtra("module_id", getModuleId());
        i.putExtra("category_id", getParentCategoryId());
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }

    private void initializeContent() {
        // The image loader comes from the shared helper and is used only for the company logo.
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());

        mOfferId = getIntent().getLongExtra(EXTRA_OFFER_ID, 0);
        if (mOfferId == 0) {
            Log.e("gminylog", "ActivityOfferDetails param missing");
            finish();
            return;
        }

        // Null means the offer is not in the local database yet.
        final Offer offer = mDb.getOffer(mOfferId);

        if (offer == null) {
            Toast.makeText(this, R.string.data_missing, Toast.LENGTH_SHORT).show();

            if (contentRequestsCount <= 0)
                downloadCategoryContent();
            else
                offlineMessageDialog(R.string.download_data_error);

            return;
        }

        // Stored for onInterestedClicked, which forwards it to the lead form.
        mCompanyId = offer.companyId;

        // Sent each time the content is built successfully, which includes every resume and the
        // rebuild after a download.
        sendViewOffer();

        // Without a logo URL the logo view keeps its layout image.
        if (offer.companyLogo != null && offer.companyLogo.length() > 0) {
            ImageView companyLogo = findViewById(R.id.activity_details_offer_CIV_company_logo);
            mImageLoader.displayImage(offer.companyLogo, companyLogo);
        }

        ImageView offerPhoto = findViewById(R.id.activity_details_offer_IMG);
        // Tapping the photo opens it full screen in a zoomable PhotoView loaded again from the
        // same URL.
        if (offer.photo != null && offer.photo.length() > 0) {
            Picasso.get()
                    .load(offer.photo)
                    .into(offerPhoto);

            offerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityOfferDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    LayoutInflater inflater = ActivityOfferDetails.this.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);

                    PhotoView photoView = dialogView.findViewById(R.id.photoView);
                    Picasso.get()
                            .load(offer.photo)
                            .into(photoView);

                    // getRealSize reports the full display including system bars. For example,
                    // 2340x1080 in landscape gives width 1080 and height 2340, the same as in
                    // portrait.
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    // The longer screen side is used as the dialog height
                    int width;
                    int height;
                    if(size.y>size.x){
                        height = size.y;
                        width = size.x;
                    }
                    else{
                        height=size.x;
                        width=size.y;
                    }
                    dialogView.setMinimumHeight(height);

                    dialogBuilder.setView(dialogView);

                      final AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                    // The size is set after show() so that the window of the shown dialog takes
                    // the explicit width and height.
                    alertDialog.getWindow().setLayout(width,height);

                }
            });
        }

        // Title, abstract and description are each hidden when null or empty, so no blank rows
        // remain.
        TextView title = findViewById(R.id.activity_details_offer_TV_title);
        if (offer.title != null && offer.title.length() > 0)
            title.setText(offer.title);
        else
            title.setVisibility(View.GONE);

        TextView abstr = findViewById(R.id.activity_details_offer_TV_abstr);
        if (offer.abstr != null && offer.abstr.length() > 0)
            abstr.setText(offer.abstr);
        else
            abstr.setVisibility(View.GONE);

        final TextView descr = findViewById(R.id.activity_details_offer_TV_descr);
        if (offer.descr != null && offer.descr.length() > 0) {
            // The description is HTML, with HtmlTagsHandler for extra tags, and links become
            // tappable through SafeLinkMovementMethod.
            descr.setText(Html.fromHtml(offer.descr, null, new HtmlTagsHandler()));
            descr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        } else
            descr.setVisibility(View.GONE);

        TextView tvWWW = findViewById(R.id.activity_details_offer_TV_www);
        // The null check lets layouts without this view work. A URL of "0", also with surrounding
        // spaces, counts as no URL and hides the view.
        if (tvWWW != null) {
            if (!TextUtils.isEmpty(offer.url) && !offer.url.trim().equals("0")) {
                tvWWW.setText(offer.url);
                tvWWW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no installed app can open the URI, startActivity throws
                        // ActivityNotFoundException and a message is shown instead.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(offer.url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            showMessage(R.string.no_app_to_handle_intent);
                        }
                    }
                });
            } else {
                tvWWW.setVisibility(View.GONE);
            }
        }

        Button btCTA = findViewById(R.id.activity_details_offer_BT_interested);
        // A non-empty cta label replaces the button's default text, and leadGenerate false hides
        // the button whatever its label.
        if (offer.cta != null && !offer.cta.isEmpty())
            btCTA.setText(offer.cta);

        if (!offer.leadGenerate)
            btCTA.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Receivers are registered before initializeContent, which may enqueue requests whose
        // result broadcasts this receiver must catch.
        registerReceiver(mReceiver, mReceiver.getSendViewOfferIntentFilter());

        registerContentReceiver();
        initializeContent();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Passes the ids saved by initializeContent to the lead form.
     */
    public void onInterestedClicked(View v) {
        Intent i = new Intent(this, ActivityOfferCtaForm.class);
        i.putExtra(ActivityOfferCtaForm.EXTRA_OFFER_ID, mOfferId);
        i.putExtra(ActivityOfferCtaForm.EXTRA_COMPANY_ID, mCompanyId);
        startActivity(i);
    }

    /**
     * Result callbacks for this request are empty handlers, so success or failure changes nothing
     * on screen.
     */
    private void sendViewOffer() {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_offer_action");
        i.putExtra("offer_id", mOfferId);
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }

    protected void registerContentReceiver() {
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    protected void unregisterContentReceiver() {
        unregisterReceiver(mReceiver);
    }

    private void viewOfferSent() {
    }

    private void viewOfferSendingError(String message) {
    }

    /**
     * The failure callback dispatches on the result action string: view-offer failures go to the
     * empty handler, and category download failures go to dataDownloadError.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onViewOfferSent(long actionId) {
            super.onViewOfferSent(actionId);
            viewOfferSent();
        }

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            downloadDataSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String message) {
            if (action.equals("com.lorrorio.gminy.view_offer_result"))
                viewOfferSendingError(message);
            else if (action.equals("com.lorrorio.gminy.get_category_contents_result"))
                dataDownloadError(message);

            return super.onOperationFailed(action, actionId, resultCode, message);
        }
    };
}
