/*
 * Shows one coupon, read from the local database by the id in the launching intent, and lets a
 * signed-in user redeem it with a PIN. On each resume the activity registers its receiver for both
 * coupon-send and content-download results, then builds the screen. If the coupon is not stored
 * yet, downloadCategoryContent asks ConnectionService for the category contents, and a successful
 * result rebuilds the screen. Redeeming runs from onRealizeClicked through the PIN dialog to
 * sendPin, and the reply comes back through the same receiver. On success the receiver deletes the
 * local coupon and closes the screen with a result; on failure it shows a message.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.user.ActivitySignIn;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityCouponDetails extends ActivityBase {

    /**
     * Intent extra key for the coupon id; an absent extra reads as 0, and initializeContent then
     * finishes the activity.
     */
    public static final String EXTRA_COUPON_ID = "coupon_id";

    private ImageLoader mImageLoader;
    private long mCouponId;
    /**
     * Stays null until the database lookup in initializeContent succeeds; onTermsClicked relies on
     * that null check.
     */
    private Coupon mCoupon;
    /**
     * Bound in onCreate; onRealizeClicked refuses to ask for a PIN until this box is checked.
     */
    private CheckBox mCBRulesAcceptance;

    /**
     * One receiver instance serves both flows: onResume registers it under the send-coupon filter
     * and the content-download filter, and onPause removes both registrations.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onCouponSent(long actionId) {
            super.onCouponSent(actionId);
            couponSent();
        }

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            downloadDataSuccess();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String errorCode, String errorDescription) {
            // The action string tells which request failed; failures of any other action only
            // reach the superclass, whose return value is passed back unchanged.
            if (action.equals("com.lorrorio.gminy.send_coupon_result")) {
                couponSendingError(errorDescription);
            } else if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorDescription);
            }
            return super.onOperationFailed(action, actionId, errorCode, errorDescription);
        }
    };

    protected void downloadDataSuccess() {
        hideProgressWheel();
        initializeContent();
    }

    /**
     * The server's description is not shown here; every download failure gets the same generic
     * offline dialog.
     */
    protected void dataDownloadError(String errorDescription) {
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company_coupon);
        initToolbar();
        mCBRulesAcceptance = findViewById(R.id.activity_details_coupon_CB_terms_accept);
    }

    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        // The counter is raised before the request is queued, so if the coupon is still missing
        // after the download, initializeContent shows the offline dialog instead of requesting
        // again.
        ++contentRequestsCount;

        Intent service = new Intent();
        service.setClass(getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.get_category_contents_action");
        service.putExtra("module_id", getModuleId());
        service.putExtra("category_id", getParentCategoryId());
        ConnectionService.enqueueWork(getApplicationContext(), service);
    }

    /**
     * Initializes the content of the Activity.
     */
    private void initializeContent() {
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());
        // Zero is treated as "no id", because it is the default when the extra is absent.
        mCouponId = getIntent().getLongExtra(EXTRA_COUPON_ID, 0);
        if (mCouponId == 0) {
            Log.e("gminylog", "ActivityCouponDetails param missing");
            finish();
            return;
        }

        mCoupon = mDb.getCoupon(mCouponId);
        if (mCoupon == null) {
            // Example: on the first resume with no stored coupon the count is 0, so a download
            // starts and the count becomes 1. When the download succeeds, this method runs again;
            // if the coupon is still missing, the count of 1 leads to the offline dialog.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        ImageView photo = findViewById(R.id.activity_details_coupon_IMG);
        // The image loading and the tap-to-zoom listener are set up only for a non-empty photo
        // URL; otherwise the image view keeps its layout default.
        if (mCoupon.photo != null && mCoupon.photo.length() > 0) {
            Picasso.get().load(mCoupon.photo).into(photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCouponDetails.this,
                            android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    View layout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    PhotoView photoView = layout.findViewById(R.id.photoView);
                    Picasso.get().load(mCoupon.photo).into(photoView);

                    WindowManager wm = (WindowManager) ActivityCouponDetails.this.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    int width;
                    int height;
                    // The longer screen side always becomes the height, so the zoom dialog is
                    // portrait-shaped whatever the orientation. A 1080x2340 or a 2340x1080 screen
                    // both give a width of 1080 and a height of 2340.
                    if(size.y > size.x){
                        height = size.y;
                        width = size.x;
                    }else{
                        height= size.x;
                        width = size.y;
                    }

                    layout.setMinimumHeight(height);
                    builder.setView(layout);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The size is set on the window after show(), so these dimensions are the ones
                    // the visible dialog ends up with.
                    alertDialog.getWindow().setLayout(width, height);
                }
            });
        }

        TextView title = findViewById(R.id.activity_details_coupon_TV_title);
        if (mCoupon.title != null && mCoupon.title.length() > 0) {
            title.setText(mCoupon.title);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView companyName = findViewById(R.id.activity_details_coupon_TV_company_address);
        if (mCoupon.companyName != null && mCoupon.companyName.length() > 0) {
            // The address is appended with a comma only when it is non-empty: "Cafe" with "Main St
            // 1" gives "Cafe, Main St 1", and without an address just "Cafe".
            companyName.setText(mCoupon.companyName
                + (mCoupon.companyAddr != null && mCoupon.companyAddr.length() > 0 ? ", " + mCoupon.companyAddr : ""));
        } else {
            companyName.setVisibility(View.GONE);
        }

        TextView validTill = findViewById(R.id.activity_details_coupon_TV_validity_date);
        // A zero or negative timestamp means the coupon has no expiry, so the row is hidden.
        if (mCoupon.validTill > 0) {
            String strDate = DateHelper.convertTimeStampToFullDate(mCoupon.validTill);
            validTill.setText(getString(R.string.validity_date) + " " + strDate);
        } else {
            validTill.setVisibility(View.GONE);
        }

        TextView descr = findViewById(R.id.activity_details_coupon_TV_descr);
        if (mCoupon.descr != null && mCoupon.descr.length() > 0) {
            // The description is HTML; links are handled through SafeLinkMovementMethod.
            descr.setText(Html.fromHtml(mCoupon.descr, null, new HtmlTagsHandler()));
            descr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        } else {
            descr.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Both receivers are registered before initializeContent, so a download that method starts
        // already has a listener for its result.
        registerReceiver(mReceiver, mReceiver.getSendCouponIntentFilter());
        registerContentReceiver();
        // The screen is rebuilt on every resume, so returning from sign-in or the terms screen
        // shows the current database state.
        initializeContent();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A single unregister removes both filter registrations made in onResume.
        unregisterReceiver(mReceiver);
    }

    public void onTermsClicked(View view) {
        // Nothing to show until the coupon has loaded.
        if (mCoupon != null && mCoupon.rules != null && mCoupon.rules.length() > 0) {
            goToTerms(mCoupon.rules);
        }
    }

    /**
     * The checks run in order: sign-in first, then the terms checkbox, and only then the PIN
     * prompt.
     */
    public void onRealizeClicked(View view) {
        if (isSignedIn()) {
            if (!mCBRulesAcceptance.isChecked()) {
                showMessage(R.string.terms_accept_error);
                return;
            }
            showEnterPinDialog();
        } else {
            goToSignIn();
        }
    }

    private void showEnterPinDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_coupon_pin, null);
        final EditText pinET = v.findViewById(R.id.dialog_coupon_ET_pin);
        new AlertDialog.Builder(this).setCancelable(true).setView(v).setPositiveButton(
            R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    String pin = pinET.getText().toString();
                    // An empty PIN only shows a prompt message; no request is queued.
                    if (pin == null || pin.length() <= 0) {
                        showMessage(R.string.enter_pin);
                        return;
                    }
                    sendPin(pin);
                    dialog.dismiss();

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void goToTerms(String terms) {
        Intent intent = new Intent(this, ActivityTerms.class);
        intent.putExtra("terms", terms);
        startActivity(intent);
    }

    private void goToSignIn() {
        Intent intent = new Intent(this, ActivitySignIn.class);
        startActivity(intent);
    }

    private void sendPin(String pin) {
        showProgressWheel();
        Intent service = new Intent();
        service.setClass(getApplicationContext(), ConnectionService.class);
        service.setAction("com.lorrorio.gminy.send_coupon_action");
        // mCouponId was set by initializeContent, which runs before the redeem button can lead
        // here.
        service.putExtra("coupon_id", mCouponId);
        service.putExtra("pin", pin);
        ConnectionService.enqueueWork(getApplicationContext(), service);
    }

    private void couponSent() {
        hideProgressWheel();
        // The local copy is removed only after the server confirms redemption, so a failed send
        // leaves the coupon available.
        mDb.deleteCoupon(mCouponId);
        messageDialogQuitResultOK(R.string.coupon_realized);
    }

    private void couponSendingError(String errorDescription) {
        hideProgressWheel();
        // A description from the server is preferred; an empty or null one falls back to the
        // generic sending error.
        if (errorDescription != null && errorDescription.length() > 0) {
            showMessage(errorDescription);
        } else {
            showMessage(R.string.error_sending_data);
        }
    }

    protected void registerContentReceiver() {
        IntentFilter intentFilter = mReceiver.getDownloadModuleOrCategoryContentIntentFilter();
        registerReceiver(mReceiver, intentFilter);
    }

    protected void unregisterContentReceiver() {
        unregisterReceiver(mReceiver);
    }
}
