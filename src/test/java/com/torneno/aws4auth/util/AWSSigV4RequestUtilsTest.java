package com.torneno.aws4auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.aws4auth.exception.AWSSigV4Exception;
import com.torneno.aws4auth.model.AWSSigV4RequestParams;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.Test;

class AWSSigV4RequestUtilsTest {

    @Test
    void canonicalHeadersAreLowercasedSortedCompactedAndMerged() {
        List<Header> headers = Arrays.asList(new BasicHeader("X-B", "  a   b"), new BasicHeader("Host", "h"),
                new BasicHeader("X-B", "c"));
        assertEquals("host:h\nx-b:a b,c\n", AWSSigV4RequestUtils.getCanonicalHeaderString(headers));
        assertEquals("host;x-b", AWSSigV4RequestUtils.getSignedHeadersString(headers));

        List<Header> mixedCase = Arrays.asList(new BasicHeader("X-B", "a"), new BasicHeader("x-b", "c"));
        assertEquals("x-b:a,c\n", AWSSigV4RequestUtils.getCanonicalHeaderString(mixedCase));
        assertEquals("x-b", AWSSigV4RequestUtils.getSignedHeadersString(mixedCase));
    }

    @Test
    void canonicalQueryIsSortedAndEncoded() {
        assertEquals("a=1&a=3&b=2", AWSSigV4RequestUtils.getCanonicalQueryString(Arrays.asList(
                new BasicNameValuePair("b", "2"), new BasicNameValuePair("a", "3"), new BasicNameValuePair("a", "1"))));
        assertEquals("a%20b=%2A%25%2F~-_.&empty=&u=%C3%A9", AWSSigV4RequestUtils.getCanonicalQueryString(Arrays.asList(
                new BasicNameValuePair("u", "\u00e9"), new BasicNameValuePair("empty", null),
                new BasicNameValuePair("a b", "*%/~-_."))));
        assertEquals("", AWSSigV4RequestUtils.getCanonicalQueryString(Arrays.asList()));
    }

    @Test
    void datesAndScopeAreUtc() {
        assertEquals("19700101T000000Z", DateUtils.formatTimestamp(0L));
        assertEquals("20150830", DateUtils.formatDateStamp(1440938160000L));
        assertEquals(1440938160000L, DateUtils.getTimestamp("20150830T123600Z"));
        assertEquals("20150830/us-east-1/iam/aws4_request",
                new AWSSigV4RequestParams(1440938160000L, "us-east-1", "iam").getScope());

        AWSSigV4Exception e = assertThrows(AWSSigV4Exception.class, () -> DateUtils.getTimestamp("2015-08-30"));
        assertEquals("aws4.date.invalidFormat", e.getMessage());
    }
}
