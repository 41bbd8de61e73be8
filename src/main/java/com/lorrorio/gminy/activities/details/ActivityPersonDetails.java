/*
 * Shows one person's profile read from the local database, reusing ActivitySocialMediaDetails for
 * social links, documents, sharing content and the content receiver. The id comes from the
 * person_id extra through getObjectId. The overridden initializeContent fills the photo, name,
 * function, quote, HTML description and contact rows, or asks for category content once and shows
 * an offline error on a further miss. The collapsing toolbar is first sized to take half of the
 * profile photo, and it switches to wrap content when the person has no photo.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityPersonDetails extends ActivitySocialMediaDetails {

    public static final String EXTRA_PERSON_ID = "person_id";

    private Person mPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_person);
        initToolbar();
        prepareCollapsingToolbar(true);
    }

    /**
     * The content receiver is registered before super.onResume and unregistered after
     * super.onPause.
     */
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
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_PERSON_ID, 0);
    }

    /**
     * With collapse true, the height is the theme's action bar size plus half the photo size. For
     * example, a 168 px bar and a 240 px photo give 288 px.
     */
    private void prepareCollapsingToolbar(final boolean collapse) {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        if (collapsingToolbarLayout != null) {
            ViewGroup.LayoutParams layoutParams = collapsingToolbarLayout.getLayoutParams();
            if (collapse) {
                // The TypedArray is recycled right after reading, and a theme without the
                // attribute yields the default of 0.
                TypedArray ta = getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
                int collapsingToolbarHeight = (int) ta.getDimension(0, 0);
                ta.recycle();
                layoutParams.height = collapsingToolbarHeight  + getResources().getDimensionPixelSize(R.dimen.person_profile_photo_size) / 2;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            collapsingToolbarLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initializeContent() {
        // Null means the person is not stored yet; the same one-retry rule as the offer screen
        // applies through contentRequestsCount.
        mPerson = mDb.getPersonWithId(getObjectId());
        if (mPerson == null) {
            if (contentRequestsCount <= 0)
                downloadCategoryContent();
            else
                offlineMessageDialog(R.string.download_data_error);
            return;
        }

        CircleImageView civPhoto = findViewById(R.id.activity_details_person_CIV_photo);
        if (!TextUtils.isEmpty(mPerson.img)) {
            Picasso.get()
                    .load(mPerson.img)
                    .into(civPhoto);

            civPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityPersonDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    LayoutInflater inflater = ActivityPersonDetails.this.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);


                    PhotoView photoView = dialogView.findViewById(R.id.photoView);


                    // The animated placeholder shows until the full image has loaded into the
                    // zoomable view.
                    Picasso.get()
                            .load(mPerson.img)
                            .placeholder(R.drawable.progress_animation)
                            .into(photoView);

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    // The longer screen side is used as the dialog height
                    int width;
                    int height;
                    if (size.y > size.x) {
                        height = size.y;
                        width = size.x;
                    } else {
                        height = size.x;
                        width = size.y;
                    }
                    dialogView.setMinimumHeight(height);

                    dialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getWindow().setLayout(width, height);

                }
            });
        } else {
            // Without a photo the toolbar no longer reserves space for it.
            prepareCollapsingToolbar(false);
            civPhoto.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.activity_details_person_TV_function)).setText(mPerson.function);

        // A space is added only when both parts exist: "A" and "B" give "A B", and a null name
        // with surname "B" gives "B".
        StringBuilder name = new StringBuilder();
        if (mPerson.name != null)
            name.append(mPerson.name);
        if (mPerson.surname != null) {
            if (name.length() > 0)
                name.append(" ");
            name.append(mPerson.surname);
        }
        ((TextView) findViewById(R.id.activity_details_person_TV_name)).setText(name.toString());
        ((TextView) findViewById(R.id.activity_details_person_TV_quote)).setText(mPerson.quote);

        TextView descr = findViewById(R.id.activity_details_person_TV_descr);
        descr.setText(Html.fromHtml(mPerson.descr, null, new HtmlTagsHandler()));
        descr.setMovementMethod(SafeLinkMovementMethod.getInstance());

        initMailTextView(R.id.activity_details_person_TV_email, mPerson.email);
        initPhoneTextView(R.id.activity_details_person_TV_phone, mPerson.phone);

        // The contact block is hidden only when both email and phone are empty; otherwise the init
        // helpers handle each row.
        if (TextUtils.isEmpty(mPerson.email) && TextUtils.isEmpty(mPerson.phone))
            findViewById(R.id.activity_details_person_LL_contact).setVisibility(View.GONE);


        initializeSocialMedia(mPerson.socialMedia);
        initializeDocuments(mPerson.docs);

        // The Person itself is passed as the social content, as getGminyShareContent also does.
        initializeSocialContent(mPerson);
    }



    @Override
    protected SocialContent getGminyShareContent() {
        return mPerson;
    }

    @Override
    protected String getObjectType() {
        // Fixed type tag used by the base class for this kind of object.
        return "PERSON";
    }
}
