/*
 * Answers Flutter method calls for the app's main activity, with one class serving three channels
 * picked by `mode`: 0 installs an APK, 1 handles picture-in-picture and the native TV player, and
 * any other value reports the install UI mode read from the app's manifest meta-data. Each branch
 * checks `call.method` and then either replies through `result`, hands `result` to the activity,
 * or replies notImplemented. Work that can throw is wrapped so that a failure becomes a
 * `result.error` with its own code.
 */
package app.tvplayer;

import android.app.PictureInPictureParams;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Rational;

import com.example.anime_app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    // Selects which channel's calls this handler serves.
    public final int mode;
    public final MainActivity activity;

    /**
     * One activity can back several handlers that differ only in mode, one for each channel it
     * registers.
     */
    public ChannelCallHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "installApk")) {
                    String path = call.argument("path");
                    // A null path or one made only of whitespace, such as "  ", gets the NO_PATH
                    // error and the activity is never called.
                    if (path != null && !StringsKt.isBlank(path)) {
                        try {
                            // On success the activity owns `result` and must send the reply
                            // itself.
                            activity.installApk(path, result);
                        } catch (Exception e) {
                            // The exception message may be null, so the error can arrive without a
                            // message.
                            result.error("INSTALL_ERROR", e.getMessage(), null);
                        }
                    } else {
                        result.error("NO_PATH", "APK path is empty", null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                if (method != null) {
                    // A method not listed here falls through to the unknown-method reply below.
                    switch (method) {
                        case "isPictureInPictureSupported":
                            // The check short-circuits, so below API 26 the package manager is
                            // never queried and the reply is false.
                            result.success(Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture"));
                            return;
                        case "openNativeTvPlayer":
                            try {
                                // As with installApk, the activity replies through `result` unless
                                // it throws.
                                activity.openNativeTvPlayer(call, result);
                                return;
                            } catch (Exception e) {
                                result.error("NATIVE_PLAYER_ERROR", e.getMessage(), null);
                                return;
                            }
                        case "enterPictureInPicture":
                            // Devices without support get false rather than an error, so the
                            // caller can treat "not entered" the same on every device.
                            if (Build.VERSION.SDK_INT < 26) {
                                result.success(false);
                                return;
                            }
                            if (!activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
                                result.success(false);
                                return;
                            }
                            try {
                                PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                                // A missing argument counts as 0, and the ratio is set only when
                                // both sides are positive: 16 and 9 give Rational 16/9, while 16
                                // with no Y leaves the builder's ratio unset.
                                int aspectRatioY = 0;
                                Integer argumentX = call.argument("aspectRatioX");
                                int aspectRatioX = argumentX != null ? argumentX.intValue() : 0;
                                Integer argumentY = call.argument("aspectRatioY");
                                if (argumentY != null) {
                                    aspectRatioY = argumentY.intValue();
                                }
                                if (aspectRatioX > 0 && aspectRatioY > 0) {
                                    builder.setAspectRatio(new Rational(aspectRatioX, aspectRatioY));
                                }
                                // This setter exists only from API 31, so older devices skip it.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    builder.setSeamlessResizeEnabled(false);
                                }
                                // The reply is the boolean returned by the activity's
                                // enterPictureInPictureMode.
                                result.success(activity.enterPictureInPictureMode(builder.build()));
                                return;
                            } catch (Exception e) {
                                result.error("PIP_ERROR", e.getMessage(), null);
                                return;
                            }
                        case "isInPictureInPictureMode":
                            result.success(activity.isInPictureInPictureMode());
                            return;
                    }
                }
                // Reached for a null method name and for any name not matched above.
                result.notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "getInstallPreferredUiMode")) {
                    // Stays null unless a readable meta-data value survives the checks below, and
                    // null is what gets sent.
                    String uiMode = null;
                    try {
                        // API 33 and above use the overload fed by PackageManager.ApplicationInfoFlags.of(128), while older
                        // versions pass the int 128. A missing package or any other exception
                        // leaves the reply null.
                        ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= 33 ? activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.ApplicationInfoFlags.of(128)) : activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null) {
                            String value = metaData.getString("anime_app.install_ui_mode");
                            String trimmed;
                            if (value != null) {
                                // Trimming followed by lowercasing in Locale.ROOT makes " TV "
                                // come out as "tv", whatever the device locale.
                                trimmed = StringsKt.trim(value).toString();
                            } else {
                                trimmed = null;
                            }
                            if (trimmed != null) {
                                uiMode = trimmed.toLowerCase(Locale.ROOT);
                            }
                        }
                        if (uiMode != null) {
                            // "auto" and "disabled" both become "update", the four listed modes
                            // pass through unchanged, and anything else, such as "phone", becomes
                            // null.
                            switch (uiMode) {
                                case "auto":
                                case "disabled":
                                    uiMode = "update";
                                    break;
                                case "mobile":
                                case "tv":
                                case "update":
                                case "desktop":
                                    break;
                                default:
                                    uiMode = null;
                                    break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // One reply for every outcome: a mode string, or null when the meta-data, the
                    // key or the package lookup is missing or fails.
                    result.success(uiMode);
                } else {
                    result.notImplemented();
                }
        }
    }
}
