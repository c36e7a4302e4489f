package com.ralvitec.mobileapp.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitec.mobileapp.R;

/**
 * Page 2 of the onboarding in IntroRalvitecNextActivity: a picture and a line of text.
 */
public class Intro02Fragment extends Fragment {
    public static Intro02Fragment newInstance(String param1, String param2) {
        return new Intro02Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_02_layout, container, false);
    }
}
