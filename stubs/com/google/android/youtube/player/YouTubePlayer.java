// Stand-in for the YouTube Android Player API's YouTubePlayer: only its PlayerStyle, which the
// YouTube player activity is given.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }
}
