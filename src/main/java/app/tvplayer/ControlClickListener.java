/*
 * Wraps a player control's click so that each press first brings the player controls back and then
 * runs the wrapped action.
 */
package app.tvplayer;

import android.view.View;

import com.example.anime_app.NativeTvPlayerActivity;

import kotlin.jvm.functions.Function0;

public final class ControlClickListener implements View.OnClickListener {
    public final NativeTvPlayerActivity activity;

    public final Function0 action;

    public ControlClickListener(NativeTvPlayerActivity nativeTvPlayerActivity, Function0 function0) {
        this.activity = nativeTvPlayerActivity;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        // Runs before the action, so even a control whose action changes the screen reveals the
        // controls.
        activity.showControls(true);
        this.action.invoke();
    }
}
