package unnamed;

/**
 * Stands in for the package-private protobuf runtime type that MessageSchema.writeTo takes last (its decoder
 * registers); MessageSchema only names the type, so it has no members.
 */
public interface WireWriter {
}
