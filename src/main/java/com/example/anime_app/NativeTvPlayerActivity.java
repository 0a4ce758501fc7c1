/*
 * Runs a full-screen ExoPlayer session for one episode of a playlist, driven by a TV remote, and
 * reports the outcome back to the activity that started it. onCreate reads the title, subtitle,
 * playlist JSON or single URL, start index, position and autoplay flags from the launching Intent.
 * It then builds the whole view tree in code: a PlayerView plus an overlay holding a header and
 * four footer buttons. Switching episodes does not load new media here; requestEpisodeChange
 * finishes with a result naming the requested index. updateKeepScreenOn ties the screen flags and
 * wake lock to the player state, and the finished flag ensures a result is set at most once.
 */
package com.example.anime_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import playerui.ControllerVisibilityCallback;

import app.tvplayer.ControlClickListener;
import app.tvplayer.EpisodeAction;
import app.tvplayer.EpisodeItem;
import app.tvplayer.FocusStyle;
import app.tvplayer.FocusStyleListener;
import app.tvplayer.PlayerEventListener;

public final class NativeTvPlayerActivity extends Activity {

    public static final int REQUEST_CODE = 0;

    public FrameLayout rootView;
    public PlayerView playerView;
    public LinearLayout controlsOverlay;
    public TextView titleView;
    public TextView subtitleView;
    public TextView backButton;
    public TextView prevEpisodeButton;
    public TextView currentEpisodeButton;
    public TextView nextEpisodeButton;

    public ExoPlayer player;
    public PowerManager.WakeLock wakeLock;
    /**
     * Replaced in onCreate by a list with at least one item (parsed playlist or single-URL
     * fallback) before any view reads it.
     */
    public List<EpisodeItem> episodes = CollectionsKt.emptyList();
    /**
     * Clamped to 0..lastIndex in onCreate; requestEpisodeChange never changes it, so it stays the
     * index of the episode being played.
     */
    public int episodeIndex = 0;
    /**
     * Set to true by showControls, which checks it to avoid restarting the fade; the DPAD_UP
     * handler also consults it.
     */
    public boolean controlsVisible = false;
    public boolean autoplayNext = false;
    /**
     * Once true, later calls to requestEpisodeChange, finishWithError or finishWithResult only
     * call finish() and leave the first result intent in place.
     */
    public boolean finished = false;
    /**
     * When true, isCompleted reports completion regardless of position and updateKeepScreenOn lets
     * the screen turn off.
     */
    public boolean playbackCompleted = false;
    /**
     * When it holds non-blank text, requestEpisodeChange and finishWithResult copy it into the
     * result intent under the ERROR key.
     */
    public String openingError = null;
    public String title = "";
    public String subtitle = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become empty strings and present ones are trimmed, so later code never
        // sees null title or subtitle.
        title = getIntent().getStringExtra("anime_app.extra.TITLE") != null ? StringsKt.trim(getIntent().getStringExtra("anime_app.extra.TITLE")).toString() : "";
        subtitle = getIntent().getStringExtra("anime_app.extra.SUBTITLE") != null ? StringsKt.trim(getIntent().getStringExtra("anime_app.extra.SUBTITLE")).toString() : "";
        autoplayNext = getIntent().getBooleanExtra("anime_app.extra.AUTOPLAY_NEXT", false);

