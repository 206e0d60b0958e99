/*
 * Joins the elements of a list or array into one string, wrapped in open and close texts with a
 * separator between items. The List overloads convert to an array and delegate, and the
 * Transformer variants turn each element into text first.
 */
package robo.util;

import java.util.List;

public class ListStrings {
  /**
   * Maps one element to the text that is appended for it.
   */
  public interface Transformer<T> {
    String transform(T input);
  }

  public static String toString(List as, String open, String close, String separator) {
    return toString(as.toArray(), open, close, separator);
  }

  public static String toString(Transformer transformer, List as, String open, String close, String separator) {
    return toString(transformer, as.toArray(), open, close, separator);
  }

  public static String toString(Object[] as, String open, String close, String separator) {
    StringBuffer s = new StringBuffer(open);
    // The separator follows every element but the last, so none trails; for example, [a, b, c]
    // with "[", "]", ", " gives "[a, b, c]".
    if (as.length > 1) {
      for (int i = 0; i < as.length - 1; i++) {
        s.append(as[i]).append(separator);
      }
      s.append(as[as.length - 1]);
    }
    else if (as.length == 1) {
      s.append(as[0]);
    }
    // An empty array yields just open followed by close.
    s.append(close);
    return s.toString();
  }

  public static String toString(Transformer transformer, Object[] ts, String open, String close, String separator) {
    StringBuffer s = new StringBuffer(open);
    if (ts.length > 1) {
      for (int i = 0; i < ts.length - 1; i++) {
        s.append(transformer.transform(ts[i])).append(separator);
      }
      s.append(transformer.transform(ts[ts.length - 1]));
    }
    else if (ts.length == 1) {
      s.append(transformer.transform(ts[0]));
    }
    s.append(close);
    return s.toString();
  }
}
