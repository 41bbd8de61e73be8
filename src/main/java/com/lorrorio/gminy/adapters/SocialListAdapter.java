/*
 * Shared base for cursor adapters whose rows carry a favourites heart plus like, dislike and
 * comment counts. Subclasses extend SocialIndexes and SocialViewHolder, fill them through
 * createSocialIndexes and createSocialView, and then call bindSocialView with the row id and a
 * content type string. Each tap on these controls is forwarded, with that id and type, to the
 * SocialListInteraction given at construction; the adapter itself keeps no favourite or like
 * state. The constructor also prepares the image loader and corner radius that subclasses pass to
 * their image bindings.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.ImageLoaderHelper;

/*
 * Abstract social elements list adapter
 */
public abstract class SocialListAdapter extends ResourceCursorAdapter {
    ImageLoader mImageLoader;
    Activity mActivity;
    int mLayout;

    /**
     * Pixel size of the dp12 dimension, converted for the screen density; subclasses use it as the
     * rounding radius for thumbnails.
     */
    int mCornerRadiusPx;

    SocialListInteraction mListInteraction;

    /**
     * Positions of the likes, dislikes and comments columns. Subclasses add their own fields and
     * pass the same object in.
     */
    public static class SocialIndexes{
        int mColumnIndexLikes;
        int mColumnIndexDislikes;
        int mColumnIndexComments;
    }

    static class SocialViewHolder{
        ImageView imgFavourites;
        TextView tvLikesCount;
        TextView tvDislikesCount;
        TextView tvCommentsCount;
    }


    /**
     * Must run on the same indexes object the subclass keeps, before bindSocialView reads from it.
     * A missing column gives -1.
     */
    protected static void createSocialIndexes(Cursor cursor, SocialIndexes indexes){
        indexes.mColumnIndexLikes = cursor.getColumnIndex("likes");
        indexes.mColumnIndexDislikes = cursor.getColumnIndex("dislikes");
        indexes.mColumnIndexComments = cursor.getColumnIndex("comments");
    }

    SocialListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction interaction){
        super(activity, layout, c, autoRequery);

        mActivity = activity;
        // The loader is obtained with the application context rather than the activity.
        mImageLoader = ImageLoaderHelper.getImageLoaderInstance(mActivity.getApplicationContext());
        mListInteraction = interaction;
        mLayout = layout;
        mCornerRadiusPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    static void createSocialView(SocialViewHolder holder, View root){
        holder.imgFavourites = root.findViewById(R.id.social_IMG_favourite);
        holder.tvLikesCount = root.findViewById(R.id.social_TV_likes_count);
        holder.tvDislikesCount = root.findViewById(R.id.social_TV_dislikes_count);
        holder.tvCommentsCount = root.findViewById(R.id.social_TV_comments_count);
    }

    /**
     * Runs on every bind. The heart icon follows the interaction's current answer for this id and
     * type, and each count is shown as its integer value. New listeners are created on each bind,
     * so a recycled view always reports the id and type of the row it now shows.
     */
    static void bindSocialView(SocialViewHolder holder, Cursor cursor, String type, long id, SocialListInteraction listInteraction, SocialIndexes indexes){

        if (listInteraction.isInFavourites(id,type)) {
            holder.imgFavourites.setImageResource(R.drawable.love_full);
        } else {
            holder.imgFavourites.setImageResource(R.drawable.love);
        }
        holder.imgFavourites.setOnClickListener(new FavouritesClickListener(id,type,listInteraction));

        final int likes = cursor.getInt(indexes.mColumnIndexLikes);
        holder.tvLikesCount.setText(String.valueOf(likes));
        holder.tvLikesCount.setOnClickListener(new LikeClickListener(id,type,listInteraction));

        final int dislikes = cursor.getInt(indexes.mColumnIndexDislikes);
        holder.tvDislikesCount.setText(String.valueOf(dislikes));
        holder.tvDislikesCount.setOnClickListener(new DislikeClickListener(id,type,listInteraction));

        final int comments = cursor.getInt(indexes.mColumnIndexComments);
        holder.tvCommentsCount.setText(String.valueOf(comments));
        holder.tvCommentsCount.setOnClickListener(new CommentClickListener(id,type,listInteraction));

    }

    /**
     * Supplied by the host. The adapter calls isInFavourites during binding and calls the other
     * three methods only from taps.
     */
    public interface SocialListInteraction{
        boolean isInFavourites(long id, String type);
        void addToFavourites(long id, String type);
        void likeDislikeContent(long id, String type, boolean like);
        void openComments(long id, String type);
    }
    /**
     * Each listener captures the id and type at bind time instead of reading the cursor on click,
     * because by then the cursor has moved to another row.
     */
    private static class FavouritesClickListener implements View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private FavouritesClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(final View v) {
            listInteraction.addToFavourites(id,type);
        }
    }
    private static class LikeClickListener implements View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private LikeClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(final View v) {
            // true marks a like; DislikeClickListener sends false through the same method.
            listInteraction.likeDislikeContent(id,type,true);
        }
    }
    private static class DislikeClickListener implements View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private DislikeClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(final View v) {
            listInteraction.likeDislikeContent(id,type,false);
        }
    }
    private static class CommentClickListener implements View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private CommentClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(final View v) {
            listInteraction.openComments(id,type);
        }
    }
}
