package dalrovel;

public class JavaStringLiteral {
  public static final char[] hexChars = "0123456789abcdef".toCharArray();
  /*
   * Bit mask over Character.getType categories whose code points are written as unicode escapes:
   * unassigned, line separator, paragraph separator, control, format, private use and surrogate.
   */
  public static final int escapeCategories = 909313;

  public static void appendUnicodeEscape(StringBuilder builder, int codePoint) {
    if (codePoint <= 0xFFFF) {
      builder.append('\\').append('u').append(hexChars[(codePoint >> 12) & 0xF]).append(hexChars[(codePoint >> 8) & 0xF]).append(hexChars[(codePoint >> 4) & 0xF]).append(hexChars[codePoint & 0xF]);
    } else {
      char[] chars = Character.toChars(codePoint);
      for (char c : chars) {
        builder.append('\\').append('u').append(hexChars[(c >> 12) & 0xF]).append(hexChars[(c >> 8) & 0xF]).append(hexChars[(c >> 4) & 0xF]).append(hexChars[c & 0xF]);
      }
    }
  }

  public static String from(String string) {
    int length = string.length();
    StringBuilder builder = new StringBuilder(length + 16);
    builder.append('"');
    for (int i = 0; i < length; ) {
      int codePoint = string.codePointAt(i);
      // Stepping by charCount keeps a surrogate pair together as one code point.
      i += Character.charCount(codePoint);
      switch (codePoint) {
        case 8: {
          builder.append("\\b");
          break;
        }
        case 9: {
          builder.append("\\t");
          break;
        }
        case 10: {
          builder.append("\\n");
          break;
        }
        case 12: {
          builder.append("\\f");
          break;
        }
        case 13: {
          builder.append("\\r");
          break;
        }
        case 34: {
          builder.append("\\\"");
          break;
        }
        case 92: {
          builder.append("\\\\");
          break;
        }
        default: {
          int type = Character.getType(codePoint);
          // Each Character.getType category is a bit position; a set bit selects an escape,
          // otherwise the code point is copied as is.
          if (((1 << type) & escapeCategories) != 0)
            appendUnicodeEscape(builder, codePoint);
          else
            builder.appendCodePoint(codePoint);
        }
      }
    }
    builder.append('"');
    return builder.toString();
  }
}
