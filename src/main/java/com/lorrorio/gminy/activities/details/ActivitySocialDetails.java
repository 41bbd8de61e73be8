/*
 * Shared behaviour of the details screens that show one object with a social bar. On every resume
 * the subclass's initializeContent loads the object. When the object is not stored locally,
 * downloadCategoryContent asks ConnectionService for the object's module and category, and
 * mContentReceiver calls initializeContent again once the contents arrive, or shows an error on
 * failure. Subclasses then fill the screen through the helpers here: the image pager, the contact
 * lines with their buttons, the favourite, like, dislike and comment controls, and the share
 * chooser, all keyed by getObjectId and getObjectType.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractSocial;
import com.lorrorio.gminy.adapters.GalleryPagerAdapter;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Base of the details screens: loads the object in initializeContent on every resume, downloads
 * its category when it is missing, and fills the gallery, contact lines, social bar and share.
 */
public abstract class ActivitySocialDetails extends ActivityAbstractSocial {

    /**
     * True between registerContentReceiver and unregisterContentReceiver. Both methods check it,
     * so a repeated register does not register twice and a repeated unregister does not make
     * unregisterReceiver throw for an unknown receiver.
     */
    private boolean mContentReceiverRegistered;

    /**
     * Its own field, because subclasses declare their own mReceiver for other results.
     */
    private ConnectionBroadcastReceiver mContentReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            // Hides the wheel that downloadCategoryContent showed before the screen is rebuilt.
            hideProgressWheel();
            // contentRequestsCount is above zero now, so a second miss shows the error dialog.
            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String errorCode, String errorDescription) {
            // Only a failure of the category download ends in the error message here; any other
            // action goes straight to the base handling, and the base receiver's value is returned
            // in every case.
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(errorDescription);
            }
            return super.onOperationFailed(action, actionId, errorCode, errorDescription);
        }
    };

    protected abstract long getObjectId();
    protected abstract void initializeContent();
    protected abstract SocialContent getGminyShareContent();
    protected abstract String getObjectType();

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the screen is rebuilt from the stored data each time it
        // comes back.
        initializeContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Some screens register the content receiver without unregistering it.
        unregisterContentReceiver();
    }

    @Override
    protected void downloadCategoryContent() {
        showProgressWheel();
        // Counted before the request goes out; initializeContent implementations read it to tell a
        // first miss from a miss after a download. Example: count 0 and the object is missing, so
        // a download starts and the count becomes 1; the contents arrive and the object is still
        // missing, so the error dialog shows instead of another download.
        ++contentRequestsCount;

        Intent service = new Intent();
        service.setClass(getApplicationContext(), ConnectionService.class);
        service.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        // The service is given the module and the parent category, not the object id, so the whole
        // category is fetched.
        service.putExtra("module_id", getModuleId());
        service.putExtra("category_id", getParentCategoryId());
        ConnectionService.enqueueWork(getApplicationContext(), service);
    }

    protected void registerContentReceiver() {
        if (!mContentReceiverRegistered) {
            registerReceiver(mContentReceiver, mContentReceiver.getDownloadModuleOrCategoryContentIntentFilter());
            mContentReceiverRegistered = true;
        }
    }

    protected void unregisterContentReceiver() {
        if (mContentReceiverRegistered) {
            unregisterReceiver(mContentReceiver);
            mContentReceiverRegistered = false;
        }
    }

    /**
     * Shows the server's message when there is one, otherwise the offline dialog with a retry.
     */
    protected void dataDownloadError(String errorDescription) {
        hideProgressWheel();
        if (!TextUtils.isEmpty(errorDescription)) {
            showMessage(errorDescription);
        } else {
            offlineMessageDialog(R.string.download_data_error);
        }
    }

    protected void setTranslucentStatusBar(Window window) {
        // Needs the screen's own window; FLAG_TRANSLUCENT_STATUS lets the layout draw under the
        // status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The pager is hidden when there are no images; its adapter is set once.
     */
    protected void initializeGallery(Image[] images) {
        ViewPager pager = findViewById(R.id.activity_details_VP_gallery);
        if (images == null || images.length == 0) {
            pager.setVisibility(View.GONE);
        } else if (pager.getAdapter() == null) {
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), images));
        }
    }

    @Override
    protected void changeFavouritesIcon(boolean inFavourites) {
        ImageView imageView = findViewById(R.id.social_IMG_favourite);
        imageView.setImageResource(inFavourites ? R.drawable.love_full : R.drawable.love);
    }

    /**
     * The like result has already stored the new counts, so reloading shows them.
     */
    @Override
    protected void onLikesChanged() {
        initializeContent();
    }

    protected void initializeSocialContent(SocialContent content) {
        // The icon shows the favourite state stored at the time of this call; the click handlers
        // below ask getObjectId and getObjectType again when tapped, not when set.
        changeFavouritesIcon(isInFavourites(getObjectId(), getObjectType()));
        findViewById(R.id.social_IMG_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites(getObjectId(), getObjectType());
            }
        });

        TextView tv = findViewById(R.id.social_TV_likes_count);
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        tv.setText(String.valueOf(content.likes));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true comes from the likes count, false from the dislikes count below.
                likeDislikeContent(getObjectId(), getObjectType(), true);
            }
        });

        tv = findViewById(R.id.social_TV_dislikes_count);
        tv.setText(String.valueOf(content.dislikes));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeDislikeContent(getObjectId(), getObjectType(), false);
            }
        });

        tv = findViewById(R.id.social_TV_comments_count);
        tv.setText(String.valueOf(content.comments));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments(getObjectId(), getObjectType());
            }
        });

        findViewById(R.id.activity_details_BT_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content is requested from the subclass at tap time, so it matches the
                // object loaded last.
                share(getGminyShareContent());
            }
        });
    }

    /**
     * Shares the title, the description as plain text and the image address, e.g.
     * "Festyn\n\nZapraszamy…\n\nhttp://…/1.jpg".
     */
    private void share(SocialContent content) {
        StringBuilder text = new StringBuilder();
        // Each part is added only when non-empty, and the blank-line separator only when something
        // precedes it, so a missing title gives no leading blank lines.
        if (!TextUtils.isEmpty(content.getShareTitle())) {
            text.append(content.getShareTitle());
        }
        if (!TextUtils.isEmpty(content.getShareDescription())) {
            if (text.length() > 0) text.append("\n\n");
            // fromHtml removes the markup, and trim drops the line breaks that block tags leave at
            // the ends; for example "<p>Zapraszamy</p>" becomes "Zapraszamy".
            text.append(Html.fromHtml(content.getShareDescription()).toString().trim());
        }
        if (!TextUtils.isEmpty(content.getShareImage())) {
            if (text.length() > 0) text.append("\n\n");
            text.append(content.getShareImage());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the title alone, even when it is empty.
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser lets the user pick the target app each time; startIntent turns a missing
        // handler into a message.
        startIntent(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Sets the text, or hides the view when there is none. Returns whether the view is shown.
     */
    protected boolean initContactTextView(int viewId, String value) {
        TextView tv = findViewById(viewId);
        // TextUtils.isEmpty treats null and "" alike, so both hide the line and skip the click
        // setup in the callers.
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
            return false;
        }
        tv.setVisibility(View.VISIBLE);
        tv.setText(value);
        return true;
    }

    /**
     * The mail button writes to the same address as the line.
     */
    protected void initMailTextView(int viewId, String email) {
        // Hidden first so the button stays gone when the address is empty; openOnClick shows it
        // again only when there is one.
        hideMailButton();
        if (initContactTextView(viewId, email)) {
            // The same intent object serves both the line and the button.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            openOnClick(findViewById(viewId), intent);
            openOnClick(findViewById(R.id.activity_details_BT_mail), intent);
        }
    }

    /**
     * The phone button dials the same number as the line.
     */
    protected void initPhoneTextView(int viewId, String phone) {
        hidePhoneButton();
        if (initContactTextView(viewId, phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            openOnClick(findViewById(viewId), intent);
            openOnClick(findViewById(R.id.activity_details_BT_phone), intent);
        }
    }

    protected void initAddressTextView(int viewId, String address) {
        if (initContactTextView(viewId, address)) {
            // Uri.encode escapes the address for the query, e.g. "Rynek 1" becomes
            // "geo:0,0?q=Rynek%201"; the 0,0 position with a query asks a maps app to search by
            // the text.
            openOnClick(findViewById(viewId), new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
        }
    }

    protected void initWebTextView(int viewId, String url) {
        if (initContactTextView(viewId, url)) {
            // The url is parsed as stored, with no scheme added.
            openOnClick(findViewById(viewId), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    protected void hidePhoneButton() {
        findViewById(R.id.activity_details_BT_phone).setVisibility(View.GONE);
    }

    protected void hideMailButton() {
        findViewById(R.id.activity_details_BT_mail).setVisibility(View.GONE);
    }

    private void openOnClick(View view, final Intent intent) {
        // Every view passed here is made visible, which is how the mail and phone buttons reappear
        // after hideMailButton or hidePhoneButton.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent was captured once, when the listener was set.
                startIntent(intent);
            }
        });
    }

    /**
     * Without an app for the intent, startActivity throws; a message is shown instead.
     */
    protected void startIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }
}
