package app.tvplayer;

import android.content.DialogInterface;

import com.example.anime_app.NativeTvPlayerActivity;

public final class ImmersiveRestoreListener implements DialogInterface.OnDismissListener {
     public final NativeTvPlayerActivity activity;

    public ImmersiveRestoreListener(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
         // Dismiss fires for both a pick and Cancel, so the system UI flags and controls are
         // restored however the picker closes.
         this.activity .getWindow().getDecorView().setSystemUiVisibility(5894);

          activity.showControls(true);
    }
}
