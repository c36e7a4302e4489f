/*
 * Shows the side menu as a vertical RecyclerView. Its rows come from fixed title and icon arrays,
 * plus a header built from a handle, a name and an avatar. onCreateView inflates the layout,
 * passes all of these values to SideMenuAdapter in one call and attaches a LinearLayoutManager.
 * The adapter's fixed position scheme expects five menu titles, with the footer rows after them.
 */
package com.ralvitec.mobileapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainMenuFragment extends Fragment {
    private String argParam1;
    private String argParam2;

    private MainMenuListener listener;

    /**
     * Each title must line up by index with menuIcons, and each footer title with footerIcons,
     * because the adapter reads both arrays of a pair with the same offset.
     */
    String[] menuTitles = {"Home", "Profile", "Touch ID", "My QR code", "Language",
    };
    String[] footerTitles = {"@Key", "Play Mobile"};

    int[] menuIcons = {R.drawable.home_icon, R.drawable.contacts_icon, R.drawable.touch_id_icon,  R.drawable.ico_scan_qr, R.drawable.language_icon};
    int[] footerIcons = {R.drawable.setting_country_2, R.drawable.setting_country_2};

    String userHandle = "@wonka";
    String userName = "Willi Wonka";
    int avatarIcon = R.drawable.setting_country_2;

    RecyclerView recyclerView;
    SideMenuAdapter adapter;
    LinearLayoutManager layoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_menu_fragment_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);
        // setHasFixedSize tells the RecyclerView that its own size does not change when the
        // adapter's contents change.
        recyclerView.setHasFixedSize(true);
        // userHandle fills the adapter's userName argument and userName fills userEmail, so the
        // header's name line shows the handle and its email line shows the display name.
        adapter = new SideMenuAdapter(menuTitles, menuIcons, footerTitles, footerIcons, userHandle, userName, avatarIcon, rootView.getContext());
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    public interface MainMenuListener {
    }
}
