package app.tvplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.anime_app.NativeTvPlayerActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * One player control action. Mode 0 finishes with a result, 1 steps back one episode, 2 opens the
 * episode picker, and any other value steps forward.
 */
public final class EpisodeAction implements Function0 {
    public final int mode;
    public final NativeTvPlayerActivity activity;

    public EpisodeAction(NativeTvPlayerActivity nativeTvPlayerActivity,int v
    ) {
        this.mode=v;
        this.activity=nativeTvPlayerActivity;
      
    }


    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        NativeTvPlayerActivity nativeTvPlayerActivity = activity;
        switch (mode) {
            case 0:
               nativeTvPlayerActivity.finishWithResult();
                return unit;
            case 1:
                NativeTvPlayerActivity.switchEpisodeBy(nativeTvPlayerActivity, -1);
                return unit;
            case 2:
                String strE;
                // The picker is not shown for zero or one episode.
                if (nativeTvPlayerActivity.episodes.size() <= 1) {
                    return unit;
                }
                List arrayList = nativeTvPlayerActivity.episodes;
                int size = arrayList.size();
                String[] strArr = new String[size];
                // Labels keep the order of episodes, so a picked position is an episode index. A
                // label is the subtitle, else the title, else built from the 1-based position; a
                // blank url adds the no-link marker.
                for (int i2 = 0; i2 < size; i2++) {
                    EpisodeItem e = (EpisodeItem) arrayList.get(i2);
                    if (!StringsKt.isBlank(e.subtitle)) {
                        strE = e.subtitle;
                    } else {
                        strE = e.title;
                        if (StringsKt.isBlank(strE)) {
                            strE = "Серия " + (i2 + 1);
                        }
                    }
                    if (StringsKt.isBlank(e.url)) {
                        strE = strE + " • нет ссылки";
                    }
                    strArr[i2] = strE;
                }
                // The current episodeIndex is preselected, and a blank title falls back to the
                // default heading.
                AlertDialog alertDialogCreate = new AlertDialog.Builder(nativeTvPlayerActivity).setTitle(StringsKt.isBlank(nativeTvPlayerActivity.title) ? "Выбор серии" : nativeTvPlayerActivity.title).setSingleChoiceItems((CharSequence[]) strArr, nativeTvPlayerActivity.episodeIndex, (DialogInterface.OnClickListener) new EpisodePickListener(nativeTvPlayerActivity)).setNegativeButton("Отмена", (DialogInterface.OnClickListener) null).create();
                alertDialogCreate.setOnDismissListener((DialogInterface.OnDismissListener) new ImmersiveRestoreListener(nativeTvPlayerActivity));
                alertDialogCreate.show();
                return unit;
            default:
                NativeTvPlayerActivity.switchEpisodeBy(nativeTvPlayerActivity, 1);
                return unit;
        }
    }
}
