/*
 * Holds an absolute URL rendered from a Builder's scheme, host, port and path segments. The
 * decoded segments and the effective port are kept beside the string. The constructor renders the
 * string with Builder.toString and decodes each segment through percentDecode. It falls back to
 * the scheme's default port when none was set. Equality and hash code depend only on the rendered
 * string.
 */
package net.norvilor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l.e_2;

/**
 * A URL built from a scheme, a host, an optional port and path segments.
 */
public final class HttpUrl {
  public final String url;
  public final String host;
  
  public final List<String> encodedPathSegments;
  
  public final int port;

  private HttpUrl(Builder builder) {
    percentDecode("", 0, 0, false);
    percentDecode("", 0, 0, false);
    encodedPathSegments = decodeAll(builder.pathSegments, false);
    url = builder.toString();
    host = builder.host;
    // For example, port -1 with scheme https gives 443, and port -1 with an unknown scheme gives
    // -1.
    port = (builder.port != -1)
        ? builder.port
        : defaultPort(builder.scheme);
  }

  public static int defaultPort(String scheme) {
    if (scheme.equals("http")) {
      return 80;
    } else if (scheme.equals("https")) {
      return 443;
    } else {
      return -1;
    }
  }

  /**
   * Maps one hex character to 0–15 in either case, so 'b' and 'B' both give 11. Any other
   * character gives -1, which lets callers reject malformed escapes.
   */
  public static int hexDigit(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
  }

  /**
   * Returns a decoded {@code encoded} string where each percent-encoded
   * character is UTF-8 decoded and placed in the result.
   *
   * @param plusIsSpace true to treat '+' as a space character in the output.
   */
  public static String percentDecode(String encoded, int pos, int limit, boolean plusIsSpace) {
    // Scans for the first '%', or '+' when plusIsSpace is set. If neither occurs, the range is
    // returned unchanged as a substring.
    for (int i = pos; i < limit; i++) {
      char c = encoded.charAt(i);
      if (c == '%' || (c == '+' && plusIsSpace)) {
        // Slow path: the character at i requires decoding!

        e_2 result = new e_2();
        result.x(encoded, pos, i);
        for (int j = i; j < limit; ) {
          int codePoint = encoded.codePointAt(j);
          // An escape is decoded only when two characters follow the '%' within limit and both are
          // hex digits. Otherwise the '%' falls through and is emitted as an ordinary character.
          if (codePoint == '%' && j + 2 < limit) {
            int d1 = hexDigit(encoded.charAt(j + 1));
            int d2 = hexDigit(encoded.charAt(j + 2));
            if (d1 != -1 && d2 != -1) {
              // Combines the two digits into one byte value; for example, '%C3' gives 12*16+3 =
              // 195, and j then moves past all three characters.
              result.o((d1 << 4) + d2);
              j += 2;
              j += Character.charCount(codePoint);
              continue;
            }
          } else if (codePoint == '+' && plusIsSpace) {
            result.o(' ');
            j++;
            continue;
          }

          // Any other code point is split by range into 1 to 4 UTF-8 byte values; for example, 'é'
          // (0xE9) becomes 0xC3 0xA9.
          if (codePoint < 0x80) {
            result.o(codePoint);
          } else if (codePoint < 0x800) {
            result.o(codePoint >> 6 | 0xc0); // 110xxxxx
            result.o(codePoint & 0x3f | 0x80); // 10xxxxxx
          } else if (codePoint < 0x10000) {
            // Here codePointAt returns a surrogate only when it is unpaired, and an unpaired
            // surrogate has no UTF-8 form, so '?' is emitted instead.
            if (codePoint >= 0xd800 && codePoint <= 0xdfff) {
              result.o('?');
            } else {
              result.o(codePoint >> 12 | 0xe0); // 1110xxxx
              result.o(codePoint >> 6 & 0x3f | 0x80); // 10xxxxxx
              result.o(codePoint & 0x3f | 0x80); // 10xxxxxx
            }
          } else if (codePoint <= 0x10ffff) {
            result.o(codePoint >> 18 | 0xf0); // 11110xxx
            result.o(codePoint >> 12 & 0x3f | 0x80); // 10xxxxxx
            result.o(codePoint >> 6 & 0x3f | 0x80); // 10xxxxxx
            result.o(codePoint & 0x3f | 0x80); // 10xxxxxx
          } else {
            throw new IllegalArgumentException("Unexpected code point: " + Integer.toHexString(codePoint));
          }

          j += Character.charCount(codePoint);
        }
        return result.h();
      }
    }

    // Fast path: no characters require decoding!
    return encoded.substring(pos, limit);
  }

  /**
   * Decodes the segments in order and keeps null entries as null. The returned list cannot be
   * modified.
   */
  public final List<String> decodeAll(List<String> encodedSegments, boolean plusIsSpace) {
    List<String> result = new ArrayList<>(encodedSegments.size());
    for (String i : encodedSegments) {
      result.add(i != null ? percentDecode(i, 0, i.length(), plusIsSpace) : null);
    }
    return Collections.unmodifiableList(result);
  }

  /** Returns a hash code value for the object. */
  @Override
  public int hashCode() {
    return url.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof HttpUrl) {
      if (((HttpUrl) o).url.equals(url)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String toString() {
    return url;
  }

  public static final class Builder {
    public String scheme;
    public String host;
    public int port = -1;
    public final List<String> pathSegments = new ArrayList<>();

    public Builder() {
      this.pathSegments.add("");
    }

    /**
     * Returns this URL as a {@code String}, in normal form.
     */
    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      result.append(scheme);
      result.append("://");

      // A ':' in the host marks an IPv6 literal, which is wrapped in brackets so its colons are
      // not read as a port separator.
      if (host.indexOf(':') != -1) {
        // Host is an IPv6 address.
        result.append('[');
        result.append(host);
        result.append(']');
      } else {
        result.append(host);
      }

      // The port is written only when it differs from the scheme default. For example, https with
      // 443 shows no port, but https with 8443 shows ":8443".
      int effectivePort = port != -1 ? port : HttpUrl.defaultPort(scheme);
      if (effectivePort != HttpUrl.defaultPort(scheme)) {
        result.append(':');
        result.append(effectivePort);
      }

      int size = pathSegments.size();
      for (int i = 0; i < size; i++) {
        result.append('/');
        result.append(pathSegments.get(i));
      }

      return result.toString();
    }
  }
}
