/*
 * Puts the player window back into sticky immersive fullscreen after a dialog closes and shows the
 * controls again.
 */
package app.tvplayer;

import android.content.DialogInterface;
import android.view.View;

import com.example.anime_app.NativeTvPlayerActivity;

public final class ImmersiveRestoreListener implements DialogInterface.OnDismissListener {
    public final NativeTvPlayerActivity activity;

    public ImmersiveRestoreListener(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // These flags hide the status and navigation bars and keep them hidden after a swipe,
        // while the layout flags keep content laid out edge to edge.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.showControls(true);
    }
}
