package unnamed;

/**
 * Map key of CryptoRegistry's serializer maps: the object's class and the serialization class (Tink's
 * SerializationRegistry keeps the same pair in a private class). Equal pairs are equal keys.
 */
public final class SerializerKey {
    public final Object keyClass;
    public final Class serializationClass;

    public SerializerKey(Object keyClass, Class serializationClass) {
        this.keyClass = keyClass;
        this.serializationClass = serializationClass;
    }

    @Override
    public boolean equals(Object o) {
        // Both parts must be non-null; keyClass is any object compared with equals.
        return o instanceof SerializerKey && ((SerializerKey) o).keyClass.equals(keyClass)
                && ((SerializerKey) o).serializationClass.equals(serializationClass);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping hash and equality in step.
        return java.util.Objects.hash(keyClass, serializationClass);
    }

    @Override
    public String toString() {
        return keyClass + " with serialization type: " + serializationClass.getSimpleName();
    }
}
