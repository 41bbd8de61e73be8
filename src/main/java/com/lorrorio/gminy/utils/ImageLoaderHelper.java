/*
 * Creates one shared Universal Image Loader instance and its default display options on first
 * request, then keeps both in static fields for the life of the process. It also supplies two
 * display helpers. A listener fades an image in the first time a given URI lands in a view. A
 * displayer maps the bitmap onto the view's size according to the view's scale type, then masks it
 * to a rounded rectangle.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.lorrorio.gminy.R;

public class ImageLoaderHelper {

    /**
     * Built once by getDisplayImageOptions and also installed as the loader's defaults.
     */
    private static DisplayImageOptions options = null;

    private static ImageLoader imageLoader = null;

    /**
     * The first call configures the loader with this context; later calls return the same instance
     * without reconfiguring it.
     */
    public static ImageLoader getImageLoaderInstance(Context context) {
        if (imageLoader == null) {
            initializeImageLoader(context);
        }
        return imageLoader;
    }

    public static DisplayImageOptions getDisplayImageOptions(Context context) {
        if (options == null) {
            // Power-of-two subsampling and RGB_565, two bytes per pixel rather than four, keep
            // decoded bitmaps small. Images are cached in memory and on disk, and EXIF orientation
            // is honoured.
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return options;
    }

    /**
     * Builds a new options object on every call because each call may pass a different radius;
     * apart from the displayer it matches the default options.
     */
    public static DisplayImageOptions getDisplayImageOptionsForRoundedCornersImage(int roundedPixels) {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new OldRoundedBitmapDisplayer(roundedPixels))
                .build();
    }

    private static void initializeImageLoader(Context context) {

        // Three loader threads and a memory cache of 10 * 1024 * 1024 = 10,485,760 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .memoryCacheSize(10 * 1024 * 1024)
               .defaultDisplayImageOptions(getDisplayImageOptions(context))
                .build();

        imageLoader = ImageLoader.getInstance();
        // init must run before the loader displays anything; getImageLoaderInstance ensures this
        // by calling this method first.
        imageLoader.init(config);
    }

    public static class AnimatedImageLoadingListener implements ImageLoadingListener {

        private final ImageView imageView;

        public AnimatedImageLoadingListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Object tagUri = imageView.getTag(R.id.TAG_IMAGE_URI);
            // The view's tag records the URI last shown. Reloading the same URI into the same view
            // appears without another 500 ms fade, while a new URI fades in and replaces the tag.
            if(tagUri == null || !tagUri.toString().equals(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                imageView.setTag(R.id.TAG_IMAGE_URI, imageUri);
            }
        }
    }

    private static class OldRoundedBitmapDisplayer implements BitmapDisplayer {
        private final int roundPixels;

        public OldRoundedBitmapDisplayer(int roundPixels) {
            this.roundPixels = roundPixels;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (!(imageAware instanceof ImageViewAware)) {
                // Other targets are rejected because the scale type and view size come from the
                // wrapped ImageView.
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            imageAware.setImageBitmap(roundCorners(bitmap, (ImageViewAware) imageAware, roundPixels));
        }

        public static Bitmap roundCorners(Bitmap bitmap, ImageViewAware imageViewAware, int roundPixels) {
            ImageView imageView = imageViewAware.getWrappedView();
            // With the view gone, the bitmap is shown unrounded.
            if (imageView == null) {
                L.w("View is collected probably. Can't round bitmap corners without view properties.");
                return bitmap;
            }
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            final int viewWidth = imageViewAware.getWidth();
            final int viewHeight = imageViewAware.getHeight();
            Rect bitmapRect;
            Rect imageRect;
            int w;
            int h;
            // A view not yet measured reports zero or less, so the bitmap's own dimensions are
            // used instead.
            if (viewWidth <= 0) {
                w = bitmapWidth;
            } else {
                w = viewWidth;
            }
            if (viewHeight <= 0) {
                h = bitmapHeight;
            } else {
                h = viewHeight;
            }
            ImageView.ScaleType scaleType = imageView.getScaleType();

            // With no scale type there is no mapping to follow, so the bitmap is returned
            // unchanged.
            if (scaleType == null) {
                return bitmap;
            }

            switch (scaleType) {
                case FIT_XY:
                    // FIT_XY stretches the whole bitmap over the whole view area and ignores
                    // aspect ratio.
                    bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                    imageRect = new Rect(0, 0, w, h);
                    break;
                case MATRIX:
                case CENTER: {
                    // Takes an unscaled window from the middle of the bitmap, no larger than the
                    // view. For a 100x100 view and a 300x200 bitmap, the source is
                    // (100,50)-(200,150) and the output is 100x100.
                    w = Math.min(w, bitmapWidth);
                    h = Math.min(h, bitmapHeight);
                    final int start = (bitmapWidth - w) / 2;
                    final int top = (bitmapHeight - h) / 2;
                    bitmapRect = new Rect(start, top, start + w, top + h);
                    imageRect = new Rect(0, 0, w, h);
                    break;
                }
                case CENTER_CROP: {
                    final float viewRatio = (float) w / h;
                    final float bitmapRatio = (float) bitmapWidth / bitmapHeight;
                    int start;
                    int top;
                    // The output stays at bitmap scale: this cuts the largest centred region with
                    // the view's aspect ratio. For a 200x100 view and a 400x400 bitmap, viewRatio
                    // 2 exceeds 1, so h becomes 100*(400/200)=200 and w becomes 400. That gives
                    // source (0,100)-(400,300) and a 400x200 output.
                    if (viewRatio > bitmapRatio) {
                        h = (int) (h * (bitmapWidth / (float) w));
                        w = bitmapWidth;
                        start = 0;
                        top = (bitmapHeight - h) / 2;
                    } else {
                        w = (int) (w * (bitmapHeight / (float) h));
                        h = bitmapHeight;
                        start = (bitmapWidth - w) / 2;
                        top = 0;
                    }
                    bitmapRect = new Rect(start, top, start + w, top + h);
                    imageRect = new Rect(0, 0, w, h);
                    break;
                }
                case CENTER_INSIDE: {
                    final float viewRatio = (float) w / h;
                    final float bitmapRatio = (float) bitmapWidth / bitmapHeight;
                    int scaledWidth;
                    int scaledHeight;
                    // Fits the whole bitmap inside the view without enlarging it, centred with
                    // transparent margins. For a 200x100 view and a 400x400 bitmap, scaledHeight
                    // is min(100,400)=100 and scaledWidth is 400/(400/100)=100. The bitmap is
                    // drawn at (50,0)-(150,100) in a 200x100 output.
                    if (viewRatio > bitmapRatio) {
                        scaledHeight = Math.min(h, bitmapHeight);
                        scaledWidth = (int) (bitmapWidth / (bitmapHeight / (float) scaledHeight));
                    } else {
                        scaledWidth = Math.min(w, bitmapWidth);
                        scaledHeight = (int) (bitmapHeight / (bitmapWidth / (float) scaledWidth));
                    }
                    final int start = (w - scaledWidth) / 2;
                    final int top = (h - scaledHeight) / 2;
                    bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                    imageRect = new Rect(start, top, start + scaledWidth, top + scaledHeight);
                    break;
                }
                default: {
                    // Keeps the bitmap's aspect ratio by shrinking one view dimension to match it.
                    // A 200x100 view with a 400x400 bitmap gives w=400/(400/100)=100 and a 100x100
                    // output.
                    final float viewRatio = (float) w / h;
                    final float bitmapRatio = (float) bitmapWidth / bitmapHeight;
                    if (viewRatio > bitmapRatio) {
                        w = (int) (bitmapWidth / (bitmapHeight / (float) h));
                    } else {
                        h = (int) (bitmapHeight / (bitmapWidth / (float) w));
                    }
                    bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                    imageRect = new Rect(0, 0, w, h);
                    break;
                }
            }
            try {
                bitmap = getRoundedCornerBitmap(bitmap, roundPixels, bitmapRect, imageRect, w, h);
            } catch (OutOfMemoryError e) {
                // After logging, the original unrounded bitmap is returned.
                L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
            }
            return bitmap;
        }

        private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPixels, Rect bitmapRect, Rect imageRect, int w, int h) {
            // ARGB_8888 is needed because the cut corners must be transparent, which RGB_565
            // cannot hold.
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final RectF rectF = new RectF(imageRect);

            paint.setAntiAlias(true);
            // Clears to fully transparent, so everything outside the rounded rectangle stays
            // see-through, CENTER_INSIDE margins included.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

            // SRC_IN keeps bitmap pixels only where the opaque rounded rectangle was already
            // drawn, which trims the corners, so the rectangle must be drawn first.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, bitmapRect, rectF, paint);

            return output;
        }
    }
}
