package com.ralvitec.mobileapp.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitec.mobileapp.R;

/**
 * Page 3 of the onboarding in IntroRalvitecNextActivity: a picture and a line of text.
 */
public class Intro03Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static Intro03Fragment newInstance(String param1, String param2) {
        Intro03Fragment fragment = new Intro03Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_03_layout, container, false);
    }
}
