// Stand-in for ytpa's YouTubePlayerActivity (com.thefinestartist.ytpa): there is no player, so the
// screen shows the id of the video it was given. Declared in the manifest.
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only the video id and animation extras are read. The style, orientation, audio UI and error
 * extras, which ytpa's player applies, are ignored here.
 */
public class YouTubePlayerActivity extends Activity {
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_PLAYER_STYLE = "player_style";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_SHOW_AUDIO_UI = "show_audio_ui";
    public static final String EXTRA_HANDLE_ERROR = "handle_error";
    public static final String EXTRA_ANIM_ENTER = "anim_enter";
    public static final String EXTRA_ANIM_EXIT = "anim_exit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(videoId == null ? "No video" : "YouTube video " + videoId);
        setContentView(view);
    }

    @Override
    public void finish() {
        super.finish();
        int enter = getIntent().getIntExtra(EXTRA_ANIM_ENTER, 0);
        int exit = getIntent().getIntExtra(EXTRA_ANIM_EXIT, 0);
        if (enter != 0 || exit != 0) overridePendingTransition(enter, exit);
    }
}
