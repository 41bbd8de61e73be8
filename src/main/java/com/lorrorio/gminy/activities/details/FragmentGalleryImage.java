/*
 * Shows one gallery image with its description and a 1-based "n/total" counter, and opens the same
 * image in a full-screen zoomable dialog when tapped. getInstance packs the image URL,
 * description, position and total into the fragment arguments, and onCreateView reads them back,
 * so the fragment must be created through getInstance. Picasso loads the URL into both the inline
 * view and the dialog.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;

public class FragmentGalleryImage extends Fragment {
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_DESCR = "ARG_DESCR";
    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_TOTAL = "ARG_TOTAL";

    /**
     * Stores position plus one, so the first image (position 0) of 5 later shows as "1/5".
     */
    public static FragmentGalleryImage getInstance(Image img, int position, int total) {
        FragmentGalleryImage res = new FragmentGalleryImage();

        Bundle args = new Bundle();
        args.putString(ARG_URL, img.url);
        args.putString(ARG_DESCR, img.descr);
        args.putInt(ARG_POSITION, position + 1);
        args.putInt(ARG_TOTAL, total);

        res.setArguments(args);
        return res;
    }

    /**
     * Kept empty and public because the framework recreates fragments through it. Every value this
     * fragment needs is read from the arguments bundle, which the framework restores on
     * recreation.
     */
    public FragmentGalleryImage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_gallery_image, container, false);

        ImageView img = rootView.findViewById(R.id.fragment_gallery_image_IMG_img);

        // Final so the click listener below can reuse the same URL for the dialog.
        final String url = getArguments().getString(ARG_URL);
        Picasso.get()
                .load(url)
                .into(img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on each tap with a full-screen no-title theme. Its
                // layout holds a PhotoView that shows a progress placeholder until Picasso
                // finishes loading.
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);

                PhotoView photoView = view.findViewById(R.id.photoView);
                Picasso.get().load(url).placeholder(R.drawable.progress_animation)
                        .into(photoView);


                WindowManager windowManager = (WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE));

                Display display  = windowManager.getDefaultDisplay();
                Point size = new Point();
                // getRealSize gives the full display size including system decoration areas, not
                // just the app window.
                display.getRealSize(size);
                int H;
                int W;

                // longer side becomes the height
                if(size.y>size.x) {
                    H = size.y;
                    W = size.x;
                }
                else {
                    H = size.x;
                    W = size.y;
                }

                // Example: a 1080x1920 screen gives H=1920 and W=1080 in either orientation, so
                // the dialog is always sized portrait-shaped.
                view.setMinimumHeight(H);

                builder.setView(view);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Applied after show() so this size replaces the one the dialog window takes when
                // shown.
                alertDialog.getWindow().setLayout(W,H);
            }
        });

        TextView txtDescr = rootView.findViewById(R.id.fragment_gallery_image_TV_descr);
        // Falls back to an empty string when no description was stored.
        txtDescr.setText(getArguments().getString(ARG_DESCR, ""));

        TextView txtPosition = rootView.findViewById(R.id.fragment_gallery_image_TV_position);
        int pos = getArguments().getInt(ARG_POSITION);
        int tot = getArguments().getInt(ARG_TOTAL);
        String text = pos + "/" + tot;
        // With a single image the counter stays empty rather than showing "1/1".
        if (tot > 1)
            txtPosition.setText(text);
        return rootView;
    }
}
