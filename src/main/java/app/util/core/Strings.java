/*
 * String helpers. hash computes the same 31-multiplier polynomial as String.hashCode and returns 0
 * for an empty string. isEmpty treats null as empty. The pattern matches runs of tab, CR or LF.
 */
package app.util.core;

import java.util.regex.Pattern;

public class Strings {

  public static int hash(String string) {
    int hash = 0;
    if (string.length() > 0) {
      char[] val = string.toCharArray();

      for (char c : val) {
        hash = 31 * hash + c;
      }
    }
    return hash;
  }

  public static boolean isEmpty(String str) {
    return str == null || str.length() <= 0;
  }

  public static final Pattern WHITESPACE_PATTERN = Pattern.compile("([\t\r\n])+");
}
