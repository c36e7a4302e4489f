/*
 * Displays the signed-in user's friends in a RecyclerView and routes taps to add-friend, chat and
 * block actions. After the views are bound in onActivityCreated, an account listener triggers
 * loadFriends. loadFriends fetches the list once, builds the adapter through showFriends and then
 * subscribes through refreshFriendList. Later pushes go to updateFriends, which swaps the
 * adapter's data in place, or builds the adapter if none exists yet. Both paths put a placeholder
 * row, whose display name, badge and uid are "0", in front of any non-empty list, and both sum the
 * friends' badges into the count shown by MainTabActivity.
 */
package com.ralvitec.mobileapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welriria.android.PlayIDActivity;
import com.welriria.android.SdkManager;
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
public class FriendFragment extends Fragment{

    private RecyclerView friendRecyclerView;
    // The LayoutManager that lays out each row in the RecyclerView:
    private RecyclerView.LayoutManager layoutManager;
    // The ViewAdapter that backs the RecyclerView:
    private FriendListAdapter friendAdapter;
    private Button addFriendButton;
    /**
     * Empty-state view. It is shown only when the latest list has no friends, while the
     * RecyclerView and the FAB are shown only when it has some.
     */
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
        // The Bundle keys must match the ones read back in onCreate(Bundle).
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the factory arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    // Detaches the adapter and requests a garbage collection
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The adapter was built with a reference to this fragment, so dropping it from the
        // RecyclerView cuts the link between the destroyed view tree and the fragment.
        friendRecyclerView.setAdapter(null);
        Runtime.getRuntime().gc();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    // Binds the views and starts listening for the account
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // These lookups need the view inflated by onCreateView, which is why binding happens here
        // rather than in onCreate.
        friendRecyclerView = (RecyclerView)getView().findViewById(R.id.friend_recycler_view);
        addFriendFab = (FloatingActionButton)getView().findViewById(R.id.addfriend_fab_btn);
        progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
        addFriendButton = (Button)getView().findViewById(R.id.btnAddFriend);
        noFriendLayout = (RelativeLayout)getView().findViewById(R.id.noFriendLayout);
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding friends needs a display name on the account; without one, the user is
                // sent to create or link a PlayID instead.
                if (SdkManager.getInstance().hasDisplayName(getContext())) {

                    openAddFriend();

                } else {
                    promptCreatePlayId();
                }
            }
        });

        addFriendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the empty-state button, so both entry points behave alike.
                if (SdkManager.getInstance().hasDisplayName(getContext())) {

                    openAddFriend();

                } else {
                    promptCreatePlayId();
                }
            }
        });



        // The friend list is fetched only after this callback reports the account as ready; on
        // failure nothing is loaded.
        SdkManager.getInstance().addAccountListener(new FriendRepository.CompletionCallback() {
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
     * Shows the reason as a long toast and then opens PlayIDActivity; the fragment stays
     * underneath, so going back lands on the list again.
     */
    private void promptCreatePlayId() {
        String message = "Please create / link your account with PlayID first";
        Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();

        Intent intent =  new Intent(getActivity(), PlayIDActivity.class);
        startActivity(intent);
    }

    /**
     * The progress bar stays visible until either callback fires. On success the full list goes to
     * showFriends and the live listener is started.
     */
    private void loadFriends() {
        progressBar.setVisibility(View.VISIBLE);
        SdkManager.getInstance().loadFriends(new FriendRepository.FriendListCallback() {
            @Override
            public void onFriendsLoaded(ArrayList<UserInfo> data) {
                progressBar.setVisibility(View.INVISIBLE);
                showFriends(data);

                // Set up listener
                refreshFriendList();
                // Example: three friends show the list and the FAB and hide the empty layout; zero
                // friends do the reverse, although showFriends has still installed an adapter over
                // an empty list.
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
                // The live listener is started even when the one-shot load fails, so a later push
                // can still fill the list.
                refreshFriendList();

            }
        });
    }

    /**
     * Each push replaces the shown data through updateFriends and reapplies the same
     * empty/non-empty visibility rule as loadFriends. Every call registers a new callback object
     * with the SDK.
     */
    private void refreshFriendList() {
        // Set up listener
        SdkManager.getInstance().listenFriendList(new WelriRia.OrderListCallback() {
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
     * Rebuilds from scratch: a new LinearLayoutManager, and a new adapter over a copy of the list,
     * so the caller's list never receives the placeholder. The badge total is computed from the
     * original list, without the placeholder.
     */
    private void showFriends(ArrayList<UserInfo> friendList) {
        friendRecyclerView.setLayoutManager( layoutManager = new LinearLayoutManager(getActivity()));

        ArrayList<UserInfo> friendListAddNot = new ArrayList<UserInfo>();
        friendListAddNot.addAll(friendList);

        // Placeholder first row
        if(friendListAddNot.size() > 0){
            // Index 0 is reserved for the placeholder, so friend i of the input appears at adapter
            // position i + 1; for example, [A, B] becomes [placeholder, A, B]. An empty list gets
            // no placeholder.
            UserInfo not = new UserInfo();
            not.setDisplayName("0");
            not.setFriendBadge("0");
            not.setUid("0");
            friendListAddNot.add(0,not);

        }

        friendAdapter = new FriendListAdapter(friendListAddNot, getContext(), this);

        friendRecyclerView.setAdapter(friendAdapter);

        updateBadgeCount(friendList);


    }

    /**
     * Handles live pushes. Because it checks the first entry's display name, a list that already
     * starts with a "0"-named row is not padded twice. For example, [A, B] becomes [placeholder,
     * A, B], while [row named "0", A] is kept as is.
     */
    private void updateFriends(ArrayList<UserInfo> friendList) {

        ArrayList<UserInfo> friendListAddNot = new ArrayList<UserInfo>();
        friendListAddNot.addAll(friendList);

        // Placeholder first row, unless it is already there
        if(friendListAddNot.size() > 0) {
            String temp = friendListAddNot.get(0).getDisplayName();
            if (!temp.equals("0")) {
                UserInfo not = new UserInfo();
                not.setDisplayName("0");
                not.setFriendBadge("0");
                not.setUid("0");
                friendListAddNot.add(0, not);
            }
        }

        // The adapter is null when a push arrives before any showFriends call has run, for example
        // after the one-shot load failed; then the full view setup runs instead.
        if (friendAdapter!=null) {
            friendAdapter.setFriends(friendListAddNot);

            updateBadgeCount(friendList);

        } else {
            showFriends(friendList);
        }
    }



    /**
     * Both this and showOptionsAt read the position against the adapter's list, which was built
     * with the placeholder at index 0. Callers therefore pass the row position as displayed, not
     * an index into the raw friend list.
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
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Titles the menu with the profile name, or the display name when that is null or "".
        builder.setTitle(friend.getProfile().getName() == null || friend.getProfile().getName().equals("")?friend.getDisplayName():friend.getProfile().getName());


        // Indexes 0 and 1 follow the order of the options array, so reordering the array means
        // changing these cases too.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch(which) {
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
        builder.show();
    }


    /**
     * Parses each friend's badge string as an integer, adds them up and pushes the total to the
     * hosting MainTabActivity; for example, badges "2", "0" and "3" give 5. Every badge must parse
     * as an integer, or Integer.valueOf throws NumberFormatException. A null list leaves the count
     * unchanged.
     */
    private void updateBadgeCount(ArrayList<UserInfo> friendList) {
        if (friendList != null) {
            int totalBadgeCount = 0;
            for (int i = 0; i < friendList.size(); i++) {
                totalBadgeCount += Integer.valueOf(friendList.get(i).getFriendBadge());
            }

            // What getActivity() returns must be a MainTabActivity or null; any other type throws
            // ClassCastException at the cast.
            if((MainTabActivity)getActivity()!= null) {
                MainTabActivity a = (MainTabActivity)getActivity();
                a.setNotiCount(totalBadgeCount);
            }
        }

    }

    private void openChat(UserInfo friend) {

        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        Gson gson = new Gson();
        // The friend is passed as the string from gson.toJson(friend) under "friendUser"; the receiver
        // must read that key.
        chatIntent.putExtra("friendUser",gson.toJson(friend));
        startActivity(chatIntent);

    }

    /**
     * Passes true to mark the friend as blocked through the SDK and reports the outcome in a short
     * toast; the displayed list is not edited here.
     */
    private void blockFriend(UserInfo friend) {
        SdkManager.getInstance().setFriendBlocked(friend,true, new WelriRia.LoadCallback() {
            @Override
            public void onLoad() {
                Toast.makeText(getContext(),"Block friend success",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Toast.makeText(getContext(),"Block friend failure - " + message,Toast.LENGTH_SHORT).show();
            }
        });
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

    private void openAddFriend() {
        Intent addFriend = new Intent(getActivity(), AddFriendNewActivity.class);
        startActivity(addFriend);
    }

    public interface FriendListener {
    }
}
