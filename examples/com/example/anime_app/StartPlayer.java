/*
 * Runs the app once from the command line and prints what a user would see. It launches
 * MainActivity through DartSide and builds the call's arguments from JSON system properties. It
 * then either sends one plain MethodCall or opens the native player. For the player it replays a
 * comma-separated key script, printing the player's screen after each step. At the end it prints
 * whatever the Dart side's reply holds. The only state is the DartSide instance and its
 * playerReply, which stays unanswered until the finished player's result is handed back.
 */
package com.example.anime_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users do (`mvn -q -Pstart test`, see the README): Android launches
 * MainActivity, the Dart side sends the one MethodCall named by -Dchannel, -Dmethod and -Dargs,
 * and for openNativeTvPlayer the remote keys in -Dkeys are pressed on the player, the screen
 * printed after each. It only launches, sends, presses and prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {
    @Test
    public void start() throws Exception {
        DartSide dart = new DartSide();
        String channel = System.getProperty("channel", "anime_app/player");
        String method = System.getProperty("method", "openNativeTvPlayer");
        // The default "{}" gives an empty argument map, so the handler sees every argument as
        // absent and applies its own defaults.
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        Map<String, Object> arguments = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // JSONObject.NULL is turned into a real null here, so an explicit {"title": null}
            // arrives at the handler the same way as a missing key.
            arguments.put(key, json.isNull(key) ? null : json.get(key));
        }
        System.out.println("> " + channel + " " + method + " " + json);
        DartSide.Reply reply;
        // Only the exact pair of player channel and openNativeTvPlayer starts an activity. Any
        // other pair, including other methods on the player channel, is just sent and answered in
        // place.
        if (!channel.equals("anime_app/player") || !method.equals("openNativeTvPlayer")) {
            reply = dart.send(channel, method, arguments);
        } else {
            NativeTvPlayerActivity player = dart.openPlayer(arguments);
            // Holds the reply object rather than a result. It stays unanswered while the player
            // runs and is filled only by returnResult below.
            reply = dart.playerReply;
            printScreen(player);
            // With no -Dkeys, split yields a single empty string, which the blank check below
            // turns into an immediate stop. So the script needs no special case for being empty.
            for (String key : System.getProperty("keys", "").split(",")) {
                // A key that finishes the player ends the script, because later keys would land on
                // an activity that is already closing.
                if (player.isFinishing() || key.isBlank()) {
                    break;
                }
                System.out.println("> " + key);
                // A pure number is a wait in milliseconds. For example, "3000" advances the main
                // looper by three seconds and lets playback run.
                if (key.matches("\\d+")) {
                    DartSide.play(Long.parseLong(key));
                } else if (key.startsWith("PICK:")) {
                    // "PICK:" is five characters, so "PICK:2" clicks item 2 of the latest dialog.
                    // The zero-length play then runs the tasks the click posted.
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(key.substring(5)));
                    DartSide.play(0);
                } else {
                    // Names are given without the prefix. For example, "DPAD_UP" becomes
                    // KEYCODE_DPAD_UP and is pressed down and up through the window.
                    DartSide.press(player, KeyEvent.keyCodeFromString("KEYCODE_" + key));
                }
                printScreen(player);
            }
            // Only a finished player has a result to return. If the script leaves it open, the
            // reply stays unanswered and the final line says so.
            if (player.isFinishing()) {
                dart.returnResult(player);
            }
        }
        // answered is checked first, because an unanswered Reply also has a null errorCode and
        // value and would otherwise print as a null success.
        System.out.println(!reply.answered ? "reply: none yet (the player is still open)"
            : reply.notImplemented ? "reply: not implemented"
            : reply.errorCode != null ? "reply: error " + reply.errorCode + ": " + reply.errorMessage
            : "reply: " + reply.value);
    }

    /**
     * Prints the player's current screen: title and badge texts, the overlay, the four buttons
     * with their hidden, disabled and focus marks, focus and playback, and any toast or open
     * dialog. A finishing player prints only a marker.
     */
    private static void printScreen(NativeTvPlayerActivity player) {
        if (player.isFinishing()) {
            System.out.println("  [player finished]");
            return;
        }
        System.out.println("  title: " + player.titleView.getText() + " | badge: " + player.subtitleView.getText()
            + " | overlay " + (player.controlsOverlay.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        StringBuilder buttons = new StringBuilder("  buttons:");
        for (TextView button : new TextView[] {player.backButton, player.prevEpisodeButton, player.currentEpisodeButton, player.nextEpisodeButton}) {
            buttons.append(" [").append(button.getText()).append(button.getVisibility() == View.VISIBLE ? "" : " hidden")
                .append(button.isEnabled() ? "" : " disabled").append(button.isFocused() ? " *focus*" : "").append("]");
        }
        System.out.println(buttons);
        // Focus is read from the window rather than getCurrentFocus, which under Robolectric only
        // changes when it is set.
        View focus = player.getWindow().getDecorView().findFocus();
        // The order of checks matters. A TextView whose parent is the PlayerView is reported as a
        // player control before the general TextView case, and a focused view that is not a
        // TextView prints as none.
        System.out.println("  focus: " + (focus == player.playerView ? "player view"
            : focus instanceof TextView && focus.getParent() == player.playerView ? "player control \"" + ((TextView) focus).getText() + "\""
            : focus instanceof TextView ? "button \"" + ((TextView) focus).getText() + "\"" : "none")
            + " | player state " + (player.player == null ? "none" : new String[] {"", "IDLE", "BUFFERING", "READY", "ENDED"}[player.player.getPlaybackState()]
            + (player.player.getPlayWhenReady() ? " playing " : " paused ") + player.getPosition() + " of " + player.getDuration() + " ms"));
        // Nothing here clears the latest toast, so a toast keeps showing on every later screen
        // until a newer one replaces it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, for example after a PICK, so only a dialog
        // that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            ListView list = dialog.getListView();
            StringBuilder items = new StringBuilder("  dialog: " + shadowOf(dialog).getTitle());
            for (int i = 0; i < list.getCount(); i++) {
                // The checked row is marked "(x)". For example, a picker opened on episode index 1
                // prints "( ) 0: … (x) 1: …".
                items.append(i == list.getCheckedItemPosition() ? " (x) " : " ( ) ").append(i).append(": ").append(list.getItemAtPosition(i));
            }
            System.out.println(items);
        }
    }
}