        String playlistJson = getIntent().getStringExtra("anime_app.extra.PLAYLIST_JSON") != null ? StringsKt.trim(getIntent().getStringExtra("anime_app.extra.PLAYLIST_JSON")).toString() : "";
        List<EpisodeItem> parsedEpisodes = CollectionsKt.emptyList();
        if (!StringsKt.isBlank(playlistJson)) {
            // parsedEpisodes is only replaced after the whole array is read, so any parse failure
            // leaves it empty and onCreate falls back to single-URL mode.
            try {
                JSONArray array = new JSONArray(playlistJson);
                List<EpisodeItem> list = new ArrayList<EpisodeItem>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not JSON objects make optJSONObject return null and are
                    // skipped; missing keys read as empty strings through optString.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        EpisodeItem episode = new EpisodeItem(
                            StringsKt.trim(item.optString("title")).toString(),
                            StringsKt.trim(item.optString("subtitle")).toString(),
                            StringsKt.trim(item.optString("url")).toString()
                        );
                        list.add(episode);
                    }
                }
                parsedEpisodes = list;
            } catch (Exception ignored) {
            }
        }
        episodes = parsedEpisodes;
        if (!episodes.isEmpty()) {
            // Clamps the requested index into range, e.g. with 3 episodes a raw 7 becomes 2 and a
            // raw -1 becomes 0.
            int rawIndex = getIntent().getIntExtra("anime_app.extra.EPISODE_INDEX", 0);
            int maxIndex = CollectionsKt.getLastIndex(episodes);
            if (maxIndex < 0) {
                throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maxIndex + " is less than minimum 0.");
            }
            int safeIndex = rawIndex;
            if (safeIndex < 0) {
                safeIndex = 0;
            } else if (safeIndex > maxIndex) {
                safeIndex = maxIndex;
            }
            episodeIndex = safeIndex;
        } else {
            // Single-URL mode builds a one-item list whose title is the subtitle, or the default
            // first-episode label when the subtitle is blank; a blank URL is still accepted here
            // and rejected further down.
            String url = getIntent().getStringExtra("anime_app.extra.URL") != null ? StringsKt.trim(getIntent().getStringExtra("anime_app.extra.URL")).toString() : "";
            String itemTitle = StringsKt.isBlank(subtitle) ? "Серия 1" : subtitle;
            episodes = CollectionsKt.listOf(new EpisodeItem(
                itemTitle,
                subtitle,
                url
            ));
            episodeIndex = 0;
        }

        // The window flag is set up front; updateKeepScreenOn later clears it whenever playback is
        // not actually running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Object powerManagerCandidate = getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = powerManagerCandidate instanceof PowerManager ? (PowerManager) powerManagerCandidate : null;
        if (powerManager != null) {
            // The wake lock is only created here, never acquired; updateKeepScreenOn acquires and
            // releases it. It stays null when no PowerManager is available.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getPackageName() + ":NativeTvPlayer");
        }

        playerView = new PlayerView(this);
        playerView.setId(View.generateViewId());
        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        // The player's own controller hides itself after 4.5 seconds without input.
        playerView.setControllerShowTimeoutMs(4500);
        playerView.setShowBuffering(1);
        playerView.setShutterBackgroundColor(Color.BLACK);
        playerView.setKeepScreenOn(true);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        // The PlayerView takes focus itself only when none of its descendants want it, so its
        // controller buttons are preferred.
        playerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        playerView.setControllerVisibilityListener(new ControllerVisibilityCallback(this));

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        int margin = dp(16);
        LinearLayout overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setPadding(dp(14), dp(14), dp(14), dp(14));
        // The overlay starts GONE and is only revealed, with a fade, by showControls.
        GradientDrawable overlayDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { -434886851, -636873438, -871886307 });
        overlayDrawable.setCornerRadius(dp(28));
        overlayDrawable.setStroke(dp(1), 822083583);
        overlay.setBackground(overlayDrawable);
        overlay.setElevation(10.0f * getResources().getDisplayMetrics().density);
        overlay.setVisibility(View.GONE);
        overlay.setAlpha(1.0f);
        controlsOverlay = overlay;

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(dp(18), dp(14), dp(18), dp(14));
        GradientDrawable headerDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 1107296256, 603979776 });
        headerDrawable.setCornerRadius(dp(20));
        headerDrawable.setStroke(dp(1), 419430399);
        headerLayout.setBackground(headerDrawable);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        this.titleView = titleView;
        // Zero width with weight 1 lets the title take all space the badge leaves, ellipsizing
        // long titles at the end.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        titleParams.setMarginEnd(dp(12));
        headerLayout.addView(titleView, titleParams);

        TextView subtitleView = new TextView(this);
        // getEpisodeLabel already works here because episodes and episodeIndex were settled above.
        subtitleView.setText(getEpisodeLabel());
        subtitleView.setTextColor(-1379585);
        subtitleView.setTextSize(13.0f);
        subtitleView.setTypeface(Typeface.DEFAULT_BOLD);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setMinHeight(dp(38));
        subtitleView.setMinWidth(dp(84));
        subtitleView.setPadding(dp(16), dp(8), dp(16), dp(8));
        GradientDrawable badgeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { -14730136, -15454892 });
        // A very large radius gives the badge fully rounded ends at any realistic height.
        badgeDrawable.setCornerRadius(dp(999));
        badgeDrawable.setStroke(dp(1), 1873399039);
        subtitleView.setBackground(badgeDrawable);
        this.subtitleView = subtitleView;
        headerLayout.addView(subtitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        footerLayout.setPadding(0, dp(14), 0, 0);

        // Each button gets an EpisodeAction holding this activity and a distinct int; createButton
        // wraps it in a ControlClickListener as the click handler.
        backButton = createButton("← Назад", FocusStyle.GHOST, new EpisodeAction(this, 0));
        prevEpisodeButton = createButton("◀ Предыдущая", FocusStyle.SECONDARY, new EpisodeAction(this, 1));
        currentEpisodeButton = createButton(getEpisodeTitle(), FocusStyle.PRIMARY, new EpisodeAction(this, 2));
        currentEpisodeButton.setMaxLines(1);
        currentEpisodeButton.setEllipsize(TextUtils.TruncateAt.END);
        nextEpisodeButton = createButton("Следующая ▶", FocusStyle.SECONDARY, new EpisodeAction(this, 3));

        // Widths are shared in proportion to the weights: back gets 0.84 of 4.04 total, about 21%,
        // while the three episode buttons sit 10dp apart.
        footerLayout.addView(backButton, createWeightedParams(0.84f, 0));
        footerLayout.addView(prevEpisodeButton, createWeightedParams(1.06f, dp(10)));
        footerLayout.addView(currentEpisodeButton, createWeightedParams(1.08f, dp(10)));
        footerLayout.addView(nextEpisodeButton, createWeightedParams(1.06f, dp(10)));
        overlay.addView(footerLayout);

        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8388659);
        overlayParams.setMarginStart(margin);
        overlayParams.topMargin = dp(12);
        overlayParams.setMarginEnd(margin);
        rootLayout.addView(overlay, overlayParams);
        // Runs once every button exists, so visibility, enabled state and focus links reflect the
        // episode count before the first frame.
        refreshUi();
        // rootView must be set before any updateKeepScreenOn call, which dereferences it; that
        // includes onDestroy after an early finishWithError.
        rootView = rootLayout;
        rootView.setKeepScreenOn(true);
        setContentView(rootView);
        // Immersive full-screen flags; they are applied again in onResume and
        // onWindowFocusChanged, because the system bars can come back after focus changes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        EpisodeItem episode = getCurrentEpisode();
        // A blank URL ends the activity before any player exists, so the error result reports
        // position and duration as 0.
        String currentUrl = episode != null && episode.url != null ? StringsKt.trim(episode.url).toString() : "";
        if (StringsKt.isBlank(currentUrl)) {
            finishWithError("Пустая ссылка на видео.");
            return;
        }

        // Autoplay defaults to true; a negative saved position is raised to 0.
        boolean autoplay = getIntent().getBooleanExtra("anime_app.extra.AUTOPLAY", true);
        long restorePosition = Math.max(0L, getIntent().getLongExtra("anime_app.extra.POSITION_MS", 0L));
        ExoPlayer createdPlayer = new ExoPlayer.Builder(this).build();
        createdPlayer.setPlayWhenReady(autoplay);
        createdPlayer.setRepeatMode(0);
        // ExoPlayer pauses by itself when audio output becomes noisy, such as when headphones are
        // unplugged.
        createdPlayer.setHandleAudioBecomingNoisy(true);
        createdPlayer.addListener(new PlayerEventListener(this));
        playerView.setPlayer(createdPlayer);
        player = createdPlayer;
        playerView.requestFocus();

        // episodeIndex was clamped above, so the range check passes; the branch loads the selected
        // episode into the new player.
        int index = episodeIndex;
        if (index >= 0 && index < episodes.size()) {
            String url = StringsKt.trim(episodes.get(index).url).toString();
            if (StringsKt.isBlank(url)) {
                Toast.makeText(this, "Для выбранной серии не удалось подготовить ссылку на видео.", Toast.LENGTH_LONG).show();
            } else {
                ExoPlayer currentPlayer = player;
                if (currentPlayer != null) {
                    episodeIndex = index;
                    playbackCompleted = false;
                    refreshUi();

                    Uri urlUri = Uri.parse(url);
                    // A case-insensitive .m3u8 suffix selects the HLS MIME type, so a URL ending
                    // in .M3U8 is played as HLS; other URLs get null and ExoPlayer infers the
                    // format from the URI.
                    String mimeType = StringsKt.endsWith(url, ".m3u8", true) ? "application/x-mpegURL" : null;
                    // Stopping and clearing first ensures the player holds exactly the one item
                    // set next.
                    currentPlayer.stop();
                    // Remove every media item currently queued in the player.
                    currentPlayer.clearMediaItems();
                    currentPlayer.setMediaItem(new MediaItem.Builder().setUri(urlUri).setMimeType(mimeType).build());
                    // Seeking before prepare() makes playback begin at the restored offset instead
                    // of jumping after the start is loaded.
                    if (restorePosition > 0L) {
                        currentPlayer.seekTo(restorePosition);
                    } else {
                        currentPlayer.seekTo(0L);
                    }
                    currentPlayer.setPlayWhenReady(autoplay);
                    currentPlayer.prepare();
                    showControls(true);
                    playerView.requestFocus();
                    // Recomputes the keep-screen-on state now that the player exists and has been
                    // prepared.
                    updateKeepScreenOn(false);
                    return;
                }
            }
        }
        // Reached when the index is out of range, the URL is blank, or no player was stored.
        finishWithError("Не удалось открыть выбранную серию в нативном плеере.");
    }

    @Override
    public final void onDestroy() {
        // The view is detached before release so it no longer references the player being torn
        // down.
        playerView.setPlayer(null);
        ExoPlayer previousPlayer = this.player;
        if (previousPlayer != null) {
            previousPlayer.release();
        }
        player = null;
        // Passing true clears all keep-screen flags and releases the wake lock if it is held.
        updateKeepScreenOn(true);
        PowerManager.WakeLock currentWakeLock = wakeLock;
        if (currentWakeLock != null && currentWakeLock.isHeld()) {
            try {
                currentWakeLock.release();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        ExoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            // Playback is paused, not released; onResume does not set playWhenReady back to true.
            currentPlayer.setPlayWhenReady(false);
        }
        updateKeepScreenOn(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // After a pause, playWhenReady is false, so the screen stays on here only if the player is
        // buffering.
        updateKeepScreenOn(false);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted; anything not consumed below, including the
        // matching key-up, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // On the last of 3 episodes, index 2 + 1 = 3 is out of range,
                    // requestEpisodeChange returns false and the key falls through.
                    if (requestEpisodeChange("manual", episodeIndex + 1)) return true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (requestEpisodeChange("manual", episodeIndex - 1)) return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // Fires only when the PlayerView itself holds focus, not one of its
                    // descendants or an overlay button; it opens the controller and moves focus to
                    // the nearest control.
                    if (playerView.hasFocus() && !isFocusInPlayer() && !isControlFocused()) {
                        playerView.showController();
                        if (focusNearest()) return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // From an overlay button, DOWN moves into the player's controller, or onto the
                    // PlayerView when no control can take focus; the key is always consumed here.
                    if (isControlFocused()) {
                        showControls(true);
                        if (focusNearest()) return true;
                        playerView.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP reveals the overlay and focuses the first usable button in the order
                    // current, previous, next, back; with one episode only back is visible.
                    if (playerView.hasFocus() || isFocusInPlayer() || !controlsVisible) {
                        showControls(true);
                        View target = isFocusableVisible(currentEpisodeButton) ? currentEpisodeButton
                            : isFocusableVisible(prevEpisodeButton) ? prevEpisodeButton
                            : isFocusableVisible(nextEpisodeButton) ? nextEpisodeButton
                            : isFocusableVisible(backButton) ? backButton
                            : null;
                        if (target != null && target.requestFocus()) {
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onBackPressed() {
        // Back always ends the activity with RESULT_OK and the current progress, instead of the
        // default back handling.
        finishWithResult();
    }

    public final EpisodeItem getCurrentEpisode() {
        List<EpisodeItem> list = episodes;
        int index = episodeIndex;
        // Returns null when the index is outside the list.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public final String getEpisodeTitle() {
        EpisodeItem episode = getCurrentEpisode();
        // Falls back from title to subtitle to a 1-based numbered label, e.g. index 4 with both
        // blank gives label number 5.
        return episode != null && !StringsKt.isBlank(episode.title) ? episode.title
            : episode != null && !StringsKt.isBlank(episode.subtitle) ? episode.subtitle
            : "Серия " + (episodeIndex + 1);
    }

    public final String getEpisodeLabel() {
        // Unlike getEpisodeTitle, this also falls back to the activity-wide subtitle and cuts each
        // text at its first bullet.
        EpisodeItem episode = getCurrentEpisode();
        if (episode != null && !StringsKt.isBlank(episode.title)) {
            return trimAtBullet(episode.title);
        }
        if (episode != null && !StringsKt.isBlank(episode.subtitle)) {
            return trimAtBullet(episode.subtitle);
        }
        if (!StringsKt.isBlank(subtitle)) {
            return trimAtBullet(subtitle);
        }
        return "Серия " + (episodeIndex + 1);
    }

    // Keeps only the part before the first bullet, or the whole trimmed text if that part is blank.
    public static String trimAtBullet(String source) {
        // Example: "Ep 3 • Opening" gives "Ep 3"; "• Opening" has a blank prefix, so the whole
        // text "• Opening" is returned trimmed.
        int bulletIndex = StringsKt.indexOf(source, "•", 0, false);
        String cleaned = bulletIndex == -1 ? source : source.substring(0, bulletIndex);
        String trimmed = StringsKt.trim(cleaned).toString();
        if (!StringsKt.isBlank(trimmed)) {
            return trimmed;
        }
        return StringsKt.trim(source).toString();
    }

    public final boolean requestEpisodeChange(String reason, int index) {
        // Out-of-range targets and the episode already playing are rejected with false, so key
        // events fall through to default handling.
        if (index < 0 || index >= episodes.size() || index == episodeIndex) {
            return false;
        }
        String url = StringsKt.trim(episodes.get(index).url).toString();
        // A blank target URL shows a toast and returns false without finishing.
        if (StringsKt.isBlank(url)) {
            Toast.makeText(this, "Для выбранной серии не удалось подготовить ссылку на видео.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (finished) {
            finish();
            return true;
        }
        // The episode is not switched here; the activity finishes with RESULT_OK carrying the
        // current progress, the requested index, the reason and the reopen flag, leaving the
        // caller to act on them.
        finished = true;
        Intent intent = new Intent();
        intent.putExtra("anime_app.result.POSITION_MS", getPosition());
        intent.putExtra("anime_app.result.DURATION_MS", getDuration());
        intent.putExtra("anime_app.result.EPISODE_INDEX", episodeIndex);
        intent.putExtra("anime_app.result.COMPLETED", isCompleted());
        intent.putExtra("anime_app.result.REQUEST_EPISODE_INDEX", index);
        intent.putExtra("anime_app.result.REQUEST_REASON", reason);
        intent.putExtra("anime_app.result.REOPEN_NATIVE", true);
        String error = openingError != null && !StringsKt.isBlank(openingError) ? openingError : null;
        if (error != null) {
            intent.putExtra("anime_app.result.ERROR", error);
        }
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    /**
     * Reports RESULT_CANCELED with the message and COMPLETED always false; it is safe to call
     * before the player exists because the position and duration getters then return 0.
     */
    public final void finishWithError(String message) {
        if (finished) {
            finish();
            return;
        }
        finished = true;
        Intent intent = new Intent();
        intent.putExtra("anime_app.result.POSITION_MS", getPosition());
        intent.putExtra("anime_app.result.DURATION_MS", getDuration());
        intent.putExtra("anime_app.result.EPISODE_INDEX", episodeIndex);
        intent.putExtra("anime_app.result.COMPLETED", false);
        intent.putExtra("anime_app.result.ERROR", message);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Normal exit: reports RESULT_OK with current progress, whether it counts as completed, and
     * any stored opening error.
     */
    public final void finishWithResult() {
        if (finished) {
            finish();
            return;
        }
        finished = true;
        Intent intent = new Intent();
        intent.putExtra("anime_app.result.POSITION_MS", getPosition());
        intent.putExtra("anime_app.result.DURATION_MS", getDuration());
        intent.putExtra("anime_app.result.EPISODE_INDEX", episodeIndex);
        intent.putExtra("anime_app.result.COMPLETED", isCompleted());
        String error = openingError != null && !StringsKt.isBlank(openingError) ? openingError : null;
        if (error != null) {
            intent.putExtra("anime_app.result.ERROR", error);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public final long getPosition() {
        ExoPlayer currentPlayer = player;
        // Without a player the position is 0, and a negative position is also reported as 0.
        long currentPosition = currentPlayer != null ? currentPlayer.getCurrentPosition() : 0L;
        return currentPosition < 0L ? 0L : currentPosition;
    }

    /**
     * Both the unset time and any negative duration are reported as 0.
     */
    public final long getDuration() {
        ExoPlayer currentPlayer = player;
        long duration = currentPlayer != null ? currentPlayer.getDuration() : 0L;
        return (duration == C.TIME_UNSET || duration < 0L) ? 0L : duration;
    }

    /**
     * Also counts as complete within 1.5 s of the end: with duration 1,440,000 ms the threshold is
     * 1,438,500, so position 1,438,600 returns true; an unknown duration (0) never counts as
     * complete unless playbackCompleted is set.
     */
    public final boolean isCompleted() {
        if (playbackCompleted) {
            return true;
        }
        long duration = getDuration();
        long position = getPosition();
        return duration > 0L && position >= duration - 1500L;
    }

    /**
     * The argument only decides whether the player's controller is shown as well; the overlay
     * fades from 0 to 1 over 180 ms unless it is already visible, so repeated calls do not restart
     * the fade.
     */
    public final void showControls(boolean focusFirstButton) {
        if (focusFirstButton) {
            playerView.showController();
        }
        View overlay = controlsOverlay;
        if (overlay == null) {
            return;
        }
        if (controlsVisible && overlay.getVisibility() == View.VISIBLE) {
            return;
        }
        controlsVisible = true;
        overlay.animate().cancel();
        overlay.setAlpha(0.0f);
        overlay.setVisibility(View.VISIBLE);
        overlay.animate().alpha(1.0f).setDuration(180L).start();
    }

    /**
     * Keeps the screen on only when all of these hold: the activity is not paused, a player exists
     * and playback has not completed. The player state must also be 2, or getPlayWhenReady() must be true with a
     * state other than 4 or 1. Otherwise the window flag, both views' flags and the wake lock are
     * all dropped. Passing true always releases everything. rootView must be assigned before the
     * first call.
     */
    public final void updateKeepScreenOn(boolean activityPaused) {
        ExoPlayer currentPlayer = player;
        // Example: while paused with playWhenReady false in the ready state, the condition is
        // false and everything is released; while buffering, it stays on even when playWhenReady
        // is false.
        boolean shouldKeepOn = !activityPaused
            && currentPlayer != null
            && !playbackCompleted
            && (currentPlayer.getPlaybackState() == Player.STATE_BUFFERING || (currentPlayer.getPlayWhenReady() && currentPlayer.getPlaybackState() != Player.STATE_ENDED && currentPlayer.getPlaybackState() != Player.STATE_IDLE));
        if (!shouldKeepOn) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            rootView.setKeepScreenOn(false);
            playerView.setKeepScreenOn(false);
            PowerManager.WakeLock currentWakeLock = wakeLock;
            if (currentWakeLock != null && currentWakeLock.isHeld()) {
                try {
                    currentWakeLock.release();
                } catch (Exception ignored) {
                }
            }
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView.setKeepScreenOn(true);
        playerView.setKeepScreenOn(true);
        PowerManager.WakeLock currentWakeLock = wakeLock;
        // Acquired without a timeout and only when not already held, so repeated calls keep a
        // single hold.
        if (currentWakeLock != null && !currentWakeLock.isHeld()) {
            try {
                currentWakeLock.acquire();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Relative form of requestEpisodeChange with the same "manual" reason the media keys use; a
     * delta of +1 or -1 past either end returns false.
     */
    public static boolean switchEpisodeBy(NativeTvPlayerActivity activity, int delta) {
        return activity.requestEpisodeChange("manual", activity.episodeIndex + delta);
    }

    public final boolean focusNearest() {
        // Collects the focusable controls inside the PlayerView and focuses the one nearest a
        // point at the horizontal centre and 64% of the height; with none, the PlayerView itself
        // is focused.
        playerView.showController();
        ArrayList<View> candidates = new ArrayList<View>();
        collectFocusable(playerView, candidates);
        if (candidates.isEmpty()) {
            return playerView.requestFocus();
        }
        int[] rootLocation = new int[2];
        playerView.getLocationInWindow(rootLocation);
        float centerX = playerView.getWidth() / 2.0f;
        float centerY = playerView.getHeight() * 0.64f;
        View best = null;
        float bestScore = 0.0f;
        for (View candidate : candidates) {
            int[] location = new int[2];
            candidate.getLocationInWindow(location);
            // Candidate centres are converted to coordinates relative to the PlayerView by
            // subtracting its window location.
            float x = (location[0] - rootLocation[0]) + (candidate.getWidth() / 2.0f);
            float y = (location[1] - rootLocation[1]) + (candidate.getHeight() / 2.0f);
            float dx = x - centerX;
            float dy = y - centerY;
            // Squared distance to the anchor point; non-clickable views are penalised.
            float score = (dx * dx + dy * dy) + (!candidate.isClickable() ? 2400.0f : 0.0f);
            // The strict comparison keeps the earlier candidate on ties. Example: a clickable view
            // 60 px away scores 3600, while a non-clickable one 30 px away scores 900 + 2400 =
            // 3300 and wins.
            if (best == null || Float.compare(bestScore, score) > 0) {
                best = candidate;
                bestScore = score;
            }
        }
        return best != null && best.requestFocus();
    }

    /**
     * Walks the whole subtree depth-first, descending even into parents that do not qualify
     * themselves.
     */
    public final void collectFocusable(View view, ArrayList accumulator) {
        if (view == null) {
            return;
        }
        // The PlayerView itself, hidden, disabled, non-focusable and not yet laid out (zero-size)
        // views are skipped; a view qualifies if it is clickable or has a non-blank content
        // description.
        if (view != playerView
            && view.getVisibility() == View.VISIBLE
            && view.isEnabled()
            && view.isFocusable()
            && view.getWidth() > 0
            && view.getHeight() > 0) {
            boolean hasDescription = view.getContentDescription() != null && !StringsKt.isBlank(view.getContentDescription());
            if (view.isClickable() || hasDescription) {
                accumulator.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFocusable(((ViewGroup) view).getChildAt(i), accumulator);
            }
        }
    }

    /**
     * True only when the focused view is a strict descendant of the PlayerView; the PlayerView
     * itself and the overlay buttons, which are its siblings, give false.
     */
    public final boolean isFocusInPlayer() {
        View focus = getCurrentFocus();
        if (focus == null) {
            return false;
        }
        if (focus == playerView) {
            return false;
        }
        while (focus != null) {
            if (focus == playerView) {
                return true;
            }
            ViewParent parent = focus.getParent();
            focus = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * Uses hasFocus, so it is true if any of the four overlay buttons, or anything inside them,
     * has focus.
     */
    public final boolean isControlFocused() {
        return (backButton != null && backButton.hasFocus())
            || (prevEpisodeButton != null && prevEpisodeButton.hasFocus())
            || (currentEpisodeButton != null && currentEpisodeButton.hasFocus())
            || (nextEpisodeButton != null && nextEpisodeButton.hasFocus());
    }

    public final void refreshUi() {
        // A blank title is replaced by a default app label.
        String currentTitle = StringsKt.isBlank(title) ? "TV-плеер AnimeBEST" : title;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(currentTitle);
        }

        String episodeLabel = getEpisodeLabel();
        if (subtitleView != null) {
            subtitleView.setText(episodeLabel);
        }
        if (subtitleView != null) {
            // The badge is hidden when the label is blank.
            subtitleView.setVisibility(StringsKt.isBlank(episodeLabel) ? View.GONE : View.VISIBLE);
        }

        // Episode buttons appear only with more than one episode; previous is enabled only after
        // the first episode and next only before the last.
        boolean hasEpisodes = episodes.size() > 1;
        String currentEpisodeLabel = getEpisodeTitle();
        setButtonState(backButton, true, true);
        setButtonState(prevEpisodeButton, hasEpisodes, hasEpisodes && episodeIndex > 0);
        if (currentEpisodeButton != null) {
            currentEpisodeButton.setText(currentEpisodeLabel);
        }
        setButtonState(currentEpisodeButton, hasEpisodes, hasEpisodes);
        setButtonState(nextEpisodeButton, hasEpisodes, hasEpisodes && episodeIndex < CollectionsKt.getLastIndex(episodes));

        Integer backId = getFocusableId(backButton);
        Integer prevId = getFocusableId(prevEpisodeButton);
        Integer currentId = getFocusableId(currentEpisodeButton);
        Integer nextId = getFocusableId(nextEpisodeButton);
        // Each focus link falls back through the neighbouring buttons that are visible, enabled
        // and focusable, ending at the PlayerView. On the first of 3 episodes, previous is
        // disabled, so back's right link and UP from the player both go to the current button.
        playerView.setNextFocusUpId(currentId != null ? currentId : prevId != null ? prevId : nextId != null ? nextId : backId != null ? backId : playerView.getId());

        if (backButton != null) {
            backButton.setNextFocusDownId(playerView.getId());
            backButton.setNextFocusRightId(prevId != null ? prevId : currentId != null ? currentId : nextId != null ? nextId : playerView.getId());
        }
        if (prevEpisodeButton != null) {
            prevEpisodeButton.setNextFocusDownId(playerView.getId());
            prevEpisodeButton.setNextFocusLeftId(backId != null ? backId : playerView.getId());
            prevEpisodeButton.setNextFocusRightId(currentId != null ? currentId : nextId != null ? nextId : backId != null ? backId : playerView.getId());
        }
        if (currentEpisodeButton != null) {
            currentEpisodeButton.setNextFocusDownId(playerView.getId());
            currentEpisodeButton.setNextFocusLeftId(prevId != null ? prevId : backId != null ? backId : playerView.getId());
            currentEpisodeButton.setNextFocusRightId(nextId != null ? nextId : prevId != null ? prevId : backId != null ? backId : playerView.getId());
        }
        if (nextEpisodeButton != null) {
            nextEpisodeButton.setNextFocusDownId(playerView.getId());
            nextEpisodeButton.setNextFocusLeftId(currentId != null ? currentId : prevId != null ? prevId : backId != null ? backId : playerView.getId());
        }
    }

    /**
     * Visibility and enabled state are set independently, so a button can be visible but disabled
     * and unfocusable.
     */
    public final void setButtonState(TextView button, boolean shouldShow, boolean enabled) {
        if (button == null) {
            return;
        }
        button.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        button.setEnabled(enabled);
        button.setClickable(enabled);
        button.setFocusable(enabled);
        button.setFocusableInTouchMode(enabled);
        Object tag = button.getTag();
        FocusStyle style = tag instanceof FocusStyle ? (FocusStyle) tag : null;
        // The style is read back from the tag set in createButton and defaults to SECONDARY; the
        // highlighted look is only used when the button is both focused and enabled.
        styleButton(button, style != null ? style : FocusStyle.SECONDARY, button.hasFocus() && enabled);
    }

    public static Integer getFocusableId(TextView button) {
        // Null for a hidden, disabled or non-focusable button, so refreshUi can skip it in focus
        // links.
        return isFocusableVisible(button) && button != null ? button.getId() : null;
    }

    public static boolean isFocusableVisible(TextView button) {
        return button != null && button.getVisibility() == View.VISIBLE && button.isEnabled() && button.isFocusable();
    }

    public final TextView createButton(String label, FocusStyle style, Function0 onClick) {
        TextView button = new TextView(this);
        button.setId(View.generateViewId());
        // Stores the style so setButtonState can restyle the button later without extra fields.
        button.setTag(style);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setClickable(true);
        button.setIncludeFontPadding(false);
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setMinHeight(dp(50));

        int minWidth;
        // Each style has its minimum width. A FocusStyle constant without a case here reaches the
        // default branch, which throws.
        switch (style) {
            case GHOST:
                minWidth = dp(124);
                break;
            case SECONDARY:
                minWidth = dp(154);
                break;
            case PRIMARY:
                minWidth = dp(164);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        button.setMinWidth(minWidth);

        button.setPadding(dp(18), dp(12), dp(18), dp(12));
        button.setOnClickListener(new ControlClickListener(this, onClick));
        // Focus changes go to FocusStyleListener with this activity.
        button.setOnFocusChangeListener(new FocusStyleListener(this));
        // Initial look is unfocused; setButtonState later applies the real enabled and focused
        // state.
        styleButton(button, style, false);
        return button;
    }

    public final void styleButton(TextView button, FocusStyle style, boolean active) {
        boolean enabled = button.isEnabled();
        GradientDrawable drawable;
        // Focused and enabled gives a light gradient with dark text, 12dp elevation and a 1.03
        // scale; otherwise the style's own gradient and stroke are used.
        if (active && enabled) {
            GradientDrawable activeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.WHITE, -657153 });
            activeDrawable.setCornerRadius(dp(20));
            activeDrawable.setStroke(dp(1), -385875969);
            drawable = activeDrawable;
        } else {
            int startColor;
            int endColor;
            switch (style) {
                case GHOST:
                    startColor = 822083583;
                    endColor = 385875967;
                    break;
                case SECONDARY:
                    startColor = 335544320;
                    endColor = 268435456;
                    break;
                case PRIMARY:
                    startColor = -11240449;
                    endColor = -13280807;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { startColor, endColor });
            drawable.setCornerRadius(dp(20));
            int strokeColor;
            switch (style) {
                case GHOST:
                    strokeColor = 1392508927;
                    break;
                case SECONDARY:
                    strokeColor = 872415231;
                    break;
                case PRIMARY:
                    strokeColor = -1534154241;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            drawable.setStroke(dp(1), strokeColor);
            // Disabled buttons fade twice: the background drawable's alpha drops and the whole
            // view is drawn at 0.46 alpha.
            if (!enabled) {
                drawable.setAlpha(190);
            }
        }
        button.setBackground(drawable);
        button.setTextColor(!button.isEnabled() ? -855638017 : active ? -16116176 : Color.WHITE);
        button.setAlpha(button.isEnabled() ? 1.0f : 0.46f);
        float elevation = active && button.isEnabled() ? 12.0f * getResources().getDisplayMetrics().density : 2.0f * getResources().getDisplayMetrics().density;
        button.setElevation(elevation);
        // Cancelling first stops a previous scale animation from finishing over the new one during
        // quick focus moves.
        button.animate().cancel();
        button.animate()
            .scaleX(active && button.isEnabled() ? 1.03f : 1.0f)
            .scaleY(active && button.isEnabled() ? 1.03f : 1.0f)
            .setDuration(140L)
            .start();
    }

    public final int dp(int value) {
        // Truncates toward zero, e.g. at density 1.5, dp(14) is 21 and dp(1) is 1.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static LinearLayout.LayoutParams createWeightedParams(float weight, int marginStart) {
        // A positive weight gets zero width so the width comes entirely from the weight share; a
        // zero margin is left unset.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        if (marginStart > 0) {
            params.setMarginStart(marginStart);
        }
        return params;
    }
}
