/*
 * Compiles a regular expression once at construction and tests whether whole inputs match it.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;


public final class RegexMatcher implements Serializable {
   public final Pattern pattern;

   public RegexMatcher(String regex) {
      // An invalid expression fails here with PatternSyntaxException rather than at match time.
      Pattern compiled = Pattern.compile(regex);
      this.pattern = compiled;
   }

   public final boolean matches(CharSequence input) {
      // matches succeeds only when the entire input matches, not a substring.
      return this.pattern.matcher(input).matches();
   }

   @Override
   public final String toString() {
      String text = this.pattern.toString();
      return text;
   }
}
