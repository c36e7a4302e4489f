/*
 * Shows one banner image inside a support-library fragment. newInstance puts the image URL in the
 * arguments bundle under "param1", onCreate reads it back into bannerUrl, and onCreateView
 * inflates the banner layout and passes that URL and the ImageView to the Universal Image Loader
 * singleton with the shared display options from MainTabActivity. The fragment must be built
 * through newInstance, or have the same argument set, before it is created; otherwise bannerUrl
 * stays null.
 */
package com.ralvitec.mobileapp.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;

public class BannerFragment extends android.support.v4.app.Fragment {
    /**
     * Null until onCreate finds arguments; it is read only when the view is built.
     */
    private String bannerUrl;
    private ImageView bannerImage;
    private View rootView;

    /**
     * The URL goes into the arguments bundle rather than a field, so the framework hands it back
     * when it recreates the fragment.
     */
    public static BannerFragment newInstance(String params) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("param1", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the banner URL from the fragment arguments
        if (getArguments() != null) {
            bannerUrl = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.event_banner, container, false);
        bannerImage = (ImageView) rootView.findViewById(R.id.imgBanner);
        // Display the banner image
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bannerUrl, this.bannerImage, MainTabActivity.imageOptionsAlt);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bannerUrl, this.bannerImage, MainTabActivity.imageOptionsAlt);

        }

        return rootView;
    }
}
