/*
 * Feeds a RecyclerView with one combined list: the recommended games fill the first positions,
 * then the PC games follow, and every position-based lookup subtracts the recommended count to
 * reach the PC list. Binding fills each row from the HomeMenu and sets the follow and
 * install/launch buttons from the fragment's follow store and the PackageManager. It also stores
 * the adapter position as a tag on clickable views so click handlers can find the item later. A
 * follow click toggles the local follow record, requests the new follower count from a web
 * endpoint, updates OneSignal tags and writes the comma-joined followed ids to Firebase. A card
 * click opens the game detail screen for a result that returns to the fragment.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.MasterApplication;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.fragment.AllGamesPcFragment;
import com.ralvitec.mobileapp.model.GameFollowStatus;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.model.HomeMenu;
import com.welriria.android.SdkManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no list of its own; positions are mapped straight onto gameMenu's two lists, so those
 * lists must not change size without a notify call on this adapter.
 */
public class GameListAdapter2 extends RecyclerView.Adapter<GameListAdapter2.GameViewHolder> {

    /**
     * Used for resources, image loading, PackageManager lookups, starting Play Store or launch
     * intents, and as the HTTP request context.
     */
    private Context context;
    /**
     * Supplies dataHelper, the local follow store used by binding and follow clicks, and receives
     * detail-screen results through its startActivityForResult.
     */
    private AllGamesPcFragment fragment;
    /**
     * Source of both row sections; follower counts inside it are overwritten in place when the
     * count endpoint replies.
     */
    private HomeMenu gameMenu;
    /**
     * Last parsed follow-count reply; it is only read inside the success handler that assigns it.
     */
    private GameFollowStatus followResult;
    private ArrayList<String> pendingIds;

    /**
     * Keeps references only; the HomeMenu is used as passed, so later edits to its lists show on
     * the next bind.
     */
    public GameListAdapter2(HomeMenu gameMenu, Context context, AllGamesPcFragment fragment) {
        this.gameMenu = gameMenu;
        this.context = context;
        this.fragment = fragment;
    }


    /**
     * Picks the row layout by view type: 0 inflates the PC row, 1 the app row, and any other
     * value, including the 2 returned for recommended rows, the recommended layout. Every branch
     * wraps the view in a GameViewHolder that looks up the same view ids.
     */
    public GameViewHolder createGameViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        GameViewHolder pvh = null;

