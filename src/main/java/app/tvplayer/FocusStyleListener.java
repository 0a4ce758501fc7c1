/*
 * Restyles a text button each time it gains or loses focus and shows the player controls when
 * focus arrives, so remote navigation both highlights the button and keeps the controls on screen.
 */
package app.tvplayer;

import android.view.View;
import android.widget.TextView;

import com.example.anime_app.NativeTvPlayerActivity;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final NativeTvPlayerActivity activity;

    public FocusStyleListener(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        TextView textView;
        FocusStyle focusStyle;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = null;
        }
        // Views that are not TextViews are ignored entirely.
        if (textView == null) {
            return;
        }
        if (hasFocus) {
            // Only gaining focus reveals the controls, and losing focus does not hide them.
            activity.showControls(true);
        }
        Object tag = textView.getTag();
        if (tag instanceof FocusStyle) {
            focusStyle = (FocusStyle) tag;
        } else {
            focusStyle = null;
        }
        if (focusStyle == null) {
            // An untagged view, or one whose tag is not a FocusStyle, is styled as SECONDARY.
            focusStyle = FocusStyle.SECONDARY;
        }
        activity.styleButton(textView, focusStyle, hasFocus);
    }
}
