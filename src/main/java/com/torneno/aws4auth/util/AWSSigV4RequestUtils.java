package com.torneno.aws4auth.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class AWSSigV4RequestUtils {

    private static final char QUERY_PARAM_SEP = '&';
    private static final char QUERY_PARAM_VALUE_SEP = '=';

    private static final String LINE_SEP = "\n";
    private static final String HEADER_SEP = ":";
    private static final String SIGNED_HEADER_SEP = ";";


    /**
     * One "name:value\n" line per header name, lowercased and sorted. Repeats merge by name in
     * any case, so "X-B" and "x-b" share one line.
     */
    public static String getCanonicalHeaderString(List<Header> headers) {
        // http headers can have the same header name multiple times;
        // if multiple values exist for the same header name, join them on comma
        Map<String, String> requestHeaders = headers.stream()
                .collect(Collectors.toMap(header -> StringUtils.lowerCase(header.getName()), Header::getValue, (value1, value2) -> value1 + "," + value2));

        List<String> sortedHeaders = new ArrayList<>(requestHeaders.keySet());
        // Sorting case-insensitively gives the same order as sorting the lowercased names,
        // matching getSignedHeadersString.
        Collections.sort(sortedHeaders, String.CASE_INSENSITIVE_ORDER);
        StringBuilder buffer = new StringBuilder();
        sortedHeaders.forEach((header) -> {
            String value = requestHeaders.get(header);

            buffer.append(StringUtils.compactString(header));
            buffer.append(HEADER_SEP);

            if (value != null) {
                buffer.append(StringUtils.compactString(value));
            }

            buffer.append(LINE_SEP);
        });

        return buffer.toString();
    }

    /**
     * Lowercased names, ascending and joined by ';', e.g. Host and X-B give "host;x-b". Duplicates
     * are removed after lowercasing.
     */
    public static String getSignedHeadersString(List<Header> requestHeaders) {
        return requestHeaders.stream()
                .map(NameValuePair::getName)
                .map(StringUtils::lowerCase)
                .distinct()
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.joining(SIGNED_HEADER_SEP));
    }

    public static String getCanonicalQueryString(List<NameValuePair> parameters) {
        // Grouping keeps every value of a repeated name; each value becomes its own pair.
        Map<String, List<NameValuePair>> map = parameters.stream().collect(Collectors.groupingBy(NameValuePair::getName));

        // TreeMap orders by encoded name and values are sorted after encoding, e.g. b=2, a=3, a=1
        // give "a=1&a=3&b=2".
        SortedMap<String, List<String>> sorted = new TreeMap<>();
        map.forEach((key, paramValues) -> {
            String encodedParamName = HttpUtils.urlEncode(key, false);
            List<String> encodedValues =
                    paramValues.stream().map(valuePair -> HttpUtils.urlEncode(valuePair.getValue(), false))
                            .sorted(Comparator.naturalOrder()).collect(Collectors.toList());
            sorted.put(encodedParamName, encodedValues);
        });

        StringBuilder result = new StringBuilder();
        sorted.forEach((key, values) -> {
            values.forEach(value -> {
                // Separator goes only between pairs; an empty list yields "".
                if (result.length() > 0) {
                    result.append(QUERY_PARAM_SEP);
                }
                result.append(key).append(QUERY_PARAM_VALUE_SEP).append(value);
            });
        });
        return result.toString();
    }
}
