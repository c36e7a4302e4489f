/*
 * Searches the SDK for a user by the typed PlayID and shows either that user or a message in place
 * of the result. The search button's listener calls searchFriend. On a hit, its callback goes to
 * showFriend; on a failure, it fills errorText. showFriend then sets actionButton to send the
 * request and hide the result when the request completes. The view fields are set in onCreateView
 * and read by both callbacks, so no search can start before the view exists.
 */
package com.ralvitec.mobileapp.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.welriria.android.HexagonMaskView;
import com.welriria.android.SdkManager;
import com.welriria.model.UserInfo;
import com.welriria.network.WelriRia;

/**
 * Tab of AddFriendActivity: search a PlayID and send the found user a friend request, with the
 * same SDK calls and messages as the search of AddFriendNewActivity.
 * Use the {@link SearchByIdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchByIdFragment extends Fragment {

    /**
     * Bound once in onCreateView; errorText and resultSearchLayout are switched so that only one
     * of the two is visible after a search ends.
     */
    private EditText idEditText;
    private TextView errorText;
    private LinearLayout resultSearchLayout;
    private HexagonMaskView friendImage;
    private TextView friendName;
    private Button actionButton;

    /**
     * Both parameters are ignored; the fragment keeps no arguments.
     */
    public static SearchByIdFragment newInstance(String param1, String param2) {
        return new SearchByIdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.search_by_id_fragment_layout, container, false);
        idEditText = (EditText) rootView.findViewById(R.id.editextID);
        errorText = (TextView) rootView.findViewById(R.id.resultSearchError);
        resultSearchLayout = (LinearLayout) rootView.findViewById(R.id.result_search_area);
        friendImage = (HexagonMaskView) rootView.findViewById(R.id.friend_imge);
        friendName = (TextView) rootView.findViewById(R.id.friend_name);
        actionButton = (Button) rootView.findViewById(R.id.actionBtn);

        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is skipped; a field of spaces still starts a search.
                if (!idEditText.getText().toString().equals("")) {
                    searchFriend(idEditText.getText().toString());
                }
            }
        });
        return rootView;
    }

    private void searchFriend(String playId) {
        SdkManager.getInstance().searchFriendByPlayId(playId, new WelriRia.SingleOrderCallback() {
            @Override
            public void onSingleOrder(UserInfo friend) {
                showFriend(friend);
            }

            @Override
            public void onFailure(String s) {
                // Runs the inherited handling first, then turns three known status words into
                // messages; any other text is shown as it came.
                super.onFailure(s);
                if (s.equals("request")) {
                    s = "Waiting for your friend to accept.";
                }
                if (s.equals("invited")) {
                    s = "This PlayID tag would like to add you as friend";
                }
                if (s.equals("accept")) {
                    s = "You're already friend now.";
                }
                // Shows the message and hides the last result, so an old user is not left on
                // screen under a new error.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(s);
                resultSearchLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showFriend(UserInfo userInfo) {
        errorText.setVisibility(View.INVISIBLE);
        // Loads the photo asynchronously with the display options shared from MainTabActivity.
        ImageLoader.getInstance().displayImage(userInfo.getPhotoURL(), friendImage, MainTabActivity.imageOptions);
        // Prefers the profile name; when it is null or empty, the account's display name is shown
        // instead.
        friendName.setText(userInfo.getProfile().getName() == null || userInfo.getProfile().getName().equals("") ? userInfo.getDisplayName() : userInfo.getProfile().getName());
        actionButton.setText(getResources().getString(R.string.message_friend_add));
        // Each successful search replaces the listener, so the button acts on the latest result.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id sends the request to the user the search above found.
                SdkManager.getInstance().sendFriendRequest("", "noti_icon", new WelriRia.CompleteCallback() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(getActivity(), "Add Friend Success", Toast.LENGTH_SHORT).show();
                        // Hides the result after the request succeeds, so the button cannot be
                        // pressed again for it.
                        resultSearchLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        // Made visible only after the photo, name and button are set.
        resultSearchLayout.setVisibility(View.VISIBLE);
    }

    public interface OnFragmentInteractionListener {
    }
}
