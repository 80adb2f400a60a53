/*
 * Shows one gallery image with its title as a fragment page. newInstance stores the url and title
 * as arguments, and onCreateView reads them back, fills in the title and hands the image view and
 * progress layout to the shared GalleryImageDownloader, which loads the picture.
 */
package com.calrario.scotlandnow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageGalleryFragment extends Fragment {
	
	ImageView imageView;
	LinearLayout progressBarLinearLayout;
	String url;
	String title;
	TextView titleView;
	int fragmentID;
	
    /**
     * Returns a new instance of this fragment for the given image url
     * and title.
     */
    public static ImageGalleryFragment newInstance(String url, String title) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        // These fields are overwritten in onCreateView from the arguments, so the arguments are
        // the copy that counts.
        fragment.url = url;
        fragment.title = title;
        //Kept in the arguments: a fragment that the system restores is made with the empty constructor
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    public ImageGalleryFragment() {    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_gallery, container, false);
        
        progressBarLinearLayout = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress1);        
        imageView = (ImageView)view.findViewById(R.id.imageView1);
        titleView = (TextView)view.findViewById(R.id.textView1);
        // getArguments is non-null only for instances made through newInstance or restored from
        // them; the empty constructor alone leaves it null here.
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        
        titleView.setText(title);
        
        // The url is set as the view's tag before the download starts, and the same view is passed
        // to the downloader.
        imageView.setTag(url);
					
		GalleryImageDownloader galleryImageDownloader = GalleryImageDownloader.getInstance();
		galleryImageDownloader.download(url, imageView, getActivity(), progressBarLinearLayout);
        
        return view;
    }
}
