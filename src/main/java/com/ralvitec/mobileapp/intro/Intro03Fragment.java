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
    public static Intro03Fragment newInstance(String param1, String param2) {
        return new Intro03Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_03_layout, container, false);
    }
}
