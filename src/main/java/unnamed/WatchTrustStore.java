/*
 * Keeps up to 8 credentials in one AES-GCM encrypted JSON file in the app's no-backup directory.
 * load reads the file, checks its size and version byte, decrypts with an AndroidKeyStore key and
 * ADDITIONAL_DATA as associated data, then parses and checks the entries. getWrappingKey supplies
 * that key, creating it only when asked.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WatchTrustStore {
  /**
   * Bound to the ciphertext as associated data. Files must be written with the same bytes, or
   * decryption fails authentication.
   */
  public static final byte[] ADDITIONAL_DATA =
      "wristtale.local-watch-trust.v1".getBytes(Charsets.UTF_8);
  public static final Object LOCK = new Object();
  private static final String KEY_ALIAS = "wristtale.local-watch-trust.v1";

  public final AtomicFile file;

  public WatchTrustStore(Context context) {
    file = new AtomicFile(new File(
        context.getApplicationContext().getNoBackupFilesDir(),
        "local-watch-trust.v1"));
  }

  /**
   * store.load(null) is needed before getKey. If the alias holds a secret key, it is reused.
   * Otherwise create=false raises IllegalStateException, and create=true generates a 256-bit AES
   * key limited to GCM mode without padding, for encryption and decryption.
   */
  public static SecretKey getWrappingKey(boolean create) throws
      IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
      NoSuchProviderException, UnrecoverableKeyException, CertificateException {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    Key existing = store.getKey(KEY_ALIAS, null);
    if (existing instanceof SecretKey)
      return (SecretKey) existing;
    if (!create)
      throw new IllegalStateException("Missing wrapping key");

    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
        "AndroidKeyStore");
    generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setKeySize(256)
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .build());
    return generator.generateKey();
  }


  public final List<Credential> load() throws TrustStoreException {
    // A missing file counts as an empty store only when neither the base file nor its ".bak"
    // backup exists.
    if (!file.getBaseFile().exists() &&
        !new File(file.getBaseFile().getPath() + ".bak").exists())
      return CollectionsKt.emptyList();
    byte[] doc;
    try {
      FileInputStream input = file.openRead();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads in 1 KB chunks and fails as soon as the total would pass 16384 bytes, so an
        // oversized file is never fully buffered. On error, closeFinally closes the stream before
        // the exception is rethrown.
        while (true) {
          int read = input.read(buf);
          if (read < 0)
            break;
          if (out.size() + read > 16384)
            throw new IllegalArgumentException("Failed requirement.");
          out.write(buf, 0, read);
        }
        doc = out.toByteArray();
      } catch (Throwable t) {
        CloseableKt.closeFinally(input, t);
        throw t;
      }
      input.close();

      // check minimal and max length and the format version byte
      int len = doc.length;
      // The 29-byte minimum is 1 version byte plus a 12-byte IV plus a 16-byte (128-bit) GCM tag.
      if (!(len >= 29 && len <= 16384 && doc[0] == 1))
        throw new IllegalArgumentException("Failed requirement.");

      // layout: version byte, 12-byte IV, then the GCM ciphertext
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      SecretKey key = getWrappingKey(false);
      // Bytes 1 to 12 are the IV, and the rest is ciphertext with the tag. The AAD must be
      // supplied before doFinal, which throws if the key, IV, AAD or data don't match.
      byte[] iv = Arrays.copyOfRange(doc, 1, 13);
      GCMParameterSpec spec = new GCMParameterSpec(128, iv);
      cipher.init(Cipher.DECRYPT_MODE, key, spec);
      cipher.updateAAD(ADDITIONAL_DATA);
      String text = new String(cipher.doFinal(Arrays.copyOfRange(
          doc, 13, doc.length)), Charsets.UTF_8);

      JSONArray rawEntries = new JSONArray(text);
      // More than 8 entries are rejected.
      if (rawEntries.length() > 8)
        throw new IllegalArgumentException("Failed requirement.");
      int count = rawEntries.length();
      // A JSON length is never negative, so indices is always 0 to count - 1. A count of 0 gives
      // the empty range 0..-1.
      IntRange indices = (count <= Integer.MIN_VALUE) ?
          IntRange.Companion.getEMPTY() :
          new IntRange(0, count - 1);
      ArrayList<Credential> result = new ArrayList(
          CollectionsKt.collectionSizeOrDefault(indices, 10)
          );
      Iterator iterator = indices.iterator();
      while (iterator.hasNext()) {
        JSONObject raw = rawEntries.getJSONObject(((IntIterator) iterator).nextInt());
        // Both id and key must be present and Base64 without line wrapping; a missing one makes
        // getString throw. A missing label becomes an empty string, and longer labels are cut to
        // 80 chars.
        byte[] id = Base64.decode(raw.getString("id"), Base64.NO_WRAP);
        byte[] localKey = Base64.decode(raw.getString("key"), Base64.NO_WRAP);
        String label = StringsKt.take(raw.optString("label"), 80);
        result.add(new Credential(id, label, localKey));
      }
      ArrayList<UUID> uuids = new ArrayList(
          CollectionsKt.collectionSizeOrDefault(result, 10));
      // Uniqueness is checked after conversion through IdUtil.toUuid, so two ids that map to the
      // same UUID count as duplicates. The LinkedHashSet collapses them, and its smaller size
      // triggers the failure.
      for (Credential item : result)
        uuids.add(IdUtil.toUuid(item.id));
      // entry ids must be unique
      if (CollectionsKt.toList(new LinkedHashSet(uuids)).size() != result.size())
        throw new IllegalArgumentException("Failed requirement.");

      return result;
    } catch (Exception e) {
      throw new TrustStoreException();
    }
  }
}
