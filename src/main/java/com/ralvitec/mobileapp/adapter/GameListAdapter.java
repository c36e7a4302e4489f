/*
 * Shows a list of games in a RecyclerView from one MenuResponse, with recommended games first and
 * mobile games after them. Each row offers follow, install-or-launch and open-details actions.
 * Every row index is split against the size of the recommended list to pick the list and item it
 * belongs to, and that index is stored as a view tag so click listeners can find the item again. A
 * follow click updates the host fragment's dataHelper store, sends the change to a web endpoint
 * whose returned count is written back into the menu before a full refresh, sets or deletes a
 * OneSignal tag, and then writes the whole followed-id list to Firebase. Install and launch clicks
 * either start the game's package or open its store page.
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.MasterApplication;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.fragment.AllGamesMobileFragment;
import com.ralvitec.mobileapp.model.GameFollowStatus;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.model.MenuResponse;
import com.welriria.android.SdkManager;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {

    private Context context;
    /**
     * Source for every row. Both of its lists are read by index on each bind and click, and
     * postFollowUpdate rewrites follow counts inside it.
     */
    private MenuResponse menu;
    private ArrayList<String> gameIds;

    /**
     * Last follow-count response parsed in postFollowUpdate; it is read only inside that callback.
     */
    private GameFollowStatus followResult;
    /**
     * Fragment that owns dataHelper, the local follow store, and that starts the detail screen for
     * a result.
     */
    private AllGamesMobileFragment host;

    /**
     * Only keeps references and loads nothing, so both lists in menu must be non-null before the
     * RecyclerView calls getItemCount.
     */
    public GameListAdapter(MenuResponse menu, Context ctx, AllGamesMobileFragment frg) {
        this.menu = menu;
        this.context = ctx;
        this.host = frg;
    }

    /**
     * Picks the row layout from the getItemViewType result: 0 gives all_game_row, and 2, the
     * recommended type, falls to default and gives recommend_row. Every layout shares
     * GameViewHolder, and inflating with attachToRoot false leaves attaching the row to the
     * RecyclerView.
     */
    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        GameViewHolder viewHolder;
        switch (type) {
            case 1:
                View v = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.recommend_app_row, viewGroup, false);
                viewHolder = new GameViewHolder(v);
                gameIds = new ArrayList<>();
                break;
            case 0:
                View v2 = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.all_game_row, viewGroup, false);
                viewHolder = new GameViewHolder(v2);
                gameIds = new ArrayList<>();
                break;
            default:
                View v3 = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.recommend_row, viewGroup, false);
                viewHolder = new GameViewHolder(v3);
                gameIds = new ArrayList<>();
                break;
        }
        return viewHolder;
    }

    // recommended games come first, followed by all mobile games
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 recommended games, positions 0 to 2 return 2 and positions from 3 onward
        // return 0.
        if (position < menu.getMenurecommended().size()) return 2;
        else return 0;
    }

    /**
     * Fills one row from whichever list the position falls in and rebinds every listener, because
     * a recycled holder may last have shown another item. The adapter position, not the list
     * index, is stored as a tag on the card and the follow buttons so the shared listeners can
     * find the item on click.
     */
    @Override
    public void onBindViewHolder(GameViewHolder gameViewHolder, final int i) {
        if (i >= menu.getMenurecommended().size()) {
            // Example: with 3 recommended games, adapter position 5 maps to mobile index 2.
            int position = i - menu.getMenurecommended().size();
            // Only the first mobile row shows the header band with the all-mobile title; the else
            // branch hides it again on recycled holders.
            if (i == menu.getMenurecommended().size()) {
                gameViewHolder.headBand.setVisibility(View.VISIBLE);
                gameViewHolder.headTitle.setText(context.getResources().getString(R.string.game_allmoblie));

            } else {
                gameViewHolder.headBand.setVisibility(View.GONE);
            }
            // The card tag is the adapter position; bindCardClick subtracts the recommended size
            // again to reach the mobile item.
            gameViewHolder.cardView.setTag(i);
            gameViewHolder.gameName.setText(menu.getMenugameMobile().get(position).getGames_detail_info_gamename());
            gameViewHolder.gameDesc.setText(menu.getMenugameMobile().get(position).getGames_detail_info_type());
            Picasso.with(context)
                    .load(menu.getMenugameMobile().get(position).getGames_detail_infologogame150())
                    .into(gameViewHolder.gameImage);
            // Both follow buttons get the tag here, because bindFollowButtons below attaches
            // listeners to both of them.
            gameViewHolder.followButton.setTag(i);
            gameViewHolder.followingButton.setTag(i);
            // The shown count comes from the menu item, which postFollowUpdate overwrites with the
            // server's value after a click.
            gameViewHolder.followCount.setText(menu.getMenugameMobile().get(position).getGames_follow());

            // Exactly one of follow and following is made visible, chosen from the local follow
            // store and not from the count.
            if (host.dataHelper.isFollowed(MainTabActivity.followGameKey, menu.getMenugameMobile().get(position).getGames_detail_cms_gameid())) {
                gameViewHolder.followButton.setVisibility(View.GONE);
                gameViewHolder.followingButton.setVisibility(View.VISIBLE);
            } else {
                gameViewHolder.followButton.setVisibility(View.VISIBLE);
                gameViewHolder.followingButton.setVisibility(View.GONE);
            }

            // An empty Android URL means the game offers no install or launch action, so both
            // buttons are hidden and no install listener is bound.
            if (menu.getMenugameMobile().get(position).getGames_detail_info_androidurl().equals("")) {
                gameViewHolder.launchButton.setVisibility(View.GONE);
                gameViewHolder.installButton.setVisibility(View.GONE);
            } else {
                // The androidscheme field serves as the package name both for this check and for
                // launching the game or opening its store page.
                boolean isInstalled = isPackageInstalled(menu.getMenugameMobile().get(position).getGames_detail_info_androidscheme());
                if(isInstalled){
                    gameViewHolder.installButton.setVisibility(View.GONE);
                    gameViewHolder.launchButton.setVisibility(View.VISIBLE);
                }else{
                    gameViewHolder.installButton.setVisibility(View.VISIBLE);
                    gameViewHolder.launchButton.setVisibility(View.GONE);
                }

                // Both buttons get behaviour fixed by isInstalled as it was at bind time;
                // installing or removing the game later takes effect only on the next bind.
                bindInstallButtons(
                        gameViewHolder.installButton,
                        gameViewHolder.launchButton,
                        isInstalled,
                        menu.getMenugameMobile().get(position).getGames_detail_info_androidscheme());
            }


            bindFollowButtons(gameViewHolder.followButton, gameViewHolder.followingButton);
            bindCardClick(gameViewHolder.cardView);

        } else {
            // In the recommended section only position 0 shows the header band.
            if (i == 0) gameViewHolder.headBand.setVisibility(View.VISIBLE);
            else gameViewHolder.headBand.setVisibility(View.GONE);
            gameViewHolder.cardView.setTag(i);
            gameViewHolder.gameName.setText(menu.getMenurecommended().get(i).getGames_detail_info_gamename());
            gameViewHolder.gameDesc.setText(menu.getMenurecommended().get(i).getGames_detail_info_type());
            Picasso.with(context)
                    .load(menu.getMenurecommended().get(i).getGames_detail_infologogame150())
                    .into(gameViewHolder.gameImage);
            // Recommended rows also load a cover image, which mobile rows do not.
            Picasso.with(context)
                    .load(menu.getMenurecommended().get(i).getGames_detail_coverImage414())
                    .into(gameViewHolder.gameCover);
            gameViewHolder.followCount.setText(menu.getMenurecommended().get(i).getGames_follow());

            // Unlike the mobile branch, only the visible button of the pair gets the tag and a
            // listener, through bindFollowButton.
            if (host.dataHelper.isFollowed(MainTabActivity.followGameKey, menu.getMenurecommended().get(i).getGames_detail_cms_gameid())) {
                gameViewHolder.followingButton.setVisibility(View.VISIBLE);
                gameViewHolder.followingButton.setTag(i);
                gameViewHolder.followButton.setVisibility(View.GONE);
                bindFollowButton(gameViewHolder.followingButton);
            } else {
                gameViewHolder.followButton.setVisibility(View.VISIBLE);
                gameViewHolder.followButton.setTag(i);
                gameViewHolder.followingButton.setVisibility(View.GONE);
                bindFollowButton(gameViewHolder.followButton);
            }

            // Follows the same empty-URL rule as mobile rows, but only the visible button of
            // install and launch is bound.
            if (menu.getMenurecommended().get(i).getGames_detail_info_androidurl().equals("")) {
                gameViewHolder.installButton.setVisibility(View.GONE);
                gameViewHolder.launchButton.setVisibility(View.GONE);
            } else {
                boolean isInstalled = isPackageInstalled(menu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                if(isInstalled){
                    gameViewHolder.launchButton.setVisibility(View.VISIBLE);
                    gameViewHolder.installButton.setVisibility(View.GONE);
                    bindInstallButton(gameViewHolder.launchButton, isInstalled, menu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                }else{
                    gameViewHolder.installButton.setVisibility(View.VISIBLE);
                    gameViewHolder.launchButton.setVisibility(View.GONE);
                    bindInstallButton(gameViewHolder.installButton, isInstalled, menu.getMenurecommended().get(i).getGames_detail_info_androidscheme());
                }


            }


            // The card tag was set to the recommended index above, which equals the adapter
            // position in this section.
            bindCardClick(gameViewHolder.cardView);
        }
    }

    /**
     * Attaches one click action whose branch is fixed by installed at bind time. If installed is
     * true, it starts the package through launchApp and ignores that method's false result. If
     * installed is false, it opens the package's store page through a market URI.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity, and any
     * exception from startActivity, such as no app handling market URIs, is only logged.
     */
    private void bindInstallButton(final Button button, final boolean installed, final String packageName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static MainTabActivity.cacheEnabled flag on every click, before
                // either branch runs.
                MainTabActivity.cacheEnabled = false;
                if (installed) {
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("error", "error : " + ex.toString());
                    }
                }
            }
        });
    }

    /**
     * Gives the install and launch buttons identical listeners with the same logic as
     * bindInstallButton, so whichever button is visible acts on the installed flag and not on its
     * own label.
     */
    private void bindInstallButtons(final Button btnInstall, final Button btnLaunch, final boolean installed, final String packageName) {
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabActivity.cacheEnabled = false;
                if (installed) {
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("error", "error : " + ex.toString());
                    }
                }
            }
        });

        btnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabActivity.cacheEnabled = false;
                if (installed) {
                    launchApp(context, packageName);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("error", "error : " + ex.toString());
                    }
                }
            }
        });
    }

    /**
     * Toggles the follow state of the item at the clicked button's tag position. The branch comes
     * from the local store at click time, not from which button was pressed. A game that is not
     * followed is saved with its id, name and logo and posted with count "1". A followed game is
     * removed and posted with "0". syncFollows then uploads the resulting list.
     */
    private void bindFollowButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Precondition: the button carries an Integer tag set in onBindViewHolder, which
                // this cast unboxes.
                int pos = (int) v.getTag();

                if (pos >= menu.getMenurecommended().size()) {
                    int position = pos - menu.getMenurecommended().size();
                    String newFollow = menu.getMenugameMobile().get(position).getGames_detail_cms_gameid();
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, newFollow)) {
                        GameNotification gameFollow = new GameNotification(menu.getMenugameMobile().get(position).getGames_detail_cms_gameid(),
                                menu.getMenugameMobile().get(position).getGames_detail_info_gamename(),
                                menu.getMenugameMobile().get(position).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        // The position is passed on so the count returned by the server is written
                        // to this same item.
                        postFollowUpdate(newFollow, "1", pos);
                        // The OneSignal tag key is the game id; the value "0" is sent on follow,
                        // and the key is deleted on unfollow.
                        OneSignal.sendTag(newFollow,"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, newFollow);
                        postFollowUpdate(newFollow, "0", pos);
                        OneSignal.deleteTag(newFollow);
                    }
                } else {
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid())) {
                        GameNotification gameFollow = new GameNotification(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),
                                menu.getMenurecommended().get(pos).getGames_detail_info_gamename(),
                                menu.getMenurecommended().get(pos).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "1", pos);
                        OneSignal.sendTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "0", pos);
                        OneSignal.deleteTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                    }
                }
                // Runs after the local store has changed, so the uploaded list already includes or
                // excludes this game.
                syncFollows();
            }
        });
    }

    /**
     * Binds the follow and following buttons with the same toggle as bindFollowButton. Because
     * each click reads the store first, pressing either button flips the current state.
     */
    private void bindFollowButtons(Button btnFollow, Button btnFollowing) {
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                if (pos >= menu.getMenurecommended().size()) {
                    int position = pos - menu.getMenurecommended().size();
                    String newFollow = menu.getMenugameMobile().get(position).getGames_detail_cms_gameid();
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, newFollow)) {
                        GameNotification gameFollow = new GameNotification(menu.getMenugameMobile().get(position).getGames_detail_cms_gameid(),
                                menu.getMenugameMobile().get(position).getGames_detail_info_gamename(),
                                menu.getMenugameMobile().get(position).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        postFollowUpdate(newFollow, "1", pos);
                        OneSignal.sendTag(newFollow,"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, newFollow);
                        postFollowUpdate(newFollow, "0", pos);
                        OneSignal.deleteTag(newFollow);
                    }
                } else {
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid())) {
                        GameNotification gameFollow = new GameNotification(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),
                                menu.getMenurecommended().get(pos).getGames_detail_info_gamename(),
                                menu.getMenurecommended().get(pos).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "1", pos);
                        OneSignal.sendTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "0", pos);
                        OneSignal.deleteTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                    }
                }
                syncFollows();
            }
        });

        btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                if (pos >= menu.getMenurecommended().size()) {
                    int position = pos - menu.getMenurecommended().size();
                    String newFollow = menu.getMenugameMobile().get(position).getGames_detail_cms_gameid();
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, newFollow)) {
                        GameNotification gameFollow = new GameNotification(menu.getMenugameMobile().get(position).getGames_detail_cms_gameid(),
                                menu.getMenugameMobile().get(position).getGames_detail_info_gamename(),
                                menu.getMenugameMobile().get(position).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        postFollowUpdate(newFollow, "1", pos);
                        OneSignal.sendTag(newFollow,"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, newFollow);
                        postFollowUpdate(newFollow, "0", pos);
                        OneSignal.deleteTag(newFollow);
                    }
                } else {
                    if (!host.dataHelper.isFollowed(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid())) {
                        GameNotification gameFollow = new GameNotification(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),
                                menu.getMenurecommended().get(pos).getGames_detail_info_gamename(),
                                menu.getMenurecommended().get(pos).getGames_detail_infologogame150(),
                                true);
                        host.dataHelper.saveFollow(gameFollow, MainTabActivity.followGameKey);
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "1", pos);
                        OneSignal.sendTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(),"0");
                    } else {
                        host.dataHelper.removeFollow(MainTabActivity.followGameKey, menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                        postFollowUpdate(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid(), "0", pos);
                        OneSignal.deleteTag(menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                    }
                }
                syncFollows();
            }
        });
    }

    /**
     * Sends the follow change as a GET request with gameid, count and the raw
     * MainTabActivity.countryCode as location. On success the JSON field "result" is a string that
     * Gson parses into GameFollowStatus. Its follow value replaces the count of the item at
     * position, using the same split as onBindViewHolder. No failure callback is overridden, so a
     * failed request leaves the shown count as it was.
     */
    private void postFollowUpdate(String gameId, String count, final int position) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The no-cache request header asks caches not to answer from a stored copy, so the
        // returned count reflects this change.
        client.addHeader("Cache-Control", "no-cache");
        String endpoint = "http://mobileapi.example/th/apimobile/app2017/get_updatefollow.php";

        String params = "gameid=" + gameId;
        params += "&count=" + count;
        params += "&location=" + MainTabActivity.countryCode;

        client.get(context, endpoint + "?" + params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {
                    // getString throws JSONException when "result" is missing; the catch below
                    // leaves the stored count unchanged.
                    followResult = gson.fromJson(response.getString("result"), GameFollowStatus.class);

                    // Example: with 3 recommended games, position 4 updates mobile index 1.
                    if(position>=menu.getMenurecommended().size()){
                        menu.getMenugameMobile().get(position-menu.getMenurecommended().size()).setGames_follow(followResult.getFollow());

                    }else{
                        menu.getMenurecommended().get(position).setGames_follow(followResult.getFollow());
                    }
                    // Refreshes every row, which also rebinds listeners and reads follow state
                    // from the store again.
                    notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the views for all three row layouts. findViewById returns null for an id the inflated
     * layout lacks, so any field whose id is absent from that layout stays null.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView gameImage, gameCover;
        TextView gameName, gameDesc, followCount;
        View defaultLine, lastLine;

        LinearLayout headBand;
        TextView headTitle;
        Button followButton, followingButton, launchButton, installButton;

        public GameViewHolder(View v) {
            super(v);
            // This is the card whose tag bindCardClick reads on each click.
            cardView = (CardView) v.findViewById(R.id.cv);
            gameImage = (ImageView) v.findViewById(R.id.gameImg);
            gameCover = (ImageView) v.findViewById(R.id.gameCover);
            gameName = (TextView) v.findViewById(R.id.gameName);
            gameDesc = (TextView) v.findViewById(R.id.desGame);
            followCount = (TextView) v.findViewById(R.id.sumFollow_txt);
            defaultLine = v.findViewById(R.id.line_default_hot_game_row);
            lastLine = v.findViewById(R.id.line_last_hot_game_row);

            headBand = (LinearLayout) v.findViewById(R.id.headBand);
            headTitle = (TextView) v.findViewById(R.id.headTitle);

            followButton = (Button) v.findViewById(R.id.btnFollow);
            followingButton = (Button) v.findViewById(R.id.btnFollowing);
            launchButton = (Button) v.findViewById(R.id.btnLaunch);
            installButton = (Button) v.findViewById(R.id.btnInstall);
        }
    }

    /**
     * Opens GameMainActivity for the card's item. The position is read from the card's tag at
     * click time rather than captured, so a recycled card opens whatever item it last showed. The
     * extras carry the item's id, name, images, social and support links, follow count, Android
     * URL and package. Starting through the host fragment with
     * MainTabActivity.gameDetailRequestCode sends the result back to that fragment.
     */
    private void bindCardClick(final CardView cardView) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                int pos = (int) cardView.getTag();
                if (pos >= menu.getMenurecommended().size()) {
                    int position = pos - menu.getMenurecommended().size();
                    intent = new Intent(context, GameMainActivity.class);
                    intent.putExtra("gameid", menu.getMenugameMobile().get(position).getGames_detail_cms_gameid());
                    intent.putExtra("gamename", menu.getMenugameMobile().get(position).getGames_detail_info_gamename());
                    intent.putExtra("gamecover", menu.getMenugameMobile().get(position).getGames_detail_coverImage828());
                    intent.putExtra("gameImage", menu.getMenugameMobile().get(position).getGames_detail_iconGame306());
                    intent.putExtra("game_link_facebook", menu.getMenugameMobile().get(position).getGames_detail_social_facebook());
                    intent.putExtra("game_link_youtube", menu.getMenugameMobile().get(position).getGames_detail_social_youtube());
                    intent.putExtra("link_support", menu.getMenugameMobile().get(position).getGames_detail_support_url());
                    intent.putExtra("link_livechat", menu.getMenugameMobile().get(position).getGames_detail_support_livechaturl());
                    intent.putExtra("link_faq", menu.getMenugameMobile().get(position).getGames_detail_support_faqurl());
                    intent.putExtra("link_forum", menu.getMenugameMobile().get(position).getGames_detail_support_forumurl());
                    intent.putExtra("gamefollower", menu.getMenugameMobile().get(position).getGames_follow());
                    intent.putExtra("gameType", menu.getMenugameMobile().get(position).getGames_detail_info_type());
                    // gameCategory marks the source list: "mobile" in this branch and
                    // "mobileRecommended" in the recommended branch.
                    intent.putExtra("gameCategory", "mobile");
                    intent.putExtra("gameAndroidURL", menu.getMenugameMobile().get(position).getGames_detail_info_androidurl());
                    intent.putExtra("gameAndroidScheme", menu.getMenugameMobile().get(position).getGames_detail_info_androidscheme());
                    host.startActivityForResult(intent, MainTabActivity.gameDetailRequestCode);
                } else {
                    intent = new Intent(context, GameMainActivity.class);
                    intent.putExtra("gameid", menu.getMenurecommended().get(pos).getGames_detail_cms_gameid());
                    intent.putExtra("gamename", menu.getMenurecommended().get(pos).getGames_detail_info_gamename());
                    intent.putExtra("gamecover", menu.getMenurecommended().get(pos).getGames_detail_coverImage828());
                    intent.putExtra("gameImage", menu.getMenurecommended().get(pos).getGames_detail_iconGame306());
                    intent.putExtra("game_link_facebook", menu.getMenurecommended().get(pos).getGames_detail_social_facebook());
                    intent.putExtra("game_link_youtube", menu.getMenurecommended().get(pos).getGames_detail_social_youtube());
                    intent.putExtra("link_support", menu.getMenurecommended().get(pos).getGames_detail_support_url());
                    intent.putExtra("link_livechat", menu.getMenurecommended().get(pos).getGames_detail_support_livechaturl());
                    intent.putExtra("link_faq", menu.getMenurecommended().get(pos).getGames_detail_support_faqurl());
                    intent.putExtra("link_forum", menu.getMenurecommended().get(pos).getGames_detail_support_forumurl());
                    intent.putExtra("gamefollower", menu.getMenurecommended().get(pos).getGames_follow());
                    intent.putExtra("gameType", menu.getMenurecommended().get(pos).getGames_detail_info_type());
                    intent.putExtra("gameCategory", "mobileRecommended");
                    intent.putExtra("gameAndroidURL", menu.getMenurecommended().get(pos).getGames_detail_info_androidurl());
                    intent.putExtra("gameAndroidScheme", menu.getMenurecommended().get(pos).getGames_detail_info_androidscheme());
                    host.startActivityForResult(intent, MainTabActivity.gameDetailRequestCode);
                }
            }
        });
    }

    /**
     * Asks PackageManager for the package's info; a NameNotFoundException means the package is not
     * installed, and any successful lookup means it is. The result object itself is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Starts the package's launcher activity and returns true. It returns false without starting
     * anything when PackageManager has no launch intent for the package, for example when the
     * package is not installed. Being static, it needs only a Context; the callers in this adapter
     * ignore the result.
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(launchIntent);

        return true;
    }

    @Override
    public int getItemCount() {
        // Recommended rows plus mobile rows; for example, 3 and 5 give 8 rows at positions 0 to 7.
        return menu.getMenugameMobile().size() + menu.getMenurecommended().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    //sync follow status; a failure is logged and the next sync sends the full list again
    private void syncFollows(){
        // The short code from getCountryCode picks the Firebase child, so each country's list is
        // stored separately under the user.
        String country = getCountryCode();
        // The uid of SdkManager's current user is the path segment above the country.
        String userId = SdkManager.getInstance().fetchCurrentUser().getUid();
        String followGames = joinGameIds(getFollowedGames());

        DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference()
                .child("GameFollow")
                .child(userId)
                .child(country);
        // setValue replaces the whole value stored at GameFollow/uid/country with the comma-joined
        // string rather than applying a change, and an empty follow list writes an empty string.
        ref.setValue(followGames)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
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
     * Maps MainTabActivity.countryCode to the short code used as the Firebase path segment. For
     * example, "13" gives "ph", and any code not listed falls back to "th", the same result as
     * "2".
     */
    private String getCountryCode(){
        String country = "";
        switch(MainTabActivity.countryCode){
            case "9":
                country = "id";
                break;
            case "3":
                country = "sg";
                break;
            case "13":
                country = "ph";
                break;
            case "15":
                country = "my";
                break;
            case "2":
                country = "th";
                break;
            case "5":
                country = "vn";
                break;
            default:
                country = "th";
        }
        return country;
    }

    /**
     * Loads the followed list through host.dataHelper under a string-resource key picked by the
     * same country codes as getCountryCode. It uses the same fallback: an unlisted code reads the
     * key used for "2". Example: "15" reads key_follow_game_my.
     */
    private ArrayList<GameNotification> getFollowedGames(){
        ArrayList<GameNotification> followCache;

        switch(MainTabActivity.countryCode){
            case "9":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_id));
                break;
            case "3":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_sg));
                break;
            case "13":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_ph));
                break;
            case "15":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_my));
                break;
            case "2":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_th));
                break;
            case "5":
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_vn));
                break;
            default:
                followCache = host.dataHelper.loadFollowed(MasterApplication.getAppContext().getString(R.string.key_follow_game_th));
        }
        return followCache;
    }

    /**
     * Joins game ids with commas and no trailing separator. For example, ids 10 and 22 give
     * "10,22", and an empty list gives an empty string.
     */
    private String joinGameIds(ArrayList<GameNotification> followCache){
        String ids = "";

        for(int i =0; i<followCache.size(); i++){
            if(ids.length()==0)  ids += followCache.get(i).getGameid();
            else ids+=","+followCache.get(i).getGameid();
        }
        return ids;
    }
}
