/*
 * Connects the Flutter engine to Android. When the engine is configured, three MethodChannels are
 * given handler objects bound to this activity. Those handlers call back into the public methods
 * here. installApk copies an APK into a PackageInstaller session, and the installer's status
 * intent comes back through onNewIntent, which starts any confirmation screen the installer asks
 * for. openNativeTvPlayer turns the call's arguments into intent extras and starts the player for
 * a result. It keeps the channel Result in pendingPlayerResult until onActivityResult turns the
 * player's result extras into a reply map.
 */
package com.example.anime_app;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.tvplayer.ChannelCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Flutter app's Android side: registers the three platform channels, hands APKs to the system
 * installer and opens NativeTvPlayerActivity, replying to the Dart side with its result.
 */
public final class MainActivity extends FlutterActivity {
    // Flags of the installer's confirmation activity, started from outside its task.
    public static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK;

    // The reply waiting for NativeTvPlayerActivity's result.
    private MethodChannel.Result pendingPlayerResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass call comes first, so the engine is fully set up before channels are
        // registered on its messenger.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // Each channel gets its own handler instance bound to this activity. The number passed (0,
        // 1, 2) is the only thing that tells the three handlers apart.
        new MethodChannel(messenger, "anime_app/apk_install").setMethodCallHandler(new ChannelCallHandler(this, 0));
        new MethodChannel(messenger, "anime_app/player").setMethodCallHandler(new ChannelCallHandler(this, 1));
        new MethodChannel(messenger, "anime_app/install_ui_mode").setMethodCallHandler(new ChannelCallHandler(this, 2));
    }

    /**
     * Writes the APK into a new PackageInstaller session and commits it. The installer's status,
     * with the confirmation it asks for, comes back to this activity through onNewIntent.
     */
    public void installApk(String path, MethodChannel.Result result) throws IOException {
        File apk = new File(path);
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        // The input stream is opened before any session exists, so a missing file throws here with
        // no session created, and the IOException goes to the caller.
        try (InputStream in = new FileInputStream(apk)) {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The session is written as one entry of the file's full length starting at offset
                // 0.
                try (OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                    byte[] buffer = new byte[65536];
                    // Copies 64 KiB at a time until read returns -1 at end of file.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    // fsync runs while the stream is still open, so all the bytes are on disk
                    // before the commit below.
                    session.fsync(out);
                }
                // SINGLE_TOP makes the status intent reach this running activity through
                // onNewIntent instead of creating a second MainActivity when this one is on top.
                Intent status = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The session id serves as the request code, so each session gets its own
                // PendingIntent. FLAG_MUTABLE lets the installer add its status extras, and
                // FLAG_UPDATE_CURRENT replaces extras on a matching earlier intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, sessionId, status, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                session.commit(pendingIntent.getIntentSender());
            }
        }
        // Success here means the session was committed, not that the package is installed. The
        // outcome arrives later as a status intent.
        result.success(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a status that needs the user carries EXTRA_INTENT. Other statuses, and intents that
        // are not from the installer, start nothing.
        Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (confirmation != null) {
            startActivity(confirmation.addFlags(FLAGS));
        }
    }

    /**
     * Absent arguments get defaults: episode index 0, position 0, autoplay on and autoplayNext
     * off. Numbers are read as Number because the call may carry Integer or Long. For example,
     * positionMs 4000 as an Integer becomes 4000L. Absent strings become null extras.
     */
    public void openNativeTvPlayer(MethodCall call, MethodChannel.Result result) {
        Number episodeIndex = call.argument("episodeIndex");
        Number positionMs = call.argument("positionMs");
        Boolean autoplay = call.argument("autoplay");
        Boolean autoplayNext = call.argument("autoplayNext");
        Intent intent = new Intent(this, NativeTvPlayerActivity.class)
            .putExtra("anime_app.extra.TITLE", (String) call.argument("title"))
            .putExtra("anime_app.extra.SUBTITLE", (String) call.argument("subtitle"))
            .putExtra("anime_app.extra.URL", (String) call.argument("url"))
            .putExtra("anime_app.extra.PLAYLIST_JSON", (String) call.argument("playlistJson"))
            .putExtra("anime_app.extra.EPISODE_INDEX", episodeIndex != null ? episodeIndex.intValue() : 0)
            .putExtra("anime_app.extra.POSITION_MS", positionMs != null ? positionMs.longValue() : 0L)
            .putExtra("anime_app.extra.AUTOPLAY", autoplay == null || autoplay)
            .putExtra("anime_app.extra.AUTOPLAY_NEXT", autoplayNext != null && autoplayNext);
        startActivityForResult(intent, NativeTvPlayerActivity.REQUEST_CODE);
        // A second call before the player returns overwrites the stored reply, so only the latest
        // caller is answered.
        pendingPlayerResult = result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MethodChannel.Result result = pendingPlayerResult;
        // Results for other request codes, or with no stored reply, are ignored so they never
        // reach the Dart side.
        if (requestCode != NativeTvPlayerActivity.REQUEST_CODE || result == null) {
            return;
        }
        // The field is cleared before replying, so one player result answers the stored call at
        // most once.
        pendingPlayerResult = null;
        // A null data intent, for example from a player that finished without setting a result,
        // yields a reply made only of defaults.
        Intent extras = data != null ? data : new Intent();
        Map<String, Object> reply = new HashMap<>();
        reply.put("positionMs", extras.getLongExtra("anime_app.result.POSITION_MS", 0L));
        reply.put("durationMs", extras.getLongExtra("anime_app.result.DURATION_MS", 0L));
        reply.put("episodeIndex", extras.getIntExtra("anime_app.result.EPISODE_INDEX", 0));
        reply.put("completed", extras.getBooleanExtra("anime_app.result.COMPLETED", false));
        reply.put("error", extras.getStringExtra("anime_app.result.ERROR"));
        // Without the extra the value is null rather than 0, so the Dart side can tell "no episode
        // requested" from a request for index 0.
        reply.put("requestEpisodeIndex", extras.hasExtra("anime_app.result.REQUEST_EPISODE_INDEX") ? extras.getIntExtra("anime_app.result.REQUEST_EPISODE_INDEX", 0) : null);
        reply.put("requestReason", extras.getStringExtra("anime_app.result.REQUEST_REASON"));
        reply.put("reopenNative", extras.getBooleanExtra("anime_app.result.REOPEN_NATIVE", false));
        // The result code is not read. A cancelled player still answers with a map, and its
        // failure is carried in the error key.
        result.success(reply);
    }
}
