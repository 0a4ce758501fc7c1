/*
 * Connects the media3 player's events to the player activity. On the end of playback it either
 * auto-starts the next episode or marks the playback as completed. After playback state changes,
 * play and pause changes, and errors, it refreshes the keep-screen-on setting. Errors get a
 * readable message, which is stored in `openingError` and shown as a long toast.
 */
package app.tvplayer;

import android.widget.Toast;

import com.example.anime_app.NativeTvPlayerActivity;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayerEventListener implements Player.Listener {
    public final NativeTvPlayerActivity activity;

    public PlayerEventListener(NativeTvPlayerActivity nativeTvPlayerActivity) {
        this.activity = nativeTvPlayerActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // On end of playback, mark completion unless the next episode was started automatically.
        if (playbackState == Player.STATE_ENDED && (!activity.autoplayNext || activity.episodeIndex >= CollectionsKt.getLastIndex(activity.episodes) || !activity.requestEpisodeChange("auto", activity.episodeIndex + 1))) {
            // Also set when the automatic switch was requested but requestEpisodeChange returned
            // false.
            activity.playbackCompleted = true;
            activity.updateKeepScreenOn(false);
        }
        // Runs for every state, so the keep-screen-on setting is refreshed even when playback has
        // not ended.
        activity.updateKeepScreenOn(false);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // The new playing flag isPlaying is not passed on; play and pause make the same call.
        activity.updateKeepScreenOn(false);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        String localizedMessage = error.getLocalizedMessage();
        String trimmed = null;
        String message = null;
        if (localizedMessage != null) {
            // A message that is only whitespace trims to empty and is then treated as missing.
            trimmed = StringsKt.trim(localizedMessage).toString();
        }
        if (trimmed != null && trimmed.length() != 0) {
            message = trimmed;
        }
        if (message == null) {
            // Maps each listed code to its constant name: a blank message with code 2001 yields
            // "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED".
            switch (error.errorCode) {
                case -110:
                    message = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                    break;
                case -109:
                    message = "ERROR_CODE_END_OF_PLAYLIST";
                    break;
                case -108:
                    message = "ERROR_CODE_SETUP_REQUIRED";
                    break;
                case -107:
                    message = "ERROR_CODE_SKIP_LIMIT_REACHED";
                    break;
                case -106:
                    message = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                    break;
                case -105:
                    message = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                    break;
                case -104:
                    message = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                    break;
                case -103:
                    message = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                    break;
                case -102:
                    message = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                    break;
                case -100:
                    message = "ERROR_CODE_DISCONNECTED";
                    break;
                case -6:
                    message = "ERROR_CODE_NOT_SUPPORTED";
                    break;
                case -4:
                    message = "ERROR_CODE_PERMISSION_DENIED";
                    break;
                case -3:
                    message = "ERROR_CODE_BAD_VALUE";
                    break;
                case -2:
                    message = "ERROR_CODE_INVALID_STATE";
                    break;
                case 1000:
                    message = "ERROR_CODE_UNSPECIFIED";
                    break;
                case 1001:
                    message = "ERROR_CODE_REMOTE_ERROR";
                    break;
                case 1002:
                    message = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                case 1003:
                    message = "ERROR_CODE_TIMEOUT";
                    break;
                case 1004:
                    message = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                case 2000:
                    message = "ERROR_CODE_IO_UNSPECIFIED";
                    break;
                case 2001:
                    message = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                case 2002:
                    message = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                case 2003:
                    message = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                case 2004:
                    message = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                case 2005:
                    message = "ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                case 2006:
                    message = "ERROR_CODE_IO_NO_PERMISSION";
                    break;
                case 2007:
                    message = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                case 2008:
                    message = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                case 3001:
                    message = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                case 3002:
                    message = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                case 3003:
                    message = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                case 3004:
                    message = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                case 4001:
                    message = "ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                case 4002:
                    message = "ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                case 4003:
                    message = "ERROR_CODE_DECODING_FAILED";
                    break;
                case 4004:
                    message = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                case 4005:
                    message = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                case 4006:
                    message = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                    break;
                case 5001:
                    message = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                case 5002:
                    message = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                case 5003:
                    message = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                    break;
                case 5004:
                    message = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                    break;
                case 6000:
                    message = "ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                case 6001:
                    message = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                case 6002:
                    message = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                case 6003:
                    message = "ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                case 6004:
                    message = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                case 6005:
                    message = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                case 6006:
                    message = "ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                case 6007:
                    message = "ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                case 6008:
                    message = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                case 7000:
                    message = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                    break;
                case 7001:
                    message = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                    break;
                default:
                    // Codes of 1000000 and above are reported as custom, so 1500000 gives "custom
                    // error code", while any unlisted lower code, such as -101 or 2009, gives
                    // "invalid error code".
                    message = error.errorCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
            }
        }

        // Kept on the activity so the message is still there after the toast fades.
        activity.openingError = message;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        // The setting is refreshed after an error, just as after state and playing changes.
        activity.updateKeepScreenOn(false);
    }
}
