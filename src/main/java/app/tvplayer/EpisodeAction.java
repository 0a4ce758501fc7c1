/*
 * Gives the player screen its episode actions as one Function0 type whose mode picks the action: 0
 * finishes with a result, 1 steps back one episode, 2 opens an episode picker dialog, and any
 * other value steps forward one. The picker hands the choice to EpisodePickListener and restores
 * immersive mode through ImmersiveRestoreListener when it closes.
 */
package app.tvplayer;

import android.app.AlertDialog;

import com.example.anime_app.NativeTvPlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class EpisodeAction implements Function0 {
    public final int mode;
    public final NativeTvPlayerActivity activity;

    public EpisodeAction(NativeTvPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                activity.finishWithResult();
                return Unit.INSTANCE;
            case 1:
                NativeTvPlayerActivity.switchEpisodeBy(activity, -1);
                return Unit.INSTANCE;
            case 2:
                String label;
                // With zero or one episode there is nothing to choose, so no dialog is shown.
                if (activity.episodes.size() <= 1) {
                    return Unit.INSTANCE;
                }
                int size = activity.episodes.size();
                String[] labels = new String[size];
                for (int i = 0; i < size; i++) {
                    EpisodeItem episode = activity.episodes.get(i);
                    // The label is the subtitle if it is not blank, otherwise the title, otherwise
                    // a number built from the one-based position, so index 2 shows 3.
                    if (!StringsKt.isBlank(episode.subtitle)) {
                        label = episode.subtitle;
                    } else {
                        label = episode.title;
                        if (StringsKt.isBlank(label)) {
                            label = "Серия " + (i + 1);
                        }
                    }
                    // Episodes with a blank URL stay listed but carry a suffix, so they can still
                    // be picked.
                    if (StringsKt.isBlank(episode.url)) {
                        label = label + " • нет ссылки";
                    }
                    labels[i] = label;
                }
                // The current episodeIndex is preselected, a blank activity title falls back to a
                // fixed heading, and the negative button has no listener, so it only closes the
                // dialog.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(StringsKt.isBlank(activity.title) ? "Выбор серии" : activity.title).setSingleChoiceItems(labels, activity.episodeIndex, new EpisodePickListener(activity)).setNegativeButton("Отмена", null).create();
                // Fires for a pick and for a cancel alike, since EpisodePickListener dismisses the
                // dialog too.
                dialog.setOnDismissListener(new ImmersiveRestoreListener(activity));
                dialog.show();
                return Unit.INSTANCE;
            default:
                NativeTvPlayerActivity.switchEpisodeBy(activity, 1);
                return Unit.INSTANCE;
        }
    }
}
