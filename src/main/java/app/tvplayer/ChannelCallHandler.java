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

/**
 * Serves one platform channel per instance, with mode picking the channel. Mode 0 handles APK
 * install, mode 1 handles picture-in-picture and the native player, and any other value answers
 * the install UI mode query.
 */
public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    // Selects which channel's calls this handler serves.
    public final int mode;
    public final MainActivity activity;

    public ChannelCallHandler(MainActivity mainActivity, int i 
    ) {
        this.mode = i;
       this.activity= mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity activity = this.activity;
        int i = this.mode;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "installApk")) {
                    String str2 = (String) call.argument("path");
                    // A missing or whitespace-only path is answered with NO_PATH before any
                    // install is attempted.
                    if (str2 != null && !StringsKt.isBlank(str2)) {
                        try {
                            // Exceptions thrown while starting the install are reported as
                            // INSTALL_ERROR with their message instead of escaping the handler.
                            activity.installApk(str2, (MethodChannel.Result) result);
                        } catch (Exception e3) {
                            ((MethodChannel.Result) result).error("INSTALL_ERROR", e3.getMessage(), null);
                        }
                    } else {
                        ((MethodChannel.Result) result).error("NO_PATH", "APK path is empty", null);
                    }
                } else {
                    ((MethodChannel.Result) result).notImplemented();
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(call, "call");
                String method2 = call.method;
                if (method2 != null) {
                    // Switch on the hash first, then check equals inside each case, so a different
                    // name sharing a hash falls through to the unknown-method reply below.
                    switch (method2.hashCode()) {
                        case -651597783:
                            if (method2.equals("isPictureInPictureSupported")) {
                                ((MethodChannel.Result) result).success(Boolean.valueOf(Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture")));
                                return;
                            }
                            break;
                        case -9764316:
                            if (method2.equals("openNativeTvPlayer")) {
                                try {
                                    activity.openNativeTvPlayer(call, (MethodChannel.Result) result);
                                    return;
                                } catch (Exception e4) {
                                    ((MethodChannel.Result) result).error("NATIVE_PLAYER_ERROR", e4.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 1293017011:
                            if (method2.equals("enterPictureInPicture")) {
                                // Picture-in-picture needs API 26 and the system feature; lacking
                                // either answers false rather than an error.
                                if (Build.VERSION.SDK_INT < 26) {
                                    ((MethodChannel.Result) result).success(Boolean.FALSE);
                                    return;
                                }
                                if (!activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
                                    ((MethodChannel.Result) result).success(Boolean.FALSE);
                                    return;
                                }
                                try {
                                    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                                    // Aspect ratio is set only when both arguments are present and
                                    // positive, e.g. 16 and 9 give Rational(16, 9). A missing,
                                    // zero or negative side skips setting it.
                                    int iIntValue = 0;
                                    Integer numValueOf = (Integer) call.argument("aspectRatioX");
                                    int iIntValue2 = numValueOf != null ? numValueOf.intValue() : 0;
                                    Integer numValueOf2 = (Integer) call.argument("aspectRatioY");
                                    if (numValueOf2 != null) {
                                        iIntValue = numValueOf2.intValue();
                                    }
                                    if (iIntValue2 > 0 && iIntValue > 0) {
                                        builder.setAspectRatio(new Rational(iIntValue2, iIntValue));
                                    }
                                    // This extra builder step is only taken on API 31 and above.
                                    if (Build.VERSION.SDK_INT >= 31) {
                                        builder.setSeamlessResizeEnabled(false);
                                    }
                                    ((MethodChannel.Result) result).success(Boolean.valueOf(activity.enterPictureInPictureMode(builder.build())));
                                    return;
                                } catch (Exception e5) {
                                    ((MethodChannel.Result) result).error("PIP_ERROR", e5.getMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 1723692941:
                            if (method2.equals("isInPictureInPictureMode")) {
                                ((MethodChannel.Result) result).success(Boolean.valueOf(activity.isInPictureInPictureMode()));
                                return;
                            }
                            break;
                    }
                }
                ((MethodChannel.Result) result).notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "getInstallPreferredUiMode")) {
                    activity.getClass();
                    String lowerCase = null;
                    try {
                        // API 33 and above use the overload fed by PackageManager.ApplicationInfoFlags.of(128), while older
                        // versions pass the int 128. A missing package or any other exception
                        // leaves the reply null.
                        ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= 33 ? activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.ApplicationInfoFlags.of(128)) : activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
                        Intrinsics.checkNotNull(applicationInfo);
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null) {
                            // Trimmed and lowercased with Locale.ROOT so that, for example, " TV "
                            // matches "tv" whatever the device locale.
                            String s = metaData.getString("anime_app.install_ui_mode");
                            String string;
                            if (s != null) {
                                string = StringsKt.trim(s).toString();
                            } else {
                                string = null;
                            }
                            if (string != null) {
                                lowerCase = string.toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            }
                        }
                        // auto and disabled both become update, and the four known modes pass
                        // through unchanged. Any other text, or absent meta-data, replies null.
                        if (lowerCase != null) {
                            switch (lowerCase) {
                                case "auto":
                                case "disabled":
                                    lowerCase = "update";
                                    break;
                                case "mobile":
                                case "tv":
                                case "update":
                                case "desktop":
                                    break;
                                default:
                                    lowerCase = null;
                                    break;
                            }
                        }
                    } catch (Exception unused) {
                    }
                    ((MethodChannel.Result) result).success(lowerCase);
                } else {
                    ((MethodChannel.Result) result).notImplemented();
                }
        }
    }
}
