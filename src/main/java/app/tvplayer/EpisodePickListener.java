/*
 * Turns a tap in the episode picker dialog into an episode change.
 */
package app.tvplayer;

import android.content.DialogInterface;

import com.example.anime_app.NativeTvPlayerActivity;

public final class EpisodePickListener implements DialogInterface.OnClickListener {
    public final NativeTvPlayerActivity activity;

    public EpisodePickListener(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // `which` is the tapped row, and the rows were built in episode-list order, so it is used
        // directly as the episode index and tagged "manual".
        activity.requestEpisodeChange("manual", which);
        dialog.dismiss();
    }
}
