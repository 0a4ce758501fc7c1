/*
 * Checks NativeTvPlayerActivity end to end: DartSide sends openNativeTvPlayer, and the test drives
 * the player it starts with clicks, remote keys and looper time. Playlists are built from
 * temporary HLS files of 10-second segments, so durations are exact multiples of 10000 ms. Each
 * test then reads the player's fields, focus, toasts and dialogs, or the result intent it finishes
 * with. The helpers build the playlist JSON and the argument maps, and read a finished player's
 * result. One helper checks that the four keep-screen-on signals always agree.
 */
package com.example.anime_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.media3.common.PlaybackException;

import app.tvplayer.PlayerEventListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-14: NativeTvPlayerActivity started by openNativeTvPlayer and driven by keys and clicks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    /** An HLS playlist of the given number of 10-second segments. */
    private String hls(int segments) throws IOException {
        File file = File.createTempFile("episode", ".m3u8", folder.getRoot());
        // Each segment adds 10 seconds. For example, hls(3) plays for 30000 ms, as the first test
        // expects.
        Files.writeString(file.toPath(), "#EXTM3U\n" + "#EXTINF:10.0,\nsegment.ts\n".repeat(segments) + "#EXT-X-ENDLIST\n");
        return file.toURI().toString();
    }

    /** A playlist whose episode i is titled "E(i+1)" and plays urls[i]. */
    private static String playlist(String... urls) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < urls.length; i++) {
            // For example, playlist("a", "b") gives
            // [{"title":"E1","url":"a"},{"title":"E2","url":"b"}]. The urls are inserted without
            // escaping.
            json.append(i == 0 ? "" : ",").append("{\"title\":\"E").append(i + 1).append("\",\"url\":\"").append(urls[i]).append("\"}");
        }
        return json.append("]").toString();
    }

    private NativeTvPlayerActivity open(String playlistJson, int episodeIndex, Object... moreArguments) {
        // The arguments are copied into a HashMap because Map.of cannot be changed. moreArguments
        // are read as key, value pairs, so an odd count would throw.
        Map<String, Object> arguments = new HashMap<>(Map.of("title", "Show", "playlistJson", playlistJson, "episodeIndex", episodeIndex));
        for (int i = 0; i < moreArguments.length; i += 2) {
            arguments.put((String) moreArguments[i], moreArguments[i + 1]);
        }
        return dart.openPlayer(arguments);
    }

    private static Intent result(NativeTvPlayerActivity player) {
        // Checking that the player is finishing first makes sure the result being read is final.
        assertTrue(player.isFinishing());
        return shadowOf(player).getResultIntent();
    }

    /** Whether the activity takes the key, or passes it on. */
    private static boolean takesKey(NativeTvPlayerActivity player, int keyCode) {
        // The event goes straight to dispatchKeyEvent, so focus does not move and the return value
        // shows only whether the activity consumed the key.
        return player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static boolean screenKeptOn(NativeTvPlayerActivity player) {
        // The window flag, the two views' keepScreenOn and the wake lock must all agree, and the
        // shared value is returned.
        boolean windowFlag = (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        assertEquals(windowFlag, player.rootView.getKeepScreenOn());
        assertEquals(windowFlag, player.playerView.getKeepScreenOn());
        assertEquals(windowFlag, player.wakeLock.isHeld());
        return windowFlag;
    }

    @Test
    public void openBuildsTheOverlayAndPlaysFromThePosition() throws Exception {
        String url = hls(3);
        // Episode index 1 of three has a neighbour on each side, so both previous and next are
        // enabled. Playback starts at the given 4000 ms.
        NativeTvPlayerActivity player = open(playlist(url, url, url), 1, "positionMs", 4000);
        assertEquals("Show", player.titleView.getText().toString());
        assertEquals("E2", player.subtitleView.getText().toString());
        assertEquals("E2", player.currentEpisodeButton.getText().toString());
        assertTrue(player.prevEpisodeButton.isEnabled() && player.nextEpisodeButton.isEnabled());
        assertEquals(View.VISIBLE, player.controlsOverlay.getVisibility());
        DartSide.play(1000);
        // State 3 is READY. After one second from 4000 ms, the position is at least 5000 ms.
        assertEquals(3, player.player.getPlaybackState());
        assertEquals(30000L, player.getDuration());
        assertTrue(player.getPosition() >= 5000L);

        // Opening episode index 1, whose url is blank, finishes the player at once as cancelled
        // with an error, and no player is created.
        NativeTvPlayerActivity blank = open(playlist(url, " "), 1);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
        assertEquals("Пустая ссылка на видео.", result(blank).getStringExtra("anime_app.result.ERROR"));
        assertNull(blank.player);
    }

    @Test
    public void backButtonFinishesWithThePlaybackState() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1), hls(1)), 0);
        DartSide.play(2000);
        player.backButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = result(player);
        assertTrue(result.getLongExtra("anime_app.result.POSITION_MS", 0L) >= 2000L);
        assertEquals(10000L, result.getLongExtra("anime_app.result.DURATION_MS", 0L));
        assertEquals(0, result.getIntExtra("anime_app.result.EPISODE_INDEX", -1));
        assertFalse(result.getBooleanExtra("anime_app.result.COMPLETED", true));
        assertFalse(result.hasExtra("anime_app.result.ERROR"));
        assertFalse(result.hasExtra("anime_app.result.REQUEST_EPISODE_INDEX"));
    }

    @Test
    public void nextButtonAsksToReopenOnTheNextEpisode() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open(playlist(url, url, url), 1);
        player.nextEpisodeButton.performClick();
        Intent result = result(player);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // From index 1, next asks for index 2 with reason "manual" and asks to reopen the native
        // player.
        assertEquals(2, result.getIntExtra("anime_app.result.REQUEST_EPISODE_INDEX", -1));
        assertEquals("manual", result.getStringExtra("anime_app.result.REQUEST_REASON"));
        assertTrue(result.getBooleanExtra("anime_app.result.REOPEN_NATIVE", false));
    }

    @Test
    public void episodeChangesAreRefusedOutOfRangeOnTheCurrentAndWithoutUrl() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open(playlist(url, url, " "), 1);
        // Index 1 is the current episode and index 3 is past the end of three, so both requests
        // are refused.
        assertFalse(player.requestEpisodeChange("manual", 1));
        assertFalse(player.requestEpisodeChange("manual", 3));
        // The next episode's url is blank, so the key is not taken, a toast is shown and the
        // player stays open.
        assertFalse(takesKey(player, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("Для выбранной серии не удалось подготовить ссылку на видео.", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());

        NativeTvPlayerActivity first = open(playlist(url, url), 0);
        assertFalse(takesKey(first, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertFalse(first.isFinishing());
        assertTrue(takesKey(first, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The finished guard: a later request finishes again but keeps the first result.
        assertTrue(first.requestEpisodeChange("auto", 1));
        assertEquals("manual", result(first).getStringExtra("anime_app.result.REQUEST_REASON"));
        // An error after the player has finished is not added to the result.
        first.finishWithError("late");
        assertFalse(result(first).hasExtra("anime_app.result.ERROR"));
    }

    @Test
    public void pickerListsTheEpisodesAndAPickSwitches() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open(playlist(url, url), 1);
        player.currentEpisodeButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Show", shadowOf(dialog).getTitle().toString());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // The system UI flags are cleared before the pick, so the test can see the pick set them
        // again to the expected value.
        player.getWindow().getDecorView().setSystemUiVisibility(0);
        shadowOf(dialog).clickOnItem(0);
        DartSide.play(0);
        assertFalse(dialog.isShowing());
        assertEquals(5894, player.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, result(player).getIntExtra("anime_app.result.REQUEST_EPISODE_INDEX", -1));
    }

    @Test
    public void labelsFallBackAndCutAtTheBullet() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open("[{\"subtitle\":\"Finale • 24 min\",\"url\":\"" + url + "\"},"
            + "{\"title\":\"• Special\",\"url\":\"" + url + "\"},{\"url\":\" \"}]", 0, "subtitle", "Season 2");
        // With no title, the episode falls back to its subtitle. The label keeps only the text
        // before the bullet, so "Finale • 24 min" gives "Finale".
        assertEquals("Finale • 24 min", player.getEpisodeTitle());
        assertEquals("Finale", player.getEpisodeLabel());
        player.episodeIndex = 1;
        // A title that begins with the bullet has nothing before it and is kept whole.
        assertEquals("• Special", player.getEpisodeLabel());
        player.episodeIndex = 2;
        assertEquals("Серия 3", player.getEpisodeTitle());
        // An entry with neither title nor subtitle gets a numbered default from index + 1, here 3.
        // Its label falls back to the call's own subtitle argument.
        assertEquals("Season 2", player.getEpisodeLabel());

        player.currentEpisodeButton.performClick();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The entry with a blank url is still listed, with a suffix added to its title.
        assertArrayEquals(new CharSequence[] {"Finale • 24 min", "• Special", "Серия 3 • нет ссылки"}, items);
    }

    @Test
    public void playlistSkipsNonObjectsClampsTheIndexAndFallsBackToTheUrl() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open("[1, \"x\", {\"title\":\"A\",\"url\":\"" + url + "\"}, null, {\"title\":\"B\",\"url\":\"" + url + "\"}]", 7);
        // The number, the string and the null are skipped, leaving two episodes. The requested
        // index 7 is clamped to the last one, 1.
        assertEquals(2, player.episodes.size());
        assertEquals(1, player.episodeIndex);
        // A negative index is clamped to 0.
        assertEquals(0, open(playlist(url, url), -1).episodeIndex);

        // The JSON does not parse, so the playlist becomes one episode made from the subtitle and
        // url arguments, and the episode button is hidden.
        NativeTvPlayerActivity single = open("[{\"title\":", 0, "subtitle", "Movie", "url", url);
        assertEquals(1, single.episodes.size());
        assertEquals("Movie", single.episodes.get(0).title);
        assertEquals(url, single.episodes.get(0).url);
        assertEquals(View.GONE, single.currentEpisodeButton.getVisibility());
    }

    @Test
    public void endOfEpisodeMovesToTheNextWithAutoplayNext() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1), hls(1)), 0, "autoplayNext", true);
        // 11000 ms passes the 10-second end, so the player asks for index 1 with reason "auto" and
        // marks the episode completed.
        DartSide.play(11000);
        Intent result = result(player);
        assertEquals("auto", result.getStringExtra("anime_app.result.REQUEST_REASON"));
        assertEquals(1, result.getIntExtra("anime_app.result.REQUEST_EPISODE_INDEX", -1));
        assertTrue(result.getBooleanExtra("anime_app.result.COMPLETED", false));
    }

    @Test
    public void endWithoutANextEpisodeMarksCompletion() throws Exception {
        // On the last episode there is nothing to move to, so the player stays open and only
        // records completion. Without autoplayNext it also stays open.
        NativeTvPlayerActivity player = open(playlist(hls(1), hls(1)), 1, "autoplayNext", true);
        DartSide.play(11000);
        assertFalse(player.isFinishing());
        assertTrue(player.playbackCompleted);
        NativeTvPlayerActivity manual = open(playlist(hls(1), hls(1)), 0);
        DartSide.play(11000);
        assertFalse(manual.isFinishing());
        assertTrue(manual.playbackCompleted);
    }

    @Test
    public void playerErrorShowsALongToastAndBecomesTheResultsError() throws Exception {
        NativeTvPlayerActivity player = open(playlist(folder.getRoot() + "/missing.m3u8", hls(1)), 0);
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.contains("missing.m3u8"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // After the load fails the player is back in state 1, IDLE. Leaving then reports the same
        // text the toast showed.
        assertEquals(1, player.player.getPlaybackState());
        player.onBackPressed();
        assertEquals(message, result(player).getStringExtra("anime_app.result.ERROR"));
    }

    @Test
    public void errorsWithoutAMessageAreNamedByTheirCode() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1)), 0);
        PlayerEventListener listener = new PlayerEventListener(player);
        // A message that is only a space counts as no message, so the code's name is used instead.
        // 2005 has a Media3 name, while 1000000 and -101 get the custom and invalid names shown.
        Map<Integer, String> names = Map.of(2005, "ERROR_CODE_IO_FILE_NOT_FOUND", 1000000, "custom error code", -101, "invalid error code");
        for (Map.Entry<Integer, String> name : names.entrySet()) {
            listener.onPlayerError(new PlaybackException(" ", null, name.getKey()));
            assertEquals(name.getValue(), player.openingError);
            assertEquals(name.getValue(), ShadowToast.getTextOfLatestToast());
        }
        // A message that is present is trimmed before it is stored.
        listener.onPlayerError(new PlaybackException(" Timed out ", null, 1003));
        assertEquals("Timed out", player.openingError);
    }

    @Test
    public void completedCountsTheLast1500Milliseconds() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1)), 0, "autoplay", false);
        // The duration is 10000 ms, so completion starts at 10000 − 1500 = 8500. Position 8499 is
        // not completed.
        player.player.seekTo(8499);
        assertFalse(player.isCompleted());
        player.player.seekTo(8500);
        assertTrue(player.isCompleted());

        File video = folder.newFile("movie.mp4");
        // The empty mp4 never reports a duration. With duration 0, completion is never reached.
        NativeTvPlayerActivity unknown = open(playlist(video.toURI().toString()), 0);
        DartSide.play(60000);
        assertEquals(0L, unknown.getDuration());
        assertFalse(unknown.isCompleted());
    }

    @Test
    public void screenStaysOnWhilePlayingAndIsReleasedOnPause() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1)), 0);
        assertTrue(screenKeptOn(player));
        // Pausing releases all four keep-screen-on signals together.
        player.onPause();
        assertFalse(screenKeptOn(player));
    }

    @Test
    public void screenStaysOnOnlyWhileBufferingOrPlaying() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(1)), 0, "autoplay", false);
        // With autoplay off, the loaded but paused player does not keep the screen on.
        assertFalse(screenKeptOn(player));
        player.player.stop();
        player.player.prepare();
        // After stop and prepare the player is buffering, which keeps the screen on even while
        // paused.
        assertTrue(screenKeptOn(player));
        DartSide.play(1);
        // Once it is ready and still paused, the screen is released. Setting play brings it back,
        // and reaching the end at 11000 ms releases it again.
        assertFalse(screenKeptOn(player));
        player.player.setPlayWhenReady(true);
        assertTrue(screenKeptOn(player));
        DartSide.play(11000);
        assertFalse(screenKeptOn(player));

        NativeTvPlayerActivity destroyed = open(playlist(hls(1)), 0);
        assertTrue(screenKeptOn(destroyed));
        destroyed.onDestroy();
        // Destroying the activity releases the screen even though the player was playing.
        assertFalse(screenKeptOn(destroyed));
    }

    @Test
    public void remoteKeysMoveBetweenTheOverlayAndThePlayer() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity player = open(playlist(url, url), 0);
        // From the player, DPAD_UP moves focus onto the current-episode button. RIGHT moves to
        // next, and DOWN returns focus into the player.
        DartSide.press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertSame(player.currentEpisodeButton, player.getCurrentFocus());
        DartSide.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(player.nextEpisodeButton, player.getCurrentFocus());
        DartSide.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(player.isFocusInPlayer());

        DartSide.play(5000);
        player.playerView.requestFocus();
        assertSame(player.playerView, player.getWindow().getDecorView().findFocus());
        // After five seconds of playback with focus on the PlayerView, DPAD_CENTER keeps focus
        // inside the player.
        DartSide.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isFocusInPlayer());
    }

    @Test
    public void focusLinksSkipHiddenAndDisabledButtons() throws Exception {
        String url = hls(1);
        NativeTvPlayerActivity first = open(playlist(url, url, url), 0);
        first.backButton.requestFocus();
        // On the first episode previous is disabled, so RIGHT from back skips it to the
        // current-episode button, and LEFT goes straight back.
        DartSide.press(first, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(first.currentEpisodeButton, first.getCurrentFocus());
        DartSide.press(first, KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(first.backButton, first.getCurrentFocus());

        NativeTvPlayerActivity single = open(playlist(url), 0);
        // With a single episode the episode buttons are hidden. Up from the player goes to back,
        // and RIGHT from back skips the hidden buttons into the player.
        assertEquals(single.backButton.getId(), single.playerView.getNextFocusUpId());
        single.backButton.requestFocus();
        DartSide.press(single, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(single.playerView.hasFocus());
    }

    @Test
    public void overlayFollowsTheControllerAndFocusKeepsItShowing() throws Exception {
        NativeTvPlayerActivity player = open(playlist(hls(3)), 0);
        DartSide.play(3000);
        player.backButton.requestFocus();
        DartSide.play(3000);
        // At six seconds, three of them with a button focused, the overlay is still shown. Two
        // seconds later it is gone and controlsVisible is false.
        assertEquals(View.VISIBLE, player.controlsOverlay.getVisibility());
        DartSide.play(2000);
        assertFalse(player.controlsVisible);
        assertEquals(View.GONE, player.controlsOverlay.getVisibility());

        // Showing the controller again brings the overlay back and sets controlsVisible.
        player.playerView.showController();
        assertTrue(player.controlsVisible);
        assertEquals(View.VISIBLE, player.controlsOverlay.getVisibility());
    }
}
