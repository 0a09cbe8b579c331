package com.torneno.aws4auth.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /**
     * True only when the URI names a port other than its scheme's default (80 for http, 443 for
     * https).
     */
    public static boolean isUsingNonDefaultPort(URI uri) {
        int port = uri.getPort();
        if (port == -1) {
            return false;
        }
        String scheme = uri.getScheme();
        return !(("http".equalsIgnoreCase(scheme) && port == 80) || ("https".equalsIgnoreCase(scheme) && port == 443));
    }

    /**
     * RFC 3986 encoding of the UTF-8 bytes: A-Z a-z 0-9 - _ . ~ stay, and '/' too when path is
     * true; every other byte becomes %XX. A null value gives "".
     */
    public static String urlEncode(String value, boolean path) {
        if (value == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || (path && c == '/')) {
                encoded.append(c);
            } else {
                encoded.append(String.format("%%%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }
}
