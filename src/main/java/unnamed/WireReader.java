package unnamed;

/**
 * Stands in for the package-private protobuf runtime Reader that MessageSchema.readFrom reads a message from
 * (the first commit wrote the merged name ActiveCounter there); MessageSchema only names the type.
 */
public interface WireReader {
}
