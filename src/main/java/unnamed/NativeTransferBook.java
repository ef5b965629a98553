/*
 * Immutable value describing a book by id, title, author, chapter total, character total and
 * content type. Equality, hashing and the text form all cover the same six fields. Two instances
 * with equal fields therefore compare equal and hash alike, which is what lets them serve as map
 * or set keys.
 */
package unnamed;

import java.util.Objects;

public final class NativeTransferBook {
   public final String id;
   public final String title;
   public final String author;
   public final int totalChapters;
   public final int totalChars;
   public final String contentType;

   public NativeTransferBook(String id, String title, String author, int totalChapters, int totalChars, String contentType) {
      super();
      this.id = id;
      this.title = title;
      this.author = author;
      this.totalChapters = totalChapters;
      this.totalChars = totalChars;
      this.contentType = contentType;
   }

   public final String getAuthor() {
      return this.author;
   }

   public final String getContentType() {
      return this.contentType;
   }

   public final String getTitle() {
      return this.title;
   }

   public final int getTotalChapters() {
      return this.totalChapters;
   }

   public final int getTotalChars() {
      return this.totalChars;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else {
         if (other instanceof NativeTransferBook) {
            NativeTransferBook book = (NativeTransferBook) other;
            // Objects.equals lets a null string field match only another null, without throwing.
            if (Objects.equals(this.id, book.id) && Objects.equals(this.title, book.title) && Objects.equals(this.author, book.author) && this.totalChapters == book.totalChapters && this.totalChars == book.totalChars && Objects.equals(this.contentType, book.contentType)) {
               return true;
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // The hash uses the usual multiply-by-31 chain in field order. Id, title and contentType are
      // dereferenced directly and must be non-null, while a null author contributes 0.
      int hash = this.id.hashCode() * 31;
      int titleHash = (hash + this.title.hashCode()) * 31;
      String author = this.author;
      int authorHash;
      if (author == null) {
         authorHash = 0;
      } else {
         authorHash = author.hashCode();
      }

      // Worked example: if every field hash is 0 the result is 0. If only totalChars is 1, the
      // chain gives (0 + 1) * 31 = 31, and adding a contentType hash of 0 leaves 31.
      hash = (titleHash + authorHash) * 31;
      hash = (hash + Integer.hashCode(this.totalChapters)) * 31;
      hash = (hash + Integer.hashCode(this.totalChars)) * 31;
      return this.contentType.hashCode() + hash;
   }

   @Override
   public final String toString() {
      // The output has the form NativeTransferBook(id=..., title=..., author=..., ...). A null
      // author appears as the text null.
      StringBuilder builder = new StringBuilder("NativeTransferBook(id=");
      builder.append(this.id);
      builder.append(", title=");
      builder.append(this.title);
      builder.append(", author=");
      builder.append(this.author);
      builder.append(", totalChapters=");
      builder.append(this.totalChapters);
      builder.append(", totalChars=");
      builder.append(this.totalChars);
      builder.append(", contentType=");
      builder.append(this.contentType);
      builder.append(')');
      return builder.toString();
   }
}
