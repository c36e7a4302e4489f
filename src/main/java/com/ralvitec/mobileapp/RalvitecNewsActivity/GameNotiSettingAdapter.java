package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Adapter for Game notification settings page
 */

class GameNotiSettingAdapter extends RecyclerView.Adapter<GameNotiSettingAdapter.GameNotiViewHolder> {

    private Context context;
    private GameNotiSettingActivity activity;
    private ArrayList<String> gameIds;

    public GameNotiSettingAdapter(Context context, GameNotiSettingActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public GameNotiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_noti,parent,false);
        GameNotiViewHolder row = new GameNotiViewHolder(v);
        gameIds = new ArrayList<>();
        return row;
    }

    @Override
    public void onBindViewHolder(final GameNotiViewHolder holder, final int position) {

        //reset image view
        holder.gameIcon.setImageDrawable(null);

        // load the game icon from its URL
        ImageLoader.getInstance().displayImage(activity.followedGames.get(position).getGameiconurl(),holder.gameIcon, MainTabActivity.imageOptions);
        holder.gameName.setText(activity.followedGames.get(position).getGamename());
        // detach the listener of a recycled row so setting the state does not fire it
        holder.notiSwitch.setOnCheckedChangeListener(null);
        //set each noti switch to the correct default state
        if (hasNotiSetting(activity.followedGames.get(position).getGameid())){
            holder.notiSwitch.setChecked(true);
        } else{
            holder.notiSwitch.setChecked(false);
        }
        // The bound position is stored on the switch and read back when the listener is built, so
        // each listener acts on the game shown in that row.
        holder.notiSwitch.setTag(position);
        setupSwitchListener(holder.notiSwitch);
    }

    @Override
    public int getItemCount() {
        return activity.followedGames.size();
    }

    //checks if a game id is in the notification setting json
    public boolean hasNotiSetting(String gameId)
    {
        if (activity.settings == null) {
            return false;
        }
        try {
            // getString throws JSONException when the game id is not a key. That lands in the
            // catch, so a missing id and an empty value both read as off.
            if (activity.settings.getString(gameId).equals("")) // Check if the game id is there in the json and that the json has a non-empty value
            {
                return false;
            } else
            {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //sets the on checked change listener for the noti switch
    private void setupSwitchListener(Switch s) {



        // Captured once per bind. Positions shift if followedGames changes without rebinding, and
        // then the listener refers to a different game.
        final int position = (int) s.getTag();
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off passes only the game id. Turning it on passes the game id
                // together with "0".
                if (!isChecked) { // switch turned off
                    OneSignal.deleteTag(activity.followedGames.get(position).getGameid());
                    //analytics parameters for disabling game specific noti
                    Bundle bundle = new Bundle();
                    bundle.putString("View", context.getString(R.string.ppn_analytics_cat_noti_setting));
                    bundle.putString("Action", context.getString(R.string.ppn_analytics_button_off_noti));
                    bundle.putString("Game", activity.followedGames.get(position).getGamename());

                } else { // switch turned on
                    OneSignal.sendTag(activity.followedGames.get(position).getGameid(), "0");
                    //analytics parameters for enabling game specific noti
                    Bundle bundle = new Bundle();
                    bundle.putString("View", context.getString(R.string.ppn_analytics_cat_noti_setting));
                    bundle.putString("Action", context.getString(R.string.ppn_analytics_button_on_noti));
                    bundle.putString("Game", activity.followedGames.get(position).getGamename());

                }
            }
        });
    }

    class GameNotiViewHolder extends RecyclerView.ViewHolder {

        ImageView gameIcon;
        TextView gameName;
        Switch notiSwitch;


        public GameNotiViewHolder(View view) {

            super(view);

            gameIcon = (ImageView) view.findViewById(R.id.gameIcon);
            gameName = (TextView) view.findViewById(R.id.gameName);
            notiSwitch = (Switch) view.findViewById(R.id.btnOnOffNoti);
        }
    }

}
