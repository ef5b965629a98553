package unnamed;

/**
 * Map key of CryptoRegistry's parser maps: the serialization class and the object identifier (Tink's
 * SerializationRegistry keeps the same pair in a private class). Equal pairs are equal keys.
 */
public final class RegistryKey {
    public final Class keyClass;
    public final Object keyBytes;

    public RegistryKey(Class keyClass, Object keyBytes) {
        this.keyClass = keyClass;
        this.keyBytes = keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        // Both fields must be non-null on both keys; a null field makes equals throw
        // NullPointerException.
        return o instanceof RegistryKey && ((RegistryKey) o).keyClass.equals(keyClass)
                && ((RegistryKey) o).keyBytes.equals(keyBytes);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal keys share a bucket.
        return java.util.Objects.hash(keyClass, keyBytes);
    }

    @Override
    public String toString() {
        return keyClass.getSimpleName() + ", object identifier: " + keyBytes;
    }
}
