// Stand-in for media3's PlayerView (media3 is not served here; video output is a device part): a
// FrameLayout whose controller is one focusable play/pause control. showController() shows it for
// the show timeout, then it hides; each change is told to the ControllerVisibilityListener. The
// shutter colour paints the view; the other setters are kept as settings.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {
    private final TextView playPauseButton;
    private final Runnable hideController = () -> setControllerVisibility(View.INVISIBLE);
    private Player player;
    private ControllerVisibilityListener controllerVisibilityListener;
    private boolean useController = true;
    private boolean controllerAutoShow = true;
    private int controllerShowTimeoutMs = 5000;
    private int showBuffering;

    public PlayerView(Context context) {
        super(context);
        playPauseButton = new TextView(context);
        playPauseButton.setTextColor(Color.WHITE);
        playPauseButton.setBackgroundColor(0xCC303030);
        playPauseButton.setTextSize(18.0f);
        playPauseButton.setPadding(48, 24, 48, 24);
        playPauseButton.setFocusable(true);
        playPauseButton.setVisibility(View.INVISIBLE);
        playPauseButton.setOnClickListener(view -> {
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            showController();
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public void setPlayer(Player player) {
        // Only stored in this stub, unlike media3, which also attaches the player's video output
        // and listens to its events.
        this.player = player;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            setControllerVisibility(View.INVISIBLE);
        }
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        // Only stored in this stub, unlike media3, which uses it to show the controller by itself
        // around playback.
        this.controllerAutoShow = controllerAutoShow;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setShowBuffering(int showBuffering) {
        // Only stored in this stub, unlike media3, which shows a buffering spinner by this
        // setting.
        this.showBuffering = showBuffering;
    }

    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Shows the controller (restarting its timeout) with the label of what a press will do. */
    public void showController() {
        if (!useController) {
            return;
        }
        playPauseButton.setText(player != null && player.getPlayWhenReady() ? "Пауза" : "Играть");
        setControllerVisibility(View.VISIBLE);
        removeCallbacks(hideController);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideController, controllerShowTimeoutMs);
        }
    }

    private void setControllerVisibility(int visibility) {
        if (playPauseButton.getVisibility() != visibility) {
            playPauseButton.setVisibility(visibility);
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChanged(visibility);
            }
        }
    }
}
