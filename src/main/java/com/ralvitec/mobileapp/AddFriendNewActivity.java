/*
 * Add-friend screen with two panels, of which only one is visible at a time. The invited panel
 * lists friend requests and invitations loaded through SdkManager. The search panel looks up a
 * user by play ID and shows either that user or a status message. onCreate runs findViews, which
 * starts the list load and wires the search field, search button and QR button. The SdkManager
 * callbacks then update the shared view fields, and the add button is rebound on each search
 * result.
 */
package com.ralvitec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity;
import com.ralvitec.mobileapp.adapter.FriendRequestAdapter;
import com.welriria.android.HexagonMaskView;
import com.welriria.android.SdkManager;
import com.welriria.callback.SdkCallbacks;
import com.welriria.model.UserInfo;
import com.welriria.friend.FriendRepository;

import java.util.ArrayList;

public class AddFriendNewActivity extends android.support.v7.app.AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FriendRequestAdapter friendAdapter;
    private ArrayList<UserInfo> friends = new ArrayList<>();
    private ArrayList<UserInfo> invitedFriends = new ArrayList<>();
    private ArrayList<UserInfo> recommendedFriends = new ArrayList<>();
    /**
     * Flattened list for the adapter: each non-empty section is a header row followed by its
     * users.
     */
    private ArrayList<UserInfo> displayedFriends = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;

    ImageView scanQrImage;

    private EditText idEditText;
    private ImageButton searchButton;

    private TextView errorText;
    private LinearLayout resultSearchLayout;
    private HexagonMaskView friendImage;
    private TextView friendName;
    private Button actionButton;

    FrameLayout invitedLayout;
    LinearLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.AddFriendNewActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_new_layout);

        findViews();
    }

    /**
     * Order matters: progressBar and recyclerView must be found before loadFriends, which shows
     * the spinner at once and later fills the list. The search views must be found before the
     * setup calls that attach listeners to them.
     */
    private void findViews() {
        scanQrImage = (ImageView) this.findViewById(R.id.btnScanQR);
        invitedLayout = (FrameLayout) findViewById(R.id.invitedLayout);
        // The screen opens on the invited panel, with search hidden.
        invitedLayout.setVisibility(View.VISIBLE);

        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar2);

        recyclerView = (RecyclerView) findViewById(R.id.invite_friend_recycler_view);
        loadFriends();

        idEditText = (EditText) findViewById(R.id.editextID);
        searchButton = (ImageButton) findViewById(R.id.searchBtn);
        errorText = (TextView) findViewById(R.id.resultSearchError);
        resultSearchLayout = (LinearLayout) findViewById(R.id.result_search_area);
        friendImage = (HexagonMaskView) findViewById(R.id.friend_imge);
        friendName = (TextView) findViewById(R.id.friend_name);
        actionButton = (Button) findViewById(R.id.actionBtn);
        setupSearchAction();
        setupSearchButton();
        setupQrButton();
    }

    /**
     * On success both lists are replaced by the SDK's lists and the list is rebuilt. On failure
     * only the spinner is hidden, so no adapter is ever set.
     */
    private void loadFriends() {
        progressBar.setVisibility(View.VISIBLE);

        SdkManager.getInstance().loadInvitedFriends(new FriendRepository.AddFriendsCallback() {
            @Override
            public void onRequestsLoaded(ArrayList<UserInfo> friendsList, ArrayList<UserInfo> invitedFriendsList) {
                friends = friendsList;
                invitedFriends = invitedFriendsList;
                buildFriendList();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Each section header is a placeholder UserInfo with uid "0" and the header text in its
     * status. For example, 2 requests and 0 invitations give [request header, r1, r2]; the invited
     * section and its header are omitted.
     */
    private void buildFriendList() {
        // Rebuilt as a fresh list each time, and setupRecyclerView hands it to a new adapter.
        displayedFriends = new ArrayList<>();

        if( friends.size() > 0 ) {
            UserInfo title = new UserInfo();
            title.setUid("0");
            title.setStatus(getResources().getString(R.string.message_friend_request)); // title
            displayedFriends.add(title);
            displayedFriends.addAll(friends);
        }

        if( invitedFriends.size() > 0 ) {
            UserInfo title = new UserInfo();
            title.setUid("0");
            title.setStatus(getResources().getString(R.string.message_friend_invited)); // title
            displayedFriends.add(title);
            displayedFriends.addAll(invitedFriends);
        }

        if( recommendedFriends.size() > 0 ) {
            UserInfo title = new UserInfo();
            title.setUid("0");
            title.setStatus(getResources().getString(R.string.message_friend_recommended)); // title
            displayedFriends.add(title);
            displayedFriends.addAll(recommendedFriends);
        }

        setupRecyclerView();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.AddFriendNewActivity");

        super.onResume();
    }

    /**
     * Each call creates a new layout manager and a new adapter, replacing any previous ones.
     */
    private void setupRecyclerView(){
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        friendAdapter = new FriendRequestAdapter(this, displayedFriends);
        recyclerView.setAdapter(friendAdapter);
    }

    private void setupSearchAction() {
        idEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, or for an empty field, leaves the default
                // editor handling in place and the panels unchanged.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!idEditText.getText().toString().equals("")) {
                        invitedLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        searchFriend(idEditText.getText().toString());
                        hideKeyboard();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard action, an empty field here switches back to the invited
                // panel; the keyboard is hidden in both cases.
                if(!idEditText.getText().toString().equals("")) {
                    invitedLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchFriend(idEditText.getText().toString());
                    hideKeyboard();
                }else {
                    invitedLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Called from each showFriend, so the listener always reflects the latest search result. Only
     * a user with null status gets a friend request; for any other status the button reads "Chat"
     * and a click does nothing.
     */
    private void setupAddButton(final String status) {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == null){
                   SdkManager.getInstance().sendFriendRequest("", "noti_icon", new SdkCallbacks.CompleteCallback() {
                       @Override
                       public void onComplete() {
                            Toast.makeText(AddFriendNewActivity.this, "Add Friend Success", Toast.LENGTH_SHORT).show();
                            // On success the screen returns to the invited panel and clears the
                            // result.
                            resultSearchLayout.setVisibility(View.INVISIBLE);

                            invitedLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.GONE);
                       }
                   });
                }
            }
        });
    }

    /**
     * A progress overlay covers the search until either callback hides it.
     */
    private void searchFriend(String playId) {
        //loading
        progressLayout.setVisibility(View.VISIBLE);

        SdkManager.getInstance().searchFriendByPlayId(playId, new SdkCallbacks.SingleOrderCallback() {
            @Override
            public void onSingleOrder(UserInfo friend) {
                progressLayout.setVisibility(View.GONE);
                showFriend(friend);
            }
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                // Known status codes become readable messages, and any other failure text is shown
                // as received. Because no replacement message equals a later code, at most one
                // mapping applies.
                if(s.equals("request")){
                    s = "Waiting for your friend to accept.";
                }
                if(s.equals("invited")){
                    s = "This PlayID tag would like to add you as friend";
                }
                if(s.equals("accept")){
                    s = "You're already friend now.";
                }
                progressLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(s);
                // INVISIBLE rather than GONE keeps the result area's space in the layout.
                resultSearchLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showFriend(UserInfo userInfo) {
        errorText.setVisibility(View.INVISIBLE);
        // Loads the photo through Universal Image Loader using MainTabActivity's shared display
        // options.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userInfo.getPhotoURL(), friendImage, MainTabActivity.imageOptions);
        // Uses the profile name unless it is null or empty, in which case the display name is
        // used. For example, a profile name of "" with display name "Sam" shows "Sam".
        friendName.setText(userInfo.getProfile().getName() == null || userInfo.getProfile().getName().equals("") ? userInfo.getDisplayName() : userInfo.getProfile().getName());
        if (userInfo.getStatus() == null) {
            actionButton.setText(getResources().getString(R.string.message_friend_add));
        } else {
            actionButton.setText("Chat");
        }
        setupAddButton(userInfo.getStatus());
        resultSearchLayout.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(idEditText.getWindowToken(), 0);
    }

    /**
     * Opens the QR scanner screen without waiting for a result.
     */
    private void setupQrButton() {
        scanQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendNewActivity.this, QRCodeDefaultActivity.class);
                AddFriendNewActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detach the adapter so its views can be collected, then request a collection.
        recyclerView.setAdapter(null);
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onStart() {
        // As in onCreate and onResume, the timestamp is recorded before super so it marks the
        // start of the callback.
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.AddFriendNewActivity");

        super.onStart();
    }
}
