package com.torneno.aws4auth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AWSSigV4RequestTest {

  @Test
  void headersAreEditedWithNamesInAnyCase() {
    AWSSigV4Request request = new AWSSigV4Request(null, AWSSigV4Method.PUT, "https://host/", 0L, null, null);
    request.addHeader("X-Test", "1");
    request.addHeader("x-test", "2");
    assertEquals(2, request.getHeaders().size());

    request.addHeader("X-TEST", "3", true);
    assertEquals(1, request.getHeaders().size());
    assertEquals("3", request.getHeaderValue("x-Test"));
    assertTrue(request.hasHeader("x-test"));

    request.removeHeader("x-TEST");
    assertFalse(request.hasHeader("X-Test"));
    assertNull(request.getHeaderValue("X-Test"));
  }

  @Test
  void emptyOrNullHeaderNameIsRefused() {
    AWSSigV4Request request = new AWSSigV4Request(null, AWSSigV4Method.GET, "https://host/", 0L, null, null);
    assertThrows(IllegalArgumentException.class, () -> request.addHeader("", "v"));
    assertThrows(IllegalArgumentException.class, () -> request.addHeader(null, "v", true));
  }
}
