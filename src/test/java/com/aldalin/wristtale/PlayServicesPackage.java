package com.aldalin.wristtale;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Installs the Google Play services app (and the Play Store, which basement asks for on a phone) on
 * the host device, so that the real availability check of play-services-basement passes: packages
 * of the version basement asks for, signed with the first Google certificate that basement itself
 * checks against.
 */
public final class PlayServicesPackage {
    private PlayServicesPackage() {
    }

    public static void install(Context context) throws ReflectiveOperationException {
        // Both packages are needed for the check to pass.
        install(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE);
        install(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_STORE_PACKAGE);
    }

    private static void install(Context context, String packageName) throws ReflectiveOperationException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version is exactly the one basement asks for, so the check does not find the
        // services too old.
        info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        // The long version code is set as well as the int one, since either may be read.
        info.setLongVersionCode(info.versionCode);
        info.signatures = new Signature[] {new Signature(googleCertificate())};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package is enabled because a disabled services package fails the availability check.
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Basement's list of Google certificates is internal (obfuscated) code; its first entry is read out. */
    private static byte[] googleCertificate() throws ReflectiveOperationException {
        // If these names are absent from the library on the classpath, this throws
        // ClassNotFoundException or NoSuchFieldException and nothing is installed.
        Field list = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        list.setAccessible(true);
        // The field is static, hence get(null). Index 0 is the certificate used.
        Object first = ((Object[]) list.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        return (byte[]) bytes.invoke(first);
    }
}
