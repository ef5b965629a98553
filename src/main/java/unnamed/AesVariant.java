/*
 * Pairs each of two AES modes with a MergedLambda built from a fixed number and an integer typeId.
 */
package unnamed;

public enum AesVariant
{
    AES_CBC_PKCS7Padding(new MergedLambda(15), 1),
    AES_GCM_NoPadding(new MergedLambda(16), 23);

    public final MergedLambda keyParams;
    public final int typeId;

    AesVariant(MergedLambda aesParameters, int typeId) {
        this.keyParams = aesParameters;
        this.typeId = typeId;
    }
}
