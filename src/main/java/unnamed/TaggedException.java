package unnamed;

/**
 * Runtime exception carrying a tag and an arbitrary payload.
 */
public final class TaggedException extends RuntimeException {
   public final String tag;
   public final Object payload;

   public TaggedException(String tag, String message, Object payload) {
      super(message);
      this.tag = tag;
      this.payload = payload;
   }
}
