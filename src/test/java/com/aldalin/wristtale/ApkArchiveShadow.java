package com.aldalin.wristtale;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Fills a gap of the Android host under Robolectric: PackageManager.getPackageArchiveInfo cannot
 * collect an APK's certificates on the JVM. The package is parsed by Android's own parser without
 * them, and its signers come from the APK's JAR (v1) signature, verified by the JDK: every entry
 * must be signed by the same signer, else the archive does not parse (null), as on Android.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ApkArchiveShadow extends ShadowApplicationPackageManager {
    private static final int CERTIFICATE_FLAGS = PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES;

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Certificate flags are cleared so the host parser, which cannot collect certificates,
        // still parses the package.
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~CERTIFICATE_FLAGS);
        // An unparsable archive stays null; without a certificate flag no JAR verification is
        // done.
        if (info == null || (flags & CERTIFICATE_FLAGS) == 0) {
            return info;
        }
        Signature[] signers = jarSigners(archiveFilePath);
        if (signers == null) {
            return null;
        }
        if ((flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signers;
        }
        if ((flags & PackageManager.GET_SIGNING_CERTIFICATES) != 0) {
            info.signingInfo = new SigningInfo();
            Shadows.shadowOf(info.signingInfo).setSignatures(signers);
        }
        return info;
    }

    /** The signers of every entry of the APK's JAR signature, or null when it is unsigned, tampered or mixed. */
    static Signature[] jarSigners(String path) {
        Signature[] signers = null;
        byte[] buffer = new byte[8192];
        // Passing true turns on verification, so a tampered entry throws SecurityException while
        // read.
        try (JarFile jar = new JarFile(path, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                // Directories and META-INF files carry no code signers, so checking them would
                // reject every archive.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // The JDK checks an entry's digest and signature as it is read to its end.
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) >= 0) {
                        // reading
                    }
                }
                // Code signers are known only after the full read; null means an unsigned entry,
                // which rejects the archive.
                CodeSigner[] codeSigners = entry.getCodeSigners();
                if (codeSigners == null) {
                    return null;
                }
                Signature[] entrySigners = new Signature[codeSigners.length];
                for (int i = 0; i < codeSigners.length; i++) {
                    // Only the first certificate of each chain, the signer's own, becomes a
                    // Signature.
                    entrySigners[i] = new Signature(codeSigners[i].getSignerCertPath().getCertificates().get(0).getEncoded());
                }
                // Signers are compared element by element and in order, so any differing entry
                // rejects the archive.
                if (signers != null && !Arrays.equals(signers, entrySigners)) {
                    return null;
                }
                signers = entrySigners;
            }
        } catch (IOException | GeneralSecurityException | SecurityException e) {
            return null;
        }
        // Still null when no entry was checked, as in an archive holding only META-INF files.
        return signers;
    }
}
