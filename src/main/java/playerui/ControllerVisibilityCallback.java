/*
 * Links the PlayerView controller's visibility to the activity's own overlay. A visible controller
 * calls the activity's showControls. A hidden one clears controlsVisible at once, then fades the
 * overlay over 180 ms and removes it from layout.
 */
package playerui;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.example.anime_app.NativeTvPlayerActivity;

/**
 * Keeps the overlay in step with the PlayerView controller: shown with it, and faded out then
 * gone when it hides, so that the next DPAD_UP opens the overlay again.
 */
public final class ControllerVisibilityCallback implements PlayerView.ControllerVisibilityListener {
    public final NativeTvPlayerActivity activity;

    public ControllerVisibilityCallback(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            activity.showControls(false);
            return;
        }
        activity.controlsVisible = false;
        View overlay = activity.controlsOverlay;
        if (overlay == null) {
            return;
        }
        // Cancelling first stops a fade that is already running, so the new fade starts from the
        // current alpha. The GONE end action runs only if this fade finishes, not if a later show
        // cancels it.
        overlay.animate().cancel();
        overlay.animate().alpha(0.0f).setDuration(180L).withEndAction(() -> overlay.setVisibility(View.GONE)).start();
    }
}
