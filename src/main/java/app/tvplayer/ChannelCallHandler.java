package app.tvplayer;

import A5.j;

import android.app.PictureInPictureParams;
import android.content.pm.ApplicationInfo;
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
                int i2 = MainActivity.FLAGS;
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "installApk")) {
                    String str2 = (String) call.argument("path");
                    // A missing or whitespace-only path is answered with NO_PATH before any
                    // install is attempted.
                    if (str2 != null && !StringsKt.isBlank(str2)) {
                        try {
                            // Exceptions thrown while starting the install are reported as
                            // INSTALL_ERROR with their message instead of escaping the handler.
                            activity.installApk(str2, (j) result);
                        } catch (Exception e3) {
                            ((j) result).a(null, "INSTALL_ERROR", e3.getMessage());
                        }
                    } else {
                        ((j) result).a(null, "NO_PATH", "APK path is empty");
                    }
                } else {
                    ((j) result).b();
                }
                return;
            case 1:
                int i3 = MainActivity.FLAGS;
                Intrinsics.checkNotNullParameter(call, "call");
                String method2 = call.method;
                if (method2 != null) {
                    // Switch on the hash first, then check equals inside each case, so a different
                    // name sharing a hash falls through to the unknown-method reply below.
                    switch (method2.hashCode()) {
                        case -651597783:
                            if (method2.equals("isPictureInPictureSupported")) {
                                ((j) result).c(Boolean.valueOf(Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture")));
                                return;
                            }
                            break;
                        case -9764316:
                            if (method2.equals("openNativeTvPlayer")) {
                                try {
                                    activity.openNativeTvPlayer(call, (j) result);
                                    return;
                                } catch (Exception e4) {
                                    ((j) result).a(null, "NATIVE_PLAYER_ERROR", e4.getMessage());
                                    return;
                                }
                            }
                            break;
                        case 1293017011:
                            if (method2.equals("enterPictureInPicture")) {
                                // Picture-in-picture needs API 26 and the system feature; lacking
                                // either answers false rather than an error.
                                if (Build.VERSION.SDK_INT < 26) {
                                    ((j) result).c(Boolean.FALSE);
                                    return;
                                }
                                if (!activity.getPackageManager().hasSystemFeature("android.software.picture_in_picture")) {
                                    ((j) result).c(Boolean.FALSE);
                                    return;
                                }
                                try {
                                    k0.f.k();
                                    PictureInPictureParams.Builder builder = k0.f.e();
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
                                        k0.f.m(builder, new Rational(iIntValue2, iIntValue));
                                    }
                                    // This extra builder step is only taken on API 31 and above.
                                    if (Build.VERSION.SDK_INT >= 31) {
                                        s0.a_2.e(builder);
                                    }
                                    ((j) result).c(Boolean.valueOf(activity.enterPictureInPictureMode(builder.build())));
                                    return;
                                } catch (Exception e5) {
                                    ((j) result).a(null, "PIP_ERROR", e5.getMessage());
                                    return;
                                }
                            }
                            break;
                        case 1723692941:
                            if (method2.equals("isInPictureInPictureMode")) {
                                ((j) result).c(Boolean.valueOf(activity.isInPictureInPictureMode()));
                                return;
                            }
                            break;
                    }
                }
                ((j) result).b();
                return;
            default:
                int i4 = MainActivity.FLAGS;
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "getInstallPreferredUiMode")) {
                    activity.getClass();
                    String lowerCase = null;
                    try {
                        // API 33 and above use the overload fed by s0.b_2.c(), while older
                        // versions pass the int 128. A missing package or any other exception
                        // leaves the reply null.
                        ApplicationInfo applicationInfo = Build.VERSION.SDK_INT >= 33 ? activity.getPackageManager().getApplicationInfo(activity.getPackageName(), s0.b_2.c()) : activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128);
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
                    ((j) result).c(lowerCase);
                } else {
                    ((j) result).b();
                }
        }
    }
}
