/*
 * Shows one news item, read from the local database by the id in the launching intent, inside the
 * ActivitySocialDetails parent. As with the other detail screens, a missing item triggers one
 * category download and then an offline dialog. The screen fills the gallery, the author photo,
 * the category name, the texts and the editorial contacts. The author photo goes into one of two
 * circle views, chosen by whether the item has gallery images. The content receiver is active only
 * between resume and pause.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityNewsDetails extends ActivitySocialDetails {

    public static final String EXTRA_NEWS_ID = "news_id";

    private News mNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_news);
        initToolbar();
        setTranslucentStatusBar(getWindow());
    }

    @Override
    protected long getObjectId() {
        // An absent extra reads as 0.
        return getIntent().getLongExtra(EXTRA_NEWS_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mNews = mDb.getNewsWithId(getObjectId());
        if (mNews == null) {
            // Only the first miss requests a download; contentRequestsCount rises with each
            // request, so a later miss shows the offline dialog.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        initializeGallery(mNews.imgs);

        initializeAuthorPhoto(mNews);

        ((TextView) findViewById(R.id.activity_details_news_TV_category)).setText(mDb.getCategoryName(mNews.categoryId));

        TextView authorEdit = findViewById(R.id.activity_details_news_TV_author);
        StringBuilder editorialText = new StringBuilder();
        // Author and editorial are joined with ", " only when both are present; with an empty
        // author the editorial appears alone.
        editorialText.append(mNews.author);
        if (!TextUtils.isEmpty(mNews.editorial)) {
            if(editorialText.length() > 0) {editorialText.append(", ");}
            editorialText.append(mNews.editorial);
        }
        authorEdit.setText(editorialText.toString());

        ((TextView) findViewById(R.id.activity_details_news_TV_publ_date)).setText(DateHelper.tsToDateTime(mNews.publTs));
        ((TextView) findViewById(R.id.activity_details_news_TV_title)).setText(mNews.title);

        // Headline
        TextView headlineTV = findViewById(R.id.activity_details_news_TV_headline);
        headlineTV.setText(Html.fromHtml(mNews.abstr, null, new HtmlTagsHandler()));
        headlineTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Description
        TextView descTV = findViewById(R.id.activity_details_news_TV_descr);
        descTV.setText(Html.fromHtml(mNews.descr, null, new HtmlTagsHandler()));
        descTV.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Email
        initMailTextView(R.id.activity_details_news_TV_email, mNews.email);

        // Phone
        initPhoneTextView(R.id.activity_details_news_TV_phone, mNews.phone);

        // The editorial contact section is hidden only when both email and phone are empty.
        if (TextUtils.isEmpty(mNews.email) && TextUtils.isEmpty(mNews.phone)) {
            View editorialLayout = findViewById(R.id.activity_details_news_LL_editorial);
            editorialLayout.setVisibility(View.GONE);
        }

        initializeSocialContent(mNews);
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mNews;
    }

    /**
     * Picks which circle view shows the author photo. With gallery images, the raised view and the
     * separator line are shown and the static view is hidden; without images, the reverse.
     * Example: an item with no images and no author photo URL ends with the static view hidden by
     * the second branch and the line visible.
     */
    private void initializeAuthorPhoto(News news) {
        CircleImageView authorPhotoStatic = findViewById(R.id.activity_details_news_CIV_author_photo_static);
        CircleImageView authorPhotoUp = findViewById(R.id.activity_details_news_CIV_author_photo);
        View line = findViewById(R.id.activity_details_news_IMG_line);

        if (news.imgs != null && news.imgs.length > 0) {
            authorPhotoUp.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            authorPhotoStatic.setVisibility(View.GONE);
        } else {
            authorPhotoUp.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            authorPhotoStatic.setVisibility(View.VISIBLE);
        }

        // The choice is read back from visibility, so it follows the image check made just above.
        CircleImageView authorPhoto = null;
        if (authorPhotoUp.getVisibility() == View.VISIBLE) {
            authorPhoto = authorPhotoUp;
        } else {
            authorPhoto = authorPhotoStatic;
        }

        if (!TextUtils.isEmpty(news.authorPhoto)) {
            ImageLoader imageLoader = ImageLoaderHelper.getImageLoaderInstance(getApplicationContext());
            imageLoader.displayImage(news.authorPhoto, authorPhoto);
        } else {
            // With no author photo URL the chosen view is hidden, but the line is shown in either
            // layout.
            authorPhoto.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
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
    protected String getObjectType() {
        // Type label returned to the parent for this content kind.
        return "NEWS";
    }
}
