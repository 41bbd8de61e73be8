/*
 * Pages through an array of images, creating one FragmentGalleryImage per image and giving it the
 * image, its position and the total count. A null array gives zero pages.
 */
package com.lorrorio.gminy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrorio.gminy.activities.details.FragmentGalleryImage;
import com.lorrorio.gminy.data.models.Image;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private final Image[] images;

    public GalleryPagerAdapter(FragmentManager fm, Image[] images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so the array index stays in range.
        return FragmentGalleryImage.getInstance(images[position], position, getCount());
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages, so getItem is never asked to index it.
        return images != null ? images.length : 0;
    }
}
