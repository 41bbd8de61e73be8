/*
 * Shows one company, found in the local database by the "id" extra: logo, abstract, HTML
 * description, contact details, social media and buttons to its offers, coupons and files.
 * mCompanyId is read once in onCreate and then used by getObjectId, the three list buttons and the
 * database checks. initializeContent builds the screen, or, when the company is missing, requests
 * a download or shows an error dialog. The content receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityCompanyDetails extends ActivitySocialMediaDetails {

	public static final String EXTRA_ID = "id";

	private Company mCompany;
	private long mCompanyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_company);
		initToolbar();

		// Stays 0 when the extra is missing.
		mCompanyId = getIntent().getLongExtra(EXTRA_ID, 0);
	}

	public void onOfferClicked(View view) {
		Intent intent = new Intent(this, ActivityCompanyOffersList.class);
		// Each list screen gets the company under "company_id".
		intent.putExtra("company_id", mCompanyId);
		startActivity(intent);
	}

	public void onCouponsClicked(View view) {
		Intent intent = new Intent(this, ActivityCouponsList.class);
		intent.putExtra("company_id", mCompanyId);
		startActivity(intent);
	}

	public void onFilesClicked(View view) {
		Intent intent = new Intent(this, ActivityCompanyFilesList.class);
		intent.putExtra("company_id", mCompanyId);
		startActivity(intent);
	}

	@Override
	protected long getObjectId() {
		return mCompanyId;
	}

	@Override
	protected void initializeContent() {

		mCompany = mDb.getCompanyWithId(mCompanyId);
		if (mCompany == null) {
			// Downloads when contentRequestsCount is zero or below; otherwise shows the
			// download-error dialog instead of asking again.
			if (contentRequestsCount <= 0) {
				downloadCategoryContent();
			} else {
				offlineMessageDialog(R.string.download_data_error);
			}
		} else {
			final ImageView imgLogo = findViewById(R.id.activity_details_company_IMG_logo);
			// With a logo, the image is loaded, can be tapped to open a zoomable full-screen view,
			// and the status bar is made translucent. Without one, the toolbar gets a solid
			// primary colour instead.
			if (mCompany.logo != null && mCompany.logo.length() > 0) {
				Picasso.get().load(mCompany.logo).into(imgLogo);
				imgLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCompanyDetails.this,
								android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						LayoutInflater inflate = getLayoutInflater();
						View dialogLayout = inflate.inflate(R.layout.dialog_custom_layout, null);
						PhotoView photoView = dialogLayout.findViewById(R.id.photoView);
						Picasso.get().load(mCompany.logo).placeholder(R.drawable.progress_animation).into(photoView);

						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						Point size = new Point();
						display.getRealSize(size); // this works from API >= 17
						// The shorter side becomes the width and the longer side the height, so
						// the dialog is sized in portrait whatever the orientation. For example, a
						// real size of 1920x1080 gives width 1080 and height 1920.
						int screenWidth = size.x > size.y ? size.y : size.x;
						int screenHeight = size.x > size.y ? size.x : size.y;
						dialogLayout.setMinimumHeight(screenHeight);
						builder.setView(dialogLayout);

						AlertDialog dialog = builder.create();
						dialog.show();
						// Set after show(), once the dialog window has been created.
						dialog.getWindow().setLayout(screenWidth, screenHeight);
					}
				});

				setTranslucentStatusBar(getWindow());
			} else {
				final Toolbar toolbar = findViewById(R.id.toolbar);
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
			}

			((TextView) findViewById(R.id.activity_details_company_TV_name)).setText(mCompany.name);
			((TextView) findViewById(R.id.activity_details_company_TV_abstr)).setText(mCompany.abstr);
			// Unlike the plain-text abstract, the description is HTML, and the movement method
			// handles taps on its links.
			final TextView descr = findViewById(R.id.activity_details_company_TV_descr);
			descr.setText(Html.fromHtml(mCompany.descr, null, new HtmlTagsHandler()));
			descr.setMovementMethod(SafeLinkMovementMethod.getInstance());

			initAddressTextView(R.id.activity_details_company_TV_location, mCompany.addr);
			initPhoneTextView(R.id.activity_details_company_TV_phone, mCompany.phone);
			initMailTextView(R.id.activity_details_company_TV_email, mCompany.email);
			initWebTextView(R.id.activity_details_company_TV_www, mCompany.web);

			// The contact block is hidden only when address, phone, email and web are all empty.
			if (TextUtils.isEmpty(mCompany.addr) && TextUtils.isEmpty(mCompany.phone) &&
					TextUtils.isEmpty(mCompany.email) && TextUtils.isEmpty(mCompany.web)) {
				findViewById(R.id.activity_details_company_LL_contact).setVisibility(View.GONE);
			}

			initializeSocialMedia(mCompany.socialMedia);

			initializeSocialContent(mCompany);

			// Each button is hidden when its list would be empty: no offers or coupons in the
			// database for this company, or no docs at all (null or length 0).
			if (!mDb.hasCompanyOffers(mCompanyId)) {
				findViewById(R.id.activity_details_company_BT_offer).setVisibility(View.GONE);
			}

			if (!mDb.hasCompanyCoupons(mCompanyId)) {
				findViewById(R.id.activity_details_company_BT_coupons).setVisibility(View.GONE);
			}

			if (mCompany.docs == null || mCompany.docs.length == 0) {
				findViewById(R.id.activity_details_company_BT_files).setVisibility(View.GONE);
			}

		}

	}

	@Override
	protected SocialContent getGminyShareContent() {
		return mCompany;
	}

	@Override
	public void onResume() {
		// The content receiver is registered before the base class resumes and removed after it
		// pauses.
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
		return "COMPANY";
	}
}
