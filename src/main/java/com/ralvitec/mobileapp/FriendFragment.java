package com.ralvitec.mobileapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.b.m;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welriria.android.PlayIDNewActivity;
import com.welriria.android.RalvitecManager;
import com.welriria.network.WelriRia;
import com.welriria.friend.FriendRepository;
import com.welriria.model.UserInfo;
import com.ralvitec.mobileapp.adapter.FriendListAdapter;

import java.util.ArrayList;

/**
 * Shows the friend list and lets the user add, chat with or block friends.
 * Use the {@link FriendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FriendFragment extends m{

    private RecyclerView friendRecyclerView;
    // The LayoutManager that lays out each row in the RecyclerView:
    private RecyclerView.LayoutManager layoutManager;
    // The ViewAdapter that backs the RecyclerView:
    private FriendListAdapter friendAdapter;
    private Button addFriendButton;
    private RelativeLayout noFriendLayout;
    private FloatingActionButton addFriendFab;
    private ProgressBar progressBar;

    private FriendListener listener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    public FriendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FriendFragment.
     */
    public static FriendFragment newInstance(String param1, String param2) {
        // The Bundle keys must match the ones read back in a(Bundle).
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.g(args);
        return fragment;
    }

    // Reads the factory arguments
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            param1 = h().getString(ARG_PARAM1);
            param2 = h().getString(ARG_PARAM2);
        }
    }

    // Detaches the adapter and requests a garbage collection
    @Override
    public void u() {

        super.u();
        friendRecyclerView.setAdapter(null);
        Runtime.getRuntime().gc();


    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    // Binds the views and starts listening for the account
    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);
        friendRecyclerView = (RecyclerView)r().findViewById(R.id.friend_recycler_view);
        addFriendFab = (FloatingActionButton)r().findViewById(R.id.addfriend_fab_btn);
        progressBar = (ProgressBar)r().findViewById(R.id.progressBar);
        addFriendButton = (Button)r().findViewById(R.id.btnAddFriend);
        noFriendLayout = (RelativeLayout)r().findViewById(R.id.noFriendLayout);
        // The button and the floating button share one rule: a display name is needed to add
        // friends, otherwise the user is sent to create a PlayID.
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RalvitecManager.getInstance().hasDisplayName(i())) {

                    openAddFriend();

                } else {
                    promptCreatePlayId();
                }
            }
        });

        addFriendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (RalvitecManager.getInstance().hasDisplayName(i())) {

                    openAddFriend();

                } else {
                    promptCreatePlayId();
                }
            }
        });



        // Friends load only once the account listener completes; a failure there leaves the list
        // unloaded.
        RalvitecManager.getInstance().addAccountListener(new FriendRepository.CompletionCallback() {
            @Override
            public void onComplete() {
                loadFriends();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);

            }
        });


    }

    /**
     * Shows the reason as a toast, then opens PlayID creation.
     */
    private void promptCreatePlayId() {
        String message = "Please create / link your account with PlayID first";
        Toast.makeText(j(),message, Toast.LENGTH_LONG).show();

        Intent intent =  new Intent(j(), PlayIDNewActivity.class);
        a(intent);
    }

    /**
     * Both success and failure start the live listener, so updates still arrive when the first
     * load fails.
     */
    private void loadFriends() {
        progressBar.setVisibility(View.VISIBLE);
        RalvitecManager.getInstance().loadFriends(new FriendRepository.FriendListCallback() {
            @Override
            public void onFriendsLoaded(ArrayList<UserInfo> data) {
                progressBar.setVisibility(View.INVISIBLE);
                showFriends(data);

                // Set up listener
                refreshFriendList();
                // An empty list hides the list and the floating button and shows the empty-state
                // layout instead.
                if (data.size() > 0) {
                    friendRecyclerView.setVisibility(View.VISIBLE);
                    addFriendFab.setVisibility(View.VISIBLE);
                    noFriendLayout.setVisibility(View.GONE);

                } else {
                    friendRecyclerView.setVisibility(View.GONE);
                    addFriendFab.setVisibility(View.GONE);
                    noFriendLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                progressBar.setVisibility(View.INVISIBLE);
                refreshFriendList();

            }
        });
    }

    private void refreshFriendList() {
        // Set up listener
        RalvitecManager.getInstance().listenFriendList(new WelriRia.OrderListCallback() {
            @Override
            public void onOrderList(ArrayList<UserInfo> data) {
                updateFriends(data);

                if (data.size() > 0) {
                    friendRecyclerView.setVisibility(View.VISIBLE);
                    addFriendFab.setVisibility(View.VISIBLE);
                    noFriendLayout.setVisibility(View.GONE);
                } else {
                    friendRecyclerView.setVisibility(View.GONE);
                    addFriendFab.setVisibility(View.GONE);
                    noFriendLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);

            }
        });
    }

    /**
     * Builds a new adapter on each call. A non-empty list gets a placeholder row with name, badge
     * and uid "0" in front, so adapter position 1 is friendList[0].
     */
    private void showFriends(ArrayList<UserInfo> friendList) {
        friendRecyclerView.setLayoutManager( layoutManager = new LinearLayoutManager(j()));

        ArrayList<UserInfo> friendListAddNot = new ArrayList<UserInfo>();
        friendListAddNot.addAll(friendList);

        // Placeholder first row
        if(friendListAddNot.size() > 0){
            UserInfo not = new UserInfo();
            not.setDisplayName("0");
            not.setFriendBadge("0");
            not.setUid("0");
            friendListAddNot.add(0,not);

        }

        friendAdapter = new FriendListAdapter(friendListAddNot, i(), this);

        friendRecyclerView.setAdapter(friendAdapter);

        // Counts the raw list, not the one holding the placeholder.
        updateBadgeCount(friendList);


    }

    /**
     * Applies the placeholder rule of showFriends to live updates.
     */
    private void updateFriends(ArrayList<UserInfo> friendList) {

        ArrayList<UserInfo> friendListAddNot = new ArrayList<UserInfo>();
        friendListAddNot.addAll(friendList);

        // Placeholder first row, unless it is already there
        if(friendListAddNot.size() > 0) {
            // A list whose first name is already "0" is taken to hold the placeholder, so a real
            // friend named "0" at the head gets no placeholder row.
            String temp = friendListAddNot.get(0).getDisplayName();
            if (!temp.equals("0")) {
                UserInfo not = new UserInfo();
                not.setDisplayName("0");
                not.setFriendBadge("0");
                not.setUid("0");
                friendListAddNot.add(0, not);
            }
        }

        if (friendAdapter!=null) {
            friendAdapter.setFriends(friendListAddNot);

            updateBadgeCount(friendList);

        } else {
            // Before any adapter exists, the raw list is passed on and showFriends adds the
            // placeholder itself.
            showFriends(friendList);
        }
    }



    /**
     * position is an adapter position and counts the placeholder row.
     */
    public void openChatAt(int position) {
        UserInfo user = (UserInfo) friendAdapter.getFriends().get(position);
        openChat(user);
    }

    public void showOptionsAt(int position) {
        UserInfo user = (UserInfo) friendAdapter.getFriends().get(position);
        showFriendOptions(user);
    }

    private void showFriendOptions(final UserInfo friend) {
        CharSequence[] options = {"Chat", "Block"};
        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(i());
        // Titles the menu with the profile name, or the display name when that is null.
        builder.a(friend.getProfile().getName() == null?friend.getDisplayName():friend.getProfile().getName());


        builder.a(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch(which) {
                    // Cases follow the order of options: 0 is Chat, 1 is Block.
                    case 0:
                        openChat(friend);
                        break;
                    case 1:
                        blockFriend(friend);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.c();
    }


    /**
     * Sums the friend badges, e.g. "2", "0" and "3" give 5. Every badge must be an integer string,
     * or Integer.valueOf throws NumberFormatException.
     */
    private void updateBadgeCount(ArrayList<UserInfo> friendList) {
        if (friendList != null) {
            int totalBadgeCount = 0;
            for (int i = 0; i < friendList.size(); i++) {
                totalBadgeCount += Integer.valueOf(friendList.get(i).getFriendBadge());
            }

            // What j() returns must be a MainTabActivity or null; any other type throws
            // ClassCastException at the cast.
            if((MainTabActivity)j()!= null) {
                MainTabActivity a = (MainTabActivity)j();
                a.setNotiCount(totalBadgeCount);
            }
        }

    }

    private void openChat(UserInfo friend) {

        Intent chatIntent = new Intent(j(), ChatActivity.class);
        com.google.a.f_2 gson = new com.google.a.f_2();
        // The friend is passed as the string from gson.b(friend) under "friendUser"; the receiver
        // must read that key.
        chatIntent.putExtra("friendUser",gson.b(friend));
        a(chatIntent);

    }

    private void blockFriend(UserInfo friend) {
        RalvitecManager.getInstance().setFriendBlocked(friend,true, new WelriRia.LoadCallback() {
            @Override
            public void onLoad() {
                Toast.makeText(i(),"Block friend success",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Toast.makeText(i(),"Block friend failure - " + message,Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void c() {
        super.c();
        listener = null;
    }

    private void openAddFriend() {
        Intent addFriend = new Intent(j(), AddFriendNewActivity.class);
        a(addFriend);
    }

    public interface FriendListener {
    }
}
