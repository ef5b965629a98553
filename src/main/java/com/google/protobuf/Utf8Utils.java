/*
 * Computes how many bytes a Java string takes in UTF-8 and packs the trailing bytes of an
 * unfinished UTF-8 sequence into one int. incompleteSequence chooses between the two packing
 * helpers by how many bytes remain. The shared processor is fixed once, when the class loads.
 */
package com.google.protobuf;

import unnamed.UnpairedSurrogateException;

public abstract class Utf8Utils {
  /**
   * The unsafe processor is chosen only when both unsafe buffer and array operations are available
   * and the code is not running on an Android device; otherwise the safe one is used.
   */
  public static final Utf8.Processor processor = UnsafeUtil.hasUnsafeByteBufferOperations() &&
                   UnsafeUtil.hasUnsafeArrayOperations() &&
               !Android.isOnAndroidDevice() ? new Utf8.UnsafeProcessor() : new Utf8.SafeProcessor();

  /**
   * Reads buf[offset - 1], so offset must be at least 1. Only 0, 1 or 2 remaining bytes are
   * handled, and any other distance raises AssertionError. The comparison with -12 is made on the
   * signed byte value.
   */
  public static int incompleteSequence(int offset, byte[] buf, int end) {
    byte prev = buf[offset - 1];
    switch (end - offset) {
      case 0:
        return prev > -12 ? -1 : prev;
      case 1:
        return twoByteSequence(prev, buf[offset]);
      case 2:
        return threeByteSequence(prev, buf[offset], buf[offset + 1]);
      default:
        throw new AssertionError();
    }
  }

  /**
   * The first byte goes in the low 8 bits and the second is shifted left by 8, combined with XOR.
   * Both checks compare signed byte values, and either failing returns -1.
   */
  public static int twoByteSequence(int b1, int b2) {
    return (b1 <= (byte) 0xF4 && b2 <= (byte) 0xBF) ?
           (b1 ^ (b2 << 8)) : -1;
  }

  public static int threeByteSequence(int b1, int b2, int b3) {
    return (b1 <= (byte) 0xF4 &&
               b2 <= (byte) 0xBF &&
               b3 <= (byte) 0xBF) ? (b1 ^ (b2 << 8) ^ (b3 << 16)) : -1;
  }

  /**
   * Starts from one byte per char and adds extras. (0x7f - c) >>> 31 is 1 exactly when c > 0x7f:
   * for 'é' (0xE9), 0x7f - 0xE9 is negative, giving 1, so the total is 2 bytes. Chars at 0x800 or
   * above add 2, so 3 bytes in all. A valid surrogate pair adds 2 and skips the low half, giving 4
   * bytes for 2 chars. A lone surrogate throws UnpairedSurrogateException.
   */
  public static int utf8Length(String string) {
    int stringLength = string.length();
    int extra = 0;

    int index = 0;
    for (; index < stringLength && string.charAt(index) < (char) 0x80; index++)
      ;

    int utf8Length = stringLength;
    while (index < stringLength) {
      char c = string.charAt(index);
      if (c < (char) 0x800) {
        utf8Length += (0x7f - c) >>> 31;
        index++;
        continue;
      }

      int len = string.length();
      for (; index < len; index++) {
        c = string.charAt(index);
        if (c < (char) 0x800) {
          extra += (0x7f - c) >>> 31;
        } else {
          extra += 2;
          if ((char) 0xd800 <= c && c <= (char) 0xdfff) {
            if (Character.codePointAt(string, index) < 0x10000)
              throw new UnpairedSurrogateException(index, len);
            index++;
          }
        }
      }
      utf8Length += extra;
      break;
    }

    // A result smaller than the char count can only come from int overflow. The message adds 2^32
    // back to show the real length.
    if (utf8Length < stringLength) {
      throw new IllegalArgumentException(
          "UTF-8 length does not fit in int: " + (utf8Length + (1L << 32)));
    }
    return utf8Length;
  }
}
