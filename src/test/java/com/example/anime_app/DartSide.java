/*
 * Stands in for the host and the Dart side in the tests and StartPlayer. It builds a resumed
 * MainActivity whose engine has the channels registered. send delivers one MethodCall and returns
 * a Reply that records how it was answered. openPlayer picks up the intent MainActivity started
 * for a result and builds the player from it. returnResult then hands the player's result back so
 * the stored reply gets answered. press and play move input and the main looper clock forward.
 */
package com.example.anime_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The hosts' part, for the tests and the start example: Android launches MainActivity, the Dart
 * side sends MethodCalls on its channels, and a player that MainActivity started is run and its
 * result handed back.
 */
public final class DartSide {
    /**
     * setup() takes the activity through create, start and resume, so configureFlutterEngine has
     * already registered the channels before any send.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    /**
     * Kept from openPlayer so returnResult can deliver the result against the same intent
     * MainActivity started.
     */
    public Intent playerIntent;
    public Reply playerReply;

    public Reply send(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, arguments), reply);
        // The Reply is filled during send if the handler answers at once. Otherwise it stays
        // unanswered until a later answer arrives.
        return reply;
    }

    /** Sends openNativeTvPlayer and starts the player from the intent that MainActivity started. */
    public NativeTvPlayerActivity openPlayer(Map<String, Object> arguments) {
        playerReply = send("anime_app/player", "openNativeTvPlayer", arguments);
        // This takes the started-for-result intent out of the shadow's queue, so each openPlayer
        // consumes exactly one started player.
        playerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Reporting window focus lets focus requests and key routing in the new player work as
        // they do on a device.
        return Robolectric.buildActivity(NativeTvPlayerActivity.class, playerIntent).setup().windowFocusChanged(true).get();
    }

    /**
     * Presses a remote key as the device does: down and up through the window's input pipeline,
     * which calls the activity's dispatchKeyEvent and moves focus for keys that it passes on.
     * Robolectric reports getCurrentFocus() only as it is set, so it is kept in step with the
     * window's real focus.
     */
    public static void press(Activity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();
        // Focus is synced before each half of the press and again at the end, because a key can
        // move focus between the down and the up.
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs the tasks the key posted before focus is read back.
        play(0);
        shadowOf(activity).setCurrentFocus(decor.findFocus());
    }

    /** Hands a finished player's result back to MainActivity, which replies to the Dart side. */
    public void returnResult(NativeTvPlayerActivity player) {
        shadowOf(activity).receiveResult(playerIntent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    public static void play(long millis) {
        // Moves the paused main looper clock forward and runs every task that becomes due, which
        // is what moves playback and timeouts along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static final class Reply implements MethodChannel.Result {
        /**
         * Records that the call got an answer at all, since success(null) leaves value null just
         * like no answer.
         */
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