        switch (viewType) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_game_row, viewGroup, false);
                pvh = new GameViewHolder(v);
                pendingIds = new ArrayList<>();
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommend_app_row, viewGroup, false);
                pvh = new GameViewHolder(v);
                pendingIds = new ArrayList<>();
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommend_row, viewGroup, false);
                pvh = new GameViewHolder(v);
                pendingIds = new ArrayList<>();
                break;
        }


        return pvh;
    }

    /**
     * Splits positions by the recommended count R. Example with R = 3: positions 0 to 2 give type
     * 2 (recommended layout), and position 3 onward gives type 0 (PC layout).
     */
    @Override
    public int getItemViewType(int position) {
        return position < gameMenu.getMenurecommended().size() ? 2 : 0;
    }

    /**
     * Binds position i by choosing the section first, then reads the matching model item for text,
     * images, follower count, follow state and install state. It wires click listeners on every
     * bind because the captured install flag and package name change as holders are reused.
     */
    public void bindGameRow(final GameViewHolder gameViewHolder, final int i) {
        final int gamePcFirstPosition;

        // Positions at or past the recommended count belong to the PC list, whose index is i minus
        // that count.
        if (i >= gameMenu.getMenurecommended().size()) {
            // Offset that turns an adapter position into a PC-list index. Example: with 3
            // recommended games, position 5 reads PC item 2.
            gamePcFirstPosition = gameMenu.getMenurecommended().size();

            // Only the first PC row shows the header band with the "all PC" title; every other PC
            // row hides it, so a recycled holder does not keep a header it showed earlier.
            if (i == gameMenu.getMenurecommended().size()) {
                gameViewHolder.headBand.setVisibility(View.VISIBLE);
                gameViewHolder.headTitle.setText(context.getResources().getString(R.string.game_allpc));
            } else gameViewHolder.headBand.setVisibility(View.GONE);

            // The card, follow and following views carry the adapter position, not the PC index;
            // the click handlers repeat the same subtraction to find the item.
            gameViewHolder.cardView.setTag(i);
            gameViewHolder.gameName.setText(gameMenu.getMenugamePC().get(i - gameMenu.getMenurecommended().size()).getGames_detail_info_gamename());
            gameViewHolder.gameDesc.setText(gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_info_type());
            Picasso.with(context).load(gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_infologogame150()).into(gameViewHolder.gameImg);
            gameViewHolder.btnFollow.setTag(i);
            gameViewHolder.btnFollowing.setTag(i);

            gameViewHolder.followCountText.setText(gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_follow());
            // The follow state comes from the local store keyed by followGameKey and the game's
            // CMS id. Exactly one of the two follow buttons is made visible.
            if (fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_cms_gameid())) {
                gameViewHolder.btnFollow.setVisibility(View.GONE);
                gameViewHolder.btnFollowing.setVisibility(View.VISIBLE);
            } else {
                gameViewHolder.btnFollow.setVisibility(View.VISIBLE);
                gameViewHolder.btnFollowing.setVisibility(View.GONE);
            }

            // An empty Android URL means no mobile version, so both install and launch are hidden
            // and no launch listeners are set for this row.
            if (gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_info_androidurl().equals("")) {
                gameViewHolder.btnLaunch.setVisibility(View.GONE);
                gameViewHolder.btnInstall.setVisibility(View.GONE);

            } else {
                // The Android scheme value is used as a package name; isInstalled only checks
                // whether the PackageManager knows that package.
                boolean isAppInstalled = isInstalled(gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_info_androidscheme());

                if (isAppInstalled) {
                    gameViewHolder.btnInstall.setVisibility(View.GONE);
                    gameViewHolder.btnLaunch.setVisibility(View.VISIBLE);
                } else {
                    gameViewHolder.btnInstall.setVisibility(View.VISIBLE);
                    gameViewHolder.btnLaunch.setVisibility(View.GONE);
                }

                // Both buttons get listeners even though only one is visible; each listener uses
                // the install flag captured now, so a row bound before an install still opens the
                // store until it is rebound.
                setLaunchClicks(gameViewHolder.btnInstall, gameViewHolder.btnLaunch, isAppInstalled, gameMenu.getMenugamePC().get(i - gamePcFirstPosition).getGames_detail_info_androidscheme());
            }

            // Both follow buttons share one toggle logic that re-reads the stored follow state at
            // click time, so either button ends up following or unfollowing correctly.
            setFollowClicks(gameViewHolder.btnFollow, gameViewHolder.btnFollowing);
            setCardClick(gameViewHolder.cardView);

        } else {
            // In the recommended section the header band appears only on position 0; its title is
            // left as the layout provides it.
            if (i == 0) {
                gameViewHolder.headBand.setVisibility(View.VISIBLE);
            } else gameViewHolder.headBand.setVisibility(View.GONE);

            // Recommended positions equal indexes into the recommended list, so no offset is
            // needed here.
            gameViewHolder.cardView.setTag(i);
            gameViewHolder.gameName.setText(gameMenu.getMenurecommended().get(i).getGames_detail_info_gamename());
            gameViewHolder.gameDesc.setText(gameMenu.getMenurecommended().get(i).getGames_detail_info_type());
            Picasso.with(context).load(gameMenu.getMenurecommended().get(i).getGames_detail_infologogame150()).into(gameViewHolder.gameImg);
            // Only recommended rows load the cover image into coverImg.
            Picasso.with(context).load(gameMenu.getMenurecommended().get(i).getGames_detail_coverImage414()).into(gameViewHolder.coverImg);
            gameViewHolder.followCountText.setText(gameMenu.getMenurecommended().get(i).getGames_follow());

            // Here only the visible follow button gets the position tag and the click listener;
            // the hidden one is left as it was.
            if (fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid())) {
                gameViewHolder.btnFollowing.setVisibility(View.VISIBLE);
                gameViewHolder.btnFollowing.setTag(i);
                gameViewHolder.btnFollow.setVisibility(View.GONE);


                setFollowClick(gameViewHolder.btnFollowing);
            } else {
                gameViewHolder.btnFollow.setVisibility(View.VISIBLE);
                gameViewHolder.btnFollow.setTag(i);
                gameViewHolder.btnFollowing.setVisibility(View.GONE);


                setFollowClick(gameViewHolder.btnFollow);
            }

            // Same empty-URL rule as the PC rows; otherwise only the visible button of the
            // install/launch pair gets a listener.
            if (gameMenu.getMenurecommended().get(i).getGames_detail_info_androidurl().equals("")) {
                gameViewHolder.btnInstall.setVisibility(View.GONE);
                gameViewHolder.btnLaunch.setVisibility(View.GONE);
            } else {
                boolean isAppInstalled = isInstalled(gameMenu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                if (isAppInstalled) {
                    gameViewHolder.btnLaunch.setVisibility(View.VISIBLE);
                    gameViewHolder.btnInstall.setVisibility(View.GONE);
                    setLaunchClick(gameViewHolder.btnLaunch, isAppInstalled, gameMenu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                } else {
                    gameViewHolder.btnInstall.setVisibility(View.VISIBLE);
                    gameViewHolder.btnLaunch.setVisibility(View.GONE);
                    setLaunchClick(gameViewHolder.btnInstall, isAppInstalled, gameMenu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                }
            }


            // The card tag was set to i above, which setCardClick reads back to open the detail
            // screen.
            setCardClick(gameViewHolder.cardView);

        }
    }

    /**
     * Sets one click handler: launch the package when installed was true at bind time, otherwise
     * open its Play Store page through a market URI built from the package name.
     */
    private void setLaunchClick(Button button, final boolean installed, final String packageName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears MainTabActivity's static cacheEnabled flag before leaving for another app
                // or the store.
                MainTabActivity.cacheEnabled = false;
                if (installed == true) {
                    // launchApp returns false when no launch intent exists; that result is not
                    // used, so the click then does nothing.
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    // startActivity fails when no app can handle the market URI; the exception is
                    // logged and the click has no visible effect.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("error", "error : " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Sets the same handler as setLaunchClick on both the install and launch buttons, so whichever
     * of the pair is visible acts on the flag captured at bind time.
     */
    private void setLaunchClicks(Button btnInstall, Button btnLaunch, final boolean installed, final String packageName) {
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabActivity.cacheEnabled = false;
                if (installed == true) {
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("error", "error : " + e.toString());
                    }
                }
            }
        });

        // Same behavior as the install listener above.
        btnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabActivity.cacheEnabled = false;
                if (installed == true) {
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("error", "error : " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Sets the follow toggle on a single button. It uses the position tag set during binding,
     * re-checks the stored follow state, then follows or unfollows and pushes the full list to
     * Firebase.
     */
    private void setFollowClick(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the adapter position from the last bind, so it stays valid only
                // while the lists keep the same order and sizes.
                final int i = (int) view.getTag();

                // Same section rule as binding: at or past the recommended count means a PC game
                // at index i minus that count.
                if (i >= gameMenu.getMenurecommended().size()) {    // GamePC
                    final int gamePcPosition = i - gameMenu.getMenurecommended().size();

                    // The store decides the direction, not which button was pressed: not followed
                    // means add, followed means remove.
                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_info_gamename()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_infologogame150(), true);
                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "1", i);
                        // Tags this device in OneSignal under the game id with value "0";
                        // unfollowing deletes that tag.
                        OneSignal.sendTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0");
                    } else {
                        // Unfollow mirrors follow: remove the local record, send count "0" to the
                        // server and drop the OneSignal tag.
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                    }
                } else {    // Recommended
                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_info_gamename()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_infologogame150(), true);

                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "1", i);
                        OneSignal.sendTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0");
                    } else {
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                    }
                }
                // Runs after the local store changed, so the uploaded list already includes this
                // click's add or remove.
                syncFollowsToFirebase();
            }
        });
    }

    /**
     * Gives both follow buttons of a PC row the toggle used by setFollowClick; each one reads its
     * own position tag.
     */
    private void setFollowClicks(Button btnFollow, Button btnFollowing) {
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int i = (int) view.getTag();

                if (i >= gameMenu.getMenurecommended().size()) {    // GamePC
                    final int gamePcPosition = i - gameMenu.getMenurecommended().size();

                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_info_gamename()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_infologogame150(), true);
                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "1", i);
                        OneSignal.sendTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0");
                    } else {
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                    }
                } else {    // Recommended
                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_info_gamename()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_infologogame150(), true);

                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "1", i);
                        OneSignal.sendTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0");
                    } else {
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                    }
                }
                syncFollowsToFirebase();
            }
        });

        // Same toggle as the follow button; because the stored state decides, tapping "following"
        // unfollows the game.
        btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int i = (int) view.getTag();

                if (i >= gameMenu.getMenurecommended().size()) {    // GamePC
                    final int gamePcPosition = i - gameMenu.getMenurecommended().size();

                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_info_gamename()
                                , gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_infologogame150(), true);
                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "1", i);
                        OneSignal.sendTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0");
                    } else {
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenugamePC().get(gamePcPosition).getGames_detail_cms_gameid());
                    }
                } else {    // Recommended
                    if (!fragment.dataHelper.isFollowing(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid())) {
                        final GameNotification gameNotification = new GameNotification(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_info_gamename()
                                , gameMenu.getMenurecommended().get(i).getGames_detail_infologogame150(), true);

                        fragment.dataHelper.addFollow(gameNotification, MainTabActivity.followGameKey);
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "1", i);
                        OneSignal.sendTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0");
                    } else {
                        fragment.dataHelper.removeFollow(MainTabActivity.followGameKey, gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                        updateFollowCount(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid(), "0", i);
                        OneSignal.deleteTag(gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                    }
                }
                syncFollowsToFirebase();
            }
        });
    }

    /**
     * Reports a follow ("1") or unfollow ("0") to the server and writes the returned total into
     * the model item at adapter position i. It then notifies the adapter so rows, and with them
     * the follow buttons, are rebound.
     */
    private void updateFollowCount(final String gameid, final String count, final int i) {
        String url;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Asks caches along the way not to serve a stored copy, so each request gets a fresh
        // count.
        httpClient.addHeader("Cache-Control", "no-cache");
        // The query carries the game id, the "1"/"0" count and MainTabActivity.countryCode as
        // location; values are joined into the URL as given.
        url = "http://www.gameportal.example/th/apimobile/mobileapp/get_updatefollow.php?" + "gameid=" + gameid + "&count=" + count + "&location=" + MainTabActivity.countryCode;
        httpClient.get(context, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {
                    // The reply's "result" field is read as a string and parsed by Gson into
                    // GameFollowStatus; a missing field throws JSONException, which is only
                    // printed.
                    followResult = gson.fromJson(response.getString("result"), GameFollowStatus.class);

                    // Uses the position captured at click time to choose the list and index, with
                    // the same offset rule as binding.
                    if (i >= gameMenu.getMenurecommended().size()) {    // GamePC
                        final int gamePcPosition = i - gameMenu.getMenurecommended().size();
                        gameMenu.getMenugamePC().get(gamePcPosition).setGames_follow(followResult.getFollow());
                    } else {
                        gameMenu.getMenurecommended().get(i).setGames_follow(followResult.getFollow());
                    }

                    // Rebinds every row; this is the step in this class that swaps a row's follow
                    // and following buttons after a click. With no failure handler here, a failed
                    // request leaves the row as it was until its next bind.
                    notifyDataSetChanged();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * On click, reads the card's position tag, picks the recommended or PC item, and starts
     * GameMainActivity with the game's id, texts, images, links and Android install data as
     * extras.
     */
    private void setCardClick(final CardView cardView) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = (int) cardView.getTag();

                if (i >= gameMenu.getMenurecommended().size()) {

                    int gamePcFirstPosition = i - gameMenu.getMenurecommended().size();

                    Intent intent = new Intent(context, GameMainActivity.class);
                    intent.putExtra("gameid", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_cms_gameid());
                    intent.putExtra("gamename", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_info_gamename());
                    intent.putExtra("gamecover", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_coverImage828());
                    intent.putExtra("gameImage", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_iconGame306());
                    intent.putExtra("game_link_facebook", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_social_facebook());
                    intent.putExtra("game_link_youtube", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_social_youtube());
                    intent.putExtra("link_support", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_support_url());
                    intent.putExtra("link_livechat", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_support_livechaturl());
                    intent.putExtra("link_faq", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_support_faqurl());
                    intent.putExtra("link_forum", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_support_forumurl());
                    intent.putExtra("gamefollower", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_follow());
                    intent.putExtra("gameType", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_info_type());
                    // Tells the detail screen the game came from the PC list; the recommended
                    // branch sends "pcRecommended".
                    intent.putExtra("gameCategory", "pc");
                    intent.putExtra("gameAndroidURL", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_info_androidurl());
                    intent.putExtra("gameAndroidScheme", gameMenu.getMenugamePC().get(gamePcFirstPosition).getGames_detail_info_androidscheme());
                    // Started through the fragment so the result comes back to the fragment with
                    // gameDetailRequestCode.
                    fragment.startActivityForResult(intent, MainTabActivity.gameDetailRequestCode);
                } else {
                    Intent intent = new Intent(context, GameMainActivity.class);
                    intent.putExtra("gameid", gameMenu.getMenurecommended().get(i).getGames_detail_cms_gameid());
                    intent.putExtra("gamename", gameMenu.getMenurecommended().get(i).getGames_detail_info_gamename());
                    intent.putExtra("gamecover", gameMenu.getMenurecommended().get(i).getGames_detail_coverImage828());
                    intent.putExtra("gameImage", gameMenu.getMenurecommended().get(i).getGames_detail_iconGame306());
                    intent.putExtra("game_link_facebook", gameMenu.getMenurecommended().get(i).getGames_detail_social_facebook());
                    intent.putExtra("game_link_youtube", gameMenu.getMenurecommended().get(i).getGames_detail_social_youtube());
                    intent.putExtra("link_support", gameMenu.getMenurecommended().get(i).getGames_detail_support_url());
                    intent.putExtra("link_livechat", gameMenu.getMenurecommended().get(i).getGames_detail_support_livechaturl());
                    intent.putExtra("link_faq", gameMenu.getMenurecommended().get(i).getGames_detail_support_faqurl());
                    intent.putExtra("link_forum", gameMenu.getMenurecommended().get(i).getGames_detail_support_forumurl());
                    intent.putExtra("gamefollower", gameMenu.getMenurecommended().get(i).getGames_follow());
                    intent.putExtra("gameType", gameMenu.getMenurecommended().get(i).getGames_detail_info_type());
                    intent.putExtra("gameCategory", "pcRecommended");
                    intent.putExtra("gameAndroidURL", gameMenu.getMenurecommended().get(i).getGames_detail_info_androidurl());
                    intent.putExtra("gameAndroidScheme", gameMenu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                    fragment.startActivityForResult(intent, MainTabActivity.gameDetailRequestCode);
                }
            }
        });
    }

    /**
     * Returns true unless getPackageInfo throws NameNotFoundException for the given package name;
     * no other exception is caught.
     */
    private boolean isInstalled(String uri) {
        boolean isInstalled = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Caches the row's child views once per holder; findViewById returns null for any id missing
     * from the inflated layout, so bindGameRow may only touch views present in the layout chosen
     * for that view type.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView gameImg;
        ImageView coverImg;
        TextView gameName;
        TextView gameDesc;
        TextView followCountText;
        View defaultLine;
        View lastLine;
        LinearLayout headBand;
        TextView headTitle;
        Button btnFollow, btnFollowing;
        Button btnLaunch, btnInstall;

        public GameViewHolder(View itemView) {
            super(itemView);
            // All four follow and launch buttons are looked up for every layout; their visibility
            // is set at bind time.
            cardView = (CardView) itemView.findViewById(R.id.cv);
            gameImg = (ImageView) itemView.findViewById(R.id.gameImg);
            coverImg = (ImageView) itemView.findViewById(R.id.gameCover);
            gameName = (TextView) itemView.findViewById(R.id.gameName);
            gameDesc = (TextView) itemView.findViewById(R.id.desGame);
            followCountText = (TextView) itemView.findViewById(R.id.sumFollow_txt);
            defaultLine = itemView.findViewById(R.id.line_default_hot_game_row);
            lastLine = itemView.findViewById(R.id.line_last_hot_game_row);
            headBand = (LinearLayout) itemView.findViewById(R.id.headBand);
            headTitle = (TextView) itemView.findViewById(R.id.headTitle);

            btnFollow = (Button) itemView.findViewById(R.id.btnFollow);
            btnFollowing = (Button) itemView.findViewById(R.id.btnFollowing);
            btnLaunch = (Button) itemView.findViewById(R.id.btnLaunch);
            btnInstall = (Button) itemView.findViewById(R.id.btnInstall);
        }

    }

    /**
     * Passes the view type from getItemViewType straight to the layout switch.
     */
    @Override
    public GameListAdapter2.GameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createGameViewHolder(viewGroup, i);
    }

    /**
     * All binding work, including listener setup, is done in bindGameRow.
     */
    @Override
    public void onBindViewHolder(GameViewHolder gameViewHolder, int i) {
        bindGameRow(gameViewHolder, i);


    }

    /**
     * Total is the PC count plus the recommended count; for example 3 recommended and 10 PC games
     * give 13 rows, positions 0 to 12.
     */
    @Override
    public int getItemCount() {
        int listSize = gameMenu.getMenugamePC().size() + gameMenu.getMenurecommended().size();
        return listSize;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher
     * activity; in that case nothing starts and false is returned.
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        } else {
            // Adds the launcher category before starting, so the app is opened through its
            // launcher entry.
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
            return true;
        }
    }

    /**
     * Writes the whole followed-game list for the current country as one comma-joined string at
     * GameFollow/uid/country, replacing what was stored there.
     */
    private void syncFollowsToFirebase() {
        String country = countryCode();
        // Requires a signed-in user; getUid() is called on fetchCurrentUser() without a null
        // check.
        String uid = SdkManager.getInstance().fetchCurrentUser().getUid();
        // Builds the list from the per-country key chosen by loadFollowedGames, not from
        // followGameKey.
        String followData = joinGameIds(loadFollowedGames());
        // setValue replaces that node's value; the listeners only log the outcome.
        FirebaseDatabase.getInstance().getReference().child("GameFollow").child(uid).child(country).setValue(followData)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // the next sync sends the latest list again
                        Log.d("test", "failure : " + e.toString());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("test", "success");

                    }
                });
    }


    /**
     * Maps the numeric countryCode to the two-letter name of the Firebase child node. Example: "5"
     * gives "vn"; any code not listed, including "2", falls back to "th".
     */
    private String countryCode() {
        switch (MainTabActivity.countryCode) {
            case "2":
                return "th";
            case "3":
                return "sg";
            case "5":
                return "vn";
            case "9":
                return "id";
            case "13":
                return "ph";
            case "15":
                return "my";
            default:
                return "th";
        }
    }

    /**
     * Reads the follow list stored under the country's resource key, using the same code table as
     * countryCode, so an unknown code also falls back to the Thai key.
     */
    private ArrayList<GameNotification> loadFollowedGames() {
        switch (MainTabActivity.countryCode) {
            case "2":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_th));
            case "3":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_sg));
            case "5":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_vn));
            case "9":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_id));
            case "13":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_ph));
            case "15":
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_my));
            default:
                return fragment.dataHelper.getFollowList(MasterApplication.getAppContext().getString(R.string.key_follow_game_th));
        }
    }

    /**
     * Joins game ids with commas and no trailing separator. Example: ids "12" then "7" give "12"
     * after the first pass and "12,7" after the second; an empty list gives "".
     */
    private String joinGameIds(ArrayList<GameNotification> followedGames) {

        String follow = "";
        for (int i = 0; i < followedGames.size(); i++) {
            // The first id is appended without a comma; every later one gets a leading comma.
            if (follow.length() == 0) {
                follow += followedGames.get(i).getGameid();
            } else {
                follow += "," + followedGames.get(i).getGameid();
            }
        }
        return follow;
    }

}
