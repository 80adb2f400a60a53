/*
 * Supplies a fragment state pager with one ImageGalleryFragment per entry, pairing each image
 * string with the title at the same index.
 */
package com.calrario.scotlandnow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GalleryFragmentsPagerAdapter extends FragmentStatePagerAdapter {

	List<String> listImages;
	List<String> titles;

	public GalleryFragmentsPagerAdapter(FragmentManager fm, List<String> listImages, List<String> titles) {
		super(fm);
		this.listImages = listImages;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int index) {

		//WE RETURN AN IMAGEGALLERYFRAGMENT FOR THE IMAGE AT THIS POSITION
		ImageGalleryFragment igf = ImageGalleryFragment.newInstance(listImages.get(index), titles.get(index));
		return igf;
	}

	@Override
	public int getCount() {
		// Page count follows listImages alone, so titles must hold at least as many entries, since
		// getItem reads both lists at the same index.
		return listImages.size();
	}
}
