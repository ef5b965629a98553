package unnamed;

/**
 * Each constant pairs its key parameters with a fixed numeric type id.
 */
public enum AesVariant
{
    AES_CBC_PKCS7Padding(new Z0(15), 1),
    AES_GCM_NoPadding(new Z0(16), 23);

    public final Z0 keyParams;
    public final int typeId;

    AesVariant(Z0 aesParameters, int typeId) {
        this.keyParams = aesParameters;
        this.typeId = typeId;
    }
}
