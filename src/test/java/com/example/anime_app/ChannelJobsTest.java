/*
 * Checks MainActivity's channels by sending MethodCalls through DartSide as the Dart side would,
 * then asserting on each Reply. The tests cover the APK install session and confirmation restart,
 * the error codes for a blank or missing path, picture-in-picture support and mode, how the
 * install UI mode meta-data maps to a value, notImplemented for unknown methods, and the map an
 * openNativeTvPlayer call gets once the player's result is handed back. JUnit builds a new
 * instance, and so a new DartSide and activity, for each test.
 */
package com.example.anime_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-6: the Dart side's MethodCalls on the channels that MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * Robolectric starts with this system feature off, which lets the tests check both answers.
     */
    private static final String PIP = "android.software.picture_in_picture";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    @Test
    public void installApkCommitsASessionAndStartsTheInstallersConfirmation() throws Exception {
        File apk = folder.newFile("update.apk");
        // The file only has to exist and be copied into the session, so a few bytes are enough.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        DartSide.Reply reply = dart.send("anime_app/apk_install", "installApk", Map.of("path", apk.getPath()));
        assertEquals(true, reply.value);

        PackageInstaller installer = dart.activity.getPackageManager().getPackageInstaller();
        // The test starts with no sessions, so the first one is the session installApk just
        // created.
        int sessionId = installer.getAllSessions().get(0).getSessionId();
        // Marking the session as succeeded makes the shadow send the status PendingIntent. That
        // intent is recorded as an activity started on the application.
        shadowOf(installer).setSessionSucceeds(sessionId);
        Intent status = shadowOf(dart.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), status.getComponent().getClassName());

        Intent confirmation = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Adding EXTRA_INTENT makes the status intent look like one that needs the user, which
        // should make the activity start the confirmation.
        dart.controller.newIntent(status.putExtra(Intent.EXTRA_INTENT, confirmation));
        Intent started = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.getAction());
        // The mask checks that NEW_TASK is set while ignoring any other flags on the started
        // intent.
        assertEquals(MainActivity.FLAGS, started.getFlags() & MainActivity.FLAGS);
    }

    @Test
    public void installApkRepliesNoPathForBlankAndInstallErrorForMissingFile() {
        // A path of only spaces and a missing path key both give NO_PATH. A path to a file that
        // does not exist gives INSTALL_ERROR, with the path in the message.
        assertEquals("NO_PATH", dart.send("anime_app/apk_install", "installApk", Map.of("path", "  ")).errorCode);
        assertEquals("NO_PATH", dart.send("anime_app/apk_install", "installApk", Map.of()).errorCode);
        DartSide.Reply missing = dart.send("anime_app/apk_install", "installApk", Map.of("path", "/no/such.apk"));
        assertEquals("INSTALL_ERROR", missing.errorCode);
        assertTrue(missing.errorMessage.contains("/no/such.apk"));
    }

    @Test
    public void pictureInPictureSupportFollowsTheSystemFeature() {
        assertEquals(false, dart.send("anime_app/player", "isPictureInPictureSupported", null).value);
        shadowOf(dart.activity.getPackageManager()).setSystemFeature(PIP, true);
        assertEquals(true, dart.send("anime_app/player", "isPictureInPictureSupported", null).value);
    }

    @Test
    public void enterPictureInPictureNeedsTheFeatureAndSkipsAZeroSide() {
        Map<String, Object> ratio = Map.of("aspectRatioX", 16, "aspectRatioY", 9);
        assertEquals(false, dart.send("anime_app/player", "enterPictureInPicture", ratio).value);
        shadowOf(dart.activity.getPackageManager()).setSystemFeature(PIP, true);
        assertEquals(true, dart.send("anime_app/player", "enterPictureInPicture", ratio).value);
        // A zero side does not make the call fail, so the reply is still true once the feature is
        // present.
        assertEquals(true, dart.send("anime_app/player", "enterPictureInPicture", Map.of("aspectRatioX", 16, "aspectRatioY", 0)).value);
    }

    @Test
    public void isInPictureInPictureModeRepliesTheActivitysState() {
        assertEquals(false, dart.send("anime_app/player", "isInPictureInPictureMode", null).value);
        shadowOf(dart.activity.getPackageManager()).setSystemFeature(PIP, true);
        // Null arguments are enough to enter picture-in-picture. The reply itself is not checked
        // here.
        dart.send("anime_app/player", "enterPictureInPicture", null);
        assertEquals(true, dart.send("anime_app/player", "isInPictureInPictureMode", null).value);
    }

    @Test
    public void installUiModeComesFromTheManifest() {
        assertEquals("update", dart.send("anime_app/install_ui_mode", "getInstallPreferredUiMode", null).value);
    }

    @Test
    public void installUiModeMapsTrimmedLowerCasedValues() {
        Map<String, String> expected = new HashMap<>();
        expected.put(" TV ", "tv");
        expected.put("Disabled", "update");
        expected.put("phone", null);
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            metaData().putString("anime_app.install_ui_mode", entry.getKey());
            // The input value is passed as the assertion message, so a failure names the entry
            // that broke.
            assertEquals(entry.getKey(), entry.getValue(), dart.send("anime_app/install_ui_mode", "getInstallPreferredUiMode", null).value);
        }
        // Without the meta-data key there is no mode at all, and the reply value is null.
        metaData().remove("anime_app.install_ui_mode");
        assertNull(dart.send("anime_app/install_ui_mode", "getInstallPreferredUiMode", null).value);
    }

    @Test
    public void otherMethodsAreNotImplementedOnEveryChannel() {
        for (String channel : Arrays.asList("anime_app/apk_install", "anime_app/player", "anime_app/install_ui_mode")) {
            // getVersion is handled by no channel, so every handler has to fall through to
            // notImplemented.
            DartSide.Reply reply = dart.send(channel, "getVersion", null);
            assertTrue(channel, reply.notImplemented);
        }
    }

    @Test
    public void openNativeTvPlayerRepliesThePlayersResult() throws Exception {
        File hls = folder.newFile("episode.m3u8");
        // Two 10-second segments, which is why the duration checked below is 20000 ms.
        Files.writeString(hls.toPath(), "#EXTM3U\n#EXTINF:10.0,\na.ts\n#EXTINF:10.0,\nb.ts\n#EXT-X-ENDLIST\n");
        String url = hls.toURI().toString();
        NativeTvPlayerActivity player = dart.openPlayer(Map.of("title", "Show", "episodeIndex", 1,
            "playlistJson", "[{\"title\":\"One\",\"url\":\"" + url + "\"},{\"title\":\"Two\",\"url\":\"" + url + "\"}]"));
        assertEquals("Two", player.currentEpisodeButton.getText().toString());
        DartSide.play(3000);
        // The reply stays open while the player runs.
        assertFalse(dart.playerReply.answered);

        player.onBackPressed();
        // Robolectric does not pass the result back by itself, so the test forwards it to
        // MainActivity.
        dart.returnResult(player);

        Map<?, ?> result = (Map<?, ?>) dart.playerReply.value;
        assertEquals(1, result.get("episodeIndex"));
        assertEquals(false, result.get("completed"));
        assertEquals(20000L, result.get("durationMs"));
        // The check uses at least 3000 ms because playback may have moved past the three seconds
        // that were run.
        assertTrue((Long) result.get("positionMs") >= 3000L);
        assertEquals(false, result.get("reopenNative"));
    }

    private android.os.Bundle metaData() {
        // Editing the internal mutable package info means later meta-data lookups by the handler
        // see the changed values.
        return shadowOf(dart.activity.getPackageManager()).getInternalMutablePackageInfo(dart.activity.getPackageName()).applicationInfo.metaData;
    }
}
