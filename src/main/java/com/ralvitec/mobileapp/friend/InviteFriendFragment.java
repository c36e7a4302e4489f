/*
 * Loads, through the SDK, the friend requests received and the invitations sent, and shows both in
 * one RecyclerView. Each non-empty list goes behind a title entry, and the combined list is handed
 * to FriendRequestAdapter. The progress bar shows while the load runs.
 */
package com.ralvitec.mobileapp.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.adapter.FriendRequestAdapter;
import com.welriria.android.SdkManager;
import com.welriria.friend.FriendRepository;
import com.welriria.model.UserInfo;

import java.util.ArrayList;

/**
 * Tab of AddFriendActivity listing the friend requests received and the invitations sent, each list
 * under its title row, the way AddFriendNewActivity lists them.
 * Use the {@link InviteFriendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InviteFriendFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public static InviteFriendFragment newInstance(String param1, String param2) {
        return new InviteFriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invite_friend_fragment_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.invite_friend_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The load starts each time the view is created, so coming back to the tab reloads both
        // lists.
        loadFriends();
        return rootView;
    }

    private void loadFriends() {
        progressBar.setVisibility(View.VISIBLE);

        SdkManager.getInstance().loadInvitedFriends(new FriendRepository.AddFriendsCallback() {
            @Override
            public void onRequestsLoaded(ArrayList<UserInfo> friendsList, ArrayList<UserInfo> invitedFriendsList) {
                // Hidden before the activity check, so the bar stops even when the fragment has
                // left its activity.
                progressBar.setVisibility(View.INVISIBLE);
                // The answer can arrive after the fragment is detached; without an activity there
                // is no context for the adapter or for the resources that addSection reads.
                if (getActivity() == null) {
                    return;
                }
                // Requests come first and invitations second, each under its title; when both are
                // empty the adapter gets an empty list.
                ArrayList<UserInfo> displayedFriends = new ArrayList<>();
                addSection(displayedFriends, R.string.message_friend_request, friendsList);
                addSection(displayedFriends, R.string.message_friend_invited, invitedFriendsList);
                recyclerView.setAdapter(new FriendRequestAdapter(getActivity(), displayedFriends));
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A title row is an entry with uid "0" whose status holds the title text.
     */
    private void addSection(ArrayList<UserInfo> displayedFriends, int titleId, ArrayList<UserInfo> section) {
        // An empty section adds neither its title nor any rows.
        if (section.size() > 0) {
            UserInfo title = new UserInfo();
            title.setUid("0");
            title.setStatus(getResources().getString(titleId));
            displayedFriends.add(title);
            displayedFriends.addAll(section);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the RecyclerView no longer holds it once the view is gone.
        recyclerView.setAdapter(null);
    }

    public interface OnFragmentInteractionListener {
    }
}
