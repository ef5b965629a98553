package unnamed

/** Tink's private index of a primitive constructor (PrimitiveRegistry): the key class and the primitive class. */
data class PrimitiveKey(val keyClass: Class<*>, val primitiveClass: Class<*>) {
    /**
     * Example: AesGcmKey with Aead prints "AesGcmKey with primitive type Aead".
     */
    override fun toString(): String = keyClass.simpleName + " with primitive type " + primitiveClass.simpleName
}
