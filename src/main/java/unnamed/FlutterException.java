package unnamed;

/**
 * Flutter's FlutterException: an error reply's code, message and details.
 */
public final class FlutterException extends RuntimeException {
   public final String code;
   public final Object details;

   public FlutterException(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
   }
}
