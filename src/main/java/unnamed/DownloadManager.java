/*
 * Tracks one app-update download at a time. The record describing it (id, version metadata,
 * labels, state and byte counts) is stored as JSON under one key in private SharedPreferences,
 * while currentDownloadId names the download this process is running. beginDownload validates
 * metadata and creates or reuses the record, updateDownloadState and updateDownloadProgress
 * advance it, releaseDownload and resetState end it, and getStatus repairs stale records before
 * reporting. verifyPackage checks the finished file against the metadata. Files live under
 * filesDir/updates, named by the record id.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import java.util.Objects;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadManager {
    /**
     * Null when no download is running in this process. Only beginDownload sets it;
     * releaseDownload, resetState and terminal states in updateDownloadState clear it. A record
     * with a different id counts as not running.
     */
    public static volatile String currentDownloadId = null;
    public static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * Kotlin Regex.matches tests the whole string: three dot-separated numbers without leading
     * zeros, so "1.20.3" passes while "01.2.3" and "1.2" fail.
     */
    public static final Regex VERSION_PATTERN = new Regex("(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)");
    /**
     * Lowercase only, matching the %02x hex that verifyPackage produces.
     */
    public static final Regex SHA256_PATTERN = new Regex("[0-9a-f]{64}");
    private static final String PREFS_NAME = "app_update_download_v2";
    private static final String RECORD_KEY = "record";

    public static String getValidatedSha256(JSONObject info, String key) throws JSONException {
        Object value = info.get(key);
        // A missing key throws JSONException from get; a value that is not a string of 64
        // lowercase hex digits throws IllegalArgumentException.
        if (!(value instanceof String) || !SHA256_PATTERN.matches((CharSequence) value)) {
            throw new IllegalArgumentException("Missing update integrity metadata");
        }
        return (String) value;
    }

    public static Set toSignatureSet(Signature[] signatures) {
        Signature[] values = signatures;
        // A null array gives an empty set. Each signature becomes its hex string, so sets compare
        // by certificate encoding.
        if (signatures == null) {
            values = new Signature[0];
        }
        ArrayList result = new ArrayList(values.length);
        for (Signature item : values) {
            result.add(item.toCharsString());
        }
        return CollectionsKt.toSet(result);
    }

    public static File getUpdateFile(Context context, String id, boolean isPart) {
        // The id must have the 36-character shape of a UUID string, using only lowercase hex and
        // hyphens, so it cannot add separators or dots to the path.
        if (!Pattern.compile("[a-f0-9-]{36}").matcher(id).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        File dir = new File(context.getFilesDir(), "updates");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Check failed.");
        }
        // The partial download and the finished file differ only in suffix: update-<id>.part.apk
        // and update-<id>.apk.
        return new File(dir, "update-" + id + "." + (isPart ? "part.apk" : "apk"));
    }

    public static JSONObject getRecord(Context context) throws JSONException {
        // Returns null when nothing is stored; malformed JSON throws JSONException.
        String raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(RECORD_KEY, null);
        if (raw != null) {
            return new JSONObject(raw);
        }
        return null;
    }

    public static boolean isSameUpdate(JSONObject first, JSONObject second) throws JSONException {
        // Both hashes use optString, so a hash missing on both sides compares as equal empty
        // strings; the other keys throw if absent.
        if (first.getLong("build_number") != second.getLong("build_number")) return false;
        if (!first.getString("version").equals(second.getString("version"))) return false;
        if (!first.getString("download_url").equals(second.getString("download_url"))) return false;
        if (!first.optString("apk_sha256").equals(second.optString("apk_sha256"))) return false;
        return first.optString("signing_certificate_sha256").equals(second.optString("signing_certificate_sha256"));
    }

    public static void saveRecord(Context context, JSONObject record) {
        // commit writes synchronously and returns false on failure. That is turned into an
        // exception, so callers never continue with unsaved state.
        if (!context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(RECORD_KEY, record.toString()).commit()) {
            throw new IllegalStateException("Update state could not be saved");
        }
    }

    public static boolean updateDownloadProgress(Context context, String id, String state, long received, long total) {
        // Passes no hash, so any stored sha256 is left unchanged.
        return INSTANCE.updateDownloadState(context, id, state, received, total, null);
    }

    public synchronized boolean isActiveDownload(Context context, String id) {
        return Objects.equals(currentDownloadId, id) && getRecordForId(context, id) != null;
    }

    public synchronized JSONObject beginDownload(Context context, Map rawInfo, Map rawLabels) throws URISyntaxException, JSONException {
        JSONObject versionInfo = new JSONObject(rawInfo);
        Object build = versionInfo.get("build_number");
        // build_number must be an Integer or Long greater than zero: 12 passes, while 12.0, "12"
        // or 0 fail.
        if (!(build instanceof Integer) && !(build instanceof Long) || versionInfo.getLong("build_number") <= 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Object versionName = versionInfo.get("version");
        if (!(versionName instanceof String) || ((String) versionName).length() > 80 || !VERSION_PATTERN.matches((CharSequence) versionName)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        getValidatedSha256(versionInfo, "apk_sha256");
        getValidatedSha256(versionInfo, "signing_certificate_sha256");
        // Release notes are optional; a missing key reads as an empty string.
        if (versionInfo.optString("release_notes").length() > 65536) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        URI uri = new URI(versionInfo.getString("download_url"));
        // Only https URLs with a non-blank host, no user info and no fragment are accepted.
        // getPort is -1 when no port is given, so the allowed range is -1 to 65535.
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || StringsKt.isBlank(uri.getHost()) || uri.getRawUserInfo() != null || uri.getRawFragment() != null || uri.getPort() < -1 || uri.getPort() >= 65536) {
            throw new IllegalArgumentException("Invalid update URL");
        }
        JSONObject record = getRecord(context);
        if (record != null) {
            // A download already running in this process is returned unchanged, even if the new
            // metadata differs.
            if (Objects.equals(currentDownloadId, record.getString("id"))) {
                return record;
            }
            // A finished download of the same update whose file is still present is reused instead
            // of being fetched again.
            if (isSameUpdate(record.getJSONObject("versionInfo"), versionInfo) && "completed".equals(record.getString("state")) && getUpdateFile(context, record.getString("id"), false).isFile()) {
                return record;
            }
            // Any other earlier record is being replaced, so its partial and final files are
            // deleted first.
            getUpdateFile(context, record.getString("id"), true).delete();
            getUpdateFile(context, record.getString("id"), false).delete();
        }
        String updateId = UUID.randomUUID().toString();
        JSONObject result = new JSONObject().put("id", updateId).put("versionInfo", versionInfo).put("labels", new JSONObject(rawLabels)).put("state", "downloading").put("received", 0).put("total", 0);
        // The record is saved before currentDownloadId is set, so if saving throws, no download is
        // marked as running.
        saveRecord(context, result);
        currentDownloadId = updateId;
        return result;
    }

    public synchronized void resetState(Context context) throws JSONException {
        JSONObject record = getRecord(context);
        currentDownloadId = null;
        // For a forced update the record stays, marked failed with counts zeroed, so getStatus
        // still reports it; otherwise the record is removed.
        if (record != null && record.getJSONObject("versionInfo").optBoolean("force_update")) {
            JSONObject failed = record.put("state", "failed").put("received", 0).put("total", 0);
            saveRecord(context, failed);
        } else if (!context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(RECORD_KEY).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        // Both files of the old record are deleted in either case.
        if (record != null && record.getString("id") != null) {
            String recordId = record.getString("id");
            getUpdateFile(context, recordId, true).delete();
            getUpdateFile(context, recordId, false).delete();
        }
    }

    public synchronized JSONObject getRecordForId(Context context, String expectedId) {
        try {
            JSONObject record = getRecord(context);
            if (record == null || !record.getString("id").equals(expectedId)) {
                return null;
            }
            return record;
        } catch (Throwable e) {
            // sneakyThrow lets checked exceptions such as JSONException leave without being
            // declared.
            throw sneakyThrow(e);
        }
    }

    public synchronized void releaseDownload(String id) {
        // Only the matching id clears the field, so releasing an older download cannot end a newer
        // one.
        if (Objects.equals(currentDownloadId, id)) {
            currentDownloadId = null;
        }
    }

    public synchronized Map getStatus(Context context) {
        try {
            JSONObject record = getRecord(context);
            if (record == null) {
                return Collections.singletonMap("state", "idle");
            }
            String id = record.getString("id");
            String state = record.getString("state");
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28 on; older versions use the int versionCode.
            long currentVersion = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // A record for a build no newer than the installed one, e.g. build 42 with 42
            // installed, is dropped with its files unless it is the download running now. The
            // status then returns to idle.
            if (record.getJSONObject("versionInfo").getLong("build_number") <= currentVersion && !id.equals(currentDownloadId)) {
                if (!context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(RECORD_KEY).commit()) {
                    throw new IllegalStateException("Check failed.");
                }
                getUpdateFile(context, id, true).delete();
                getUpdateFile(context, id, false).delete();
                return Collections.singletonMap("state", "idle");
            }
            // A downloading or verifying record that this process is not running is marked failed.
            // Saving here is best effort, and the partial file is deleted.
            if (("downloading".equals(state) || "verifying".equals(state)) && !id.equals(currentDownloadId)) {
                record.put("state", "failed");
                try {
                    saveRecord(context, record);
                } catch (Throwable th) {
                    // Ignored
                }
                getUpdateFile(context, id, true).delete();
            } else if ("completed".equals(state) && !getUpdateFile(context, id, false).isFile()) {
                record.put("state", "failed");
                saveRecord(context, record);
            }
            String updatedState = record.getString("state");
            Pair<String, Object> pair1 = new Pair<>("state", updatedState);
            // Missing counts read as 0.
            Long stateLong = record.optLong("received");
            Pair<String, Object> pair2 = new Pair<>("received", stateLong);
            Long longVal = record.optLong("total");
            Pair<String, Object> pair3 = new Pair<>("total", longVal);
            JSONObject versionObj = record.getJSONObject("versionInfo");
            Iterator keys = versionObj.keys();
            Sequence keySequence = SequencesKt.asSequence((Iterator<?>) keys);
            Map flattenedMap = new LinkedHashMap();
            for (Iterator keyIterator = keySequence.iterator(); keyIterator.hasNext();) {
                String key = (String) keyIterator.next();
                Object value = versionObj.get(key);
                // JSON nulls in versionInfo become plain nulls in the returned map.
                flattenedMap.put(key, Objects.equals(value, JSONObject.NULL) ? null : value);
            }
            Pair<String, Object> pair4 = new Pair<>("versionInfo", flattenedMap);
            return MapsKt.mapOf(pair1, pair2, pair3, pair4);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public synchronized boolean updateDownloadState(Context context, String id, String state, long received, long total, String sha256) {
        try {
            JSONObject record = getRecordForId(context, id);
            // Returns false for an unknown id or one that is not the running download, so late
            // updates from a finished download are ignored.
            if (record == null || !id.equals(currentDownloadId)) {
                return false;
            }
            record.put("state", state).put("received", received).put("total", total);
            if (sha256 != null) {
                record.put("sha256", sha256);
            }
            saveRecord(context, record);
            // completed and failed end the download, so later calls with the same id return false.
            if (state.equals("completed") || state.equals("failed")) {
                currentDownloadId = null;
            }
            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Checks run in this order: file size, content hash, package name and version, newer than
     * installed, one expected signing certificate, continuity with the installed signer. Returns the
     * verified hex hash.
     */
    public static String verifyPackage(Context context, File file, JSONObject versionInfo) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException {
        // The file must hold between 1 and 268435456 bytes.
        if (!file.isFile() || !(1 <= file.length()) || file.length() >= 268435457) {
            throw new IllegalArgumentException("Missing update package");
        }

        String expectedSha256 = getValidatedSha256(versionInfo, "apk_sha256");
        String expectedCert = getValidatedSha256(versionInfo, "signing_certificate_sha256");

        // On failure, closeFinally attaches any close error to the original exception. On
        // success, the stream is closed after the loop.
        FileInputStream input = new FileInputStream(file);
        String fileHash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            while (true) {
                // Reads in 64 KiB chunks until read returns -1.
                int bytesRead = input.read(buffer);
                if (bytesRead < 0) break;
                digest.update(buffer, 0, bytesRead);
            }
            byte[] hashBytes = digest.digest();
            // Each byte becomes two lowercase hex digits. %02x on a negative Byte prints its
            // unsigned value, so -1 becomes "ff".
            fileHash = ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", b -> String.format("%02x", b));
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(input, e);
            }
        }
        // On the success path the stream is closed here.
        input.close();

        if (!Objects.equals(fileHash, expectedSha256)) {
            throw new IllegalArgumentException("Update package checksum mismatch");
        }

        // API 28 and later read signing certificates with their rotation history; older versions
        // read the plain signatures.
        int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), flags);
        if (archiveInfo == null) {
            throw new IllegalStateException("Invalid APK");
        }
        PackageInfo installedInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);

        long archiveVersionCode = Build.VERSION.SDK_INT >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode;
        // The archive must be this app's package, with the version code and version name given in
        // the metadata.
        if (!Objects.equals(archiveInfo.packageName, context.getPackageName()) ||
                archiveVersionCode != versionInfo.getLong("build_number") ||
                !Objects.equals(archiveInfo.versionName, versionInfo.getString("version"))) {
            throw new IllegalArgumentException("Wrong update package/version");
        }

        long installedVersionCode = Build.VERSION.SDK_INT >= 28 ? installedInfo.getLongVersionCode() : installedInfo.versionCode;
        // Equal version codes are rejected too, so reinstalling the same build is refused.
        if (archiveVersionCode <= installedVersionCode) {
            throw new IllegalArgumentException("Update package is not newer");
        }

        Signature[] archiveSigners;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = archiveInfo.signingInfo;
            archiveSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
        } else {
            archiveSigners = archiveInfo.signatures;
        }

        if (archiveSigners == null) {
            throw new IllegalArgumentException("Required value was null.");
        }

        // Exactly one signer is required before its certificate is hashed and compared with the
        // expected hash.
        if (archiveSigners.length != 1) {
            throw new IllegalArgumentException("Update must have exactly one signing certificate");
        }

        MessageDigest certDigest = MessageDigest.getInstance("SHA-256");
        byte[] certHashBytes = certDigest.digest(archiveSigners[0].toByteArray());
        String certHash = ArraysKt.joinToString(certHashBytes, "", "", "", -1, "...", b -> String.format("%02x", b));

        if (!Objects.equals(certHash, expectedCert)) {
            throw new IllegalArgumentException("Update signing certificate mismatch");
        }

        // The update must come from the installed app's signer (or a rotated successor of it)
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo archiveSigningInfo = archiveInfo.signingInfo;
            if (archiveSigningInfo == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            SigningInfo installedSigningInfo = installedInfo.signingInfo;
            if (installedSigningInfo == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            Set installedSigners = toSignatureSet(installedSigningInfo.getApkContentsSigners());
            // An installed app that reports no signers fails here instead of matching an empty
            // set.
            if (installedSigners.isEmpty()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // If either side has several signers, the signer sets must match exactly. Otherwise
            // the archive's certificate history must include every installed signer, which allows
            // a rotated key.
            if (archiveSigningInfo.hasMultipleSigners() || installedSigningInfo.hasMultipleSigners()) {
                if (!toSignatureSet(archiveSigningInfo.getApkContentsSigners()).equals(installedSigners)) {
                    throw new IllegalArgumentException("Update signature mismatch");
                }
            } else if (!toSignatureSet(archiveSigningInfo.getSigningCertificateHistory()).containsAll(installedSigners)) {
                throw new IllegalArgumentException("Update signature mismatch");
            }
        } else {
            // Before API 28 the signature sets must be equal and not empty.
            Set oldSigners = toSignatureSet(installedInfo.signatures);
            if (oldSigners.isEmpty() || !toSignatureSet(archiveInfo.signatures).equals(oldSigners)) {
                throw new IllegalArgumentException("Update signature mismatch");
            }
        }
        return fileHash;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
