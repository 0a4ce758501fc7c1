// Stand-in for media3's ExoPlayer (media3 is not served here; decoding and rendering are device
// parts). It plays one MediaItem on the main looper's clock: prepare() goes to BUFFERING, then opens
// the item's URI (a path, file: or http:). An open failure is reported as a PlaybackException with
// 2005 (file not found) or 2001 (other I/O) and the player goes back to IDLE. An HLS item gets its
// duration from the sum of its #EXTINF entries (no #EXTM3U header: 3002); any other item has an
// unknown duration. READY plays while playWhenReady, the position following SystemClock.uptimeMillis(),
// and at the duration the player goes to ENDED.
package androidx.media3.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new ArrayList<>();
    private final Runnable endOfMedia = () -> update(STATE_ENDED, getPlayWhenReady(), getCurrentPosition());
    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    /** Uptime at which the position was last taken while playing; -1 while not playing. */
    private long playingSinceMs = -1;
    private long durationMs = C.TIME_UNSET;
    private int repeatMode;
    private boolean handleAudioBecomingNoisy;

    private ExoPlayer() {
    }

    public static final class Builder {
        /**
         * The context is ignored in this stub, unlike media3, whose builder keeps it to make the
         * player's components.
         */
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void setRepeatMode(int repeatMode) {
        // The repeat mode is only stored, so at the duration the player still goes to ENDED,
        // unlike media3, which loops under any repeat mode other than off.
        this.repeatMode = repeatMode;
    }

    public void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
        // Only stored in this stub, unlike media3, which pauses playback when the audio output
        // becomes noisy.
        this.handleAudioBecomingNoisy = handleAudioBecomingNoisy;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        durationMs = C.TIME_UNSET;
        // The state is kept, so a prepared player neither loads the new item nor, after
        // clearMediaItems, goes to ENDED, unlike media3, which reloads a new item and ends on an
        // empty playlist.
        update(playbackState, playWhenReady, 0L);
    }

    public void clearMediaItems() {
        setMediaItem(null);
    }

    public void seekTo(long positionMs) {
        update(playbackState, playWhenReady, positionMs);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(playbackState, playWhenReady, getCurrentPosition());
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        long position = positionMs + (playingSinceMs < 0 ? 0L : SystemClock.uptimeMillis() - playingSinceMs);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public void prepare() {
        if (playbackState == STATE_IDLE && mediaItem != null && mediaItem.localConfiguration != null) {
            update(STATE_BUFFERING, playWhenReady, getCurrentPosition());
            handler.post(this::load);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        update(STATE_IDLE, playWhenReady, getCurrentPosition());
    }

    public void release() {
        listeners.clear();
        stop();
        mediaItem = null;
    }

    private void load() {
        MediaItem.LocalConfiguration item = mediaItem.localConfiguration;
        long duration = C.TIME_UNSET;
        try (InputStream in = open(item.uri)) {
            if ("application/x-mpegURL".equals(item.mimeType)) {
                duration = hlsDurationMs(in);
            }
        } catch (PlaybackException e) {
            fail(e);
            return;
        } catch (FileNotFoundException e) {
            fail(new PlaybackException(e.getMessage(), e, 2005));
            return;
        } catch (IOException e) {
            fail(new PlaybackException(e.getMessage(), e, 2001));
            return;
        }
        durationMs = duration;
        update(STATE_READY, playWhenReady, getCurrentPosition());
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme) ? new FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream();
    }

    /** Sums the #EXTINF durations (seconds) of a media playlist. */
    private static long hlsDurationMs(InputStream in) throws IOException, PlaybackException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new PlaybackException("Input does not start with the #EXTM3U header.", null, 3002);
        }
        double seconds = 0;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length()).split(",", 2)[0].trim();
                try {
                    seconds += Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    throw new PlaybackException("Malformed #EXTINF: " + line, e, 3002);
                }
            }
        }
        return Math.round(seconds * 1000);
    }

    private void fail(PlaybackException error) {
        update(STATE_IDLE, playWhenReady, getCurrentPosition());
        for (Player.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }

    private boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    /** Moves to a new state, play flag and position, restarting the clock and telling the listeners. */
    private void update(int state, boolean play, long position) {
        boolean wasPlaying = isPlaying();
        boolean stateChanged = state != playbackState;
        handler.removeCallbacks(endOfMedia);
        playbackState = state;
        playWhenReady = play;
        positionMs = durationMs == C.TIME_UNSET ? Math.max(0L, position) : Math.min(Math.max(0L, position), durationMs);
        playingSinceMs = -1;
        if (isPlaying()) {
            playingSinceMs = SystemClock.uptimeMillis();
            if (durationMs != C.TIME_UNSET) {
                handler.postDelayed(endOfMedia, durationMs - positionMs);
            }
        }
        for (Player.Listener listener : new ArrayList<>(listeners)) {
            if (stateChanged) {
                listener.onPlaybackStateChanged(state);
            }
            if (wasPlaying != isPlaying()) {
                listener.onIsPlayingChanged(isPlaying());
            }
        }
    }
}
