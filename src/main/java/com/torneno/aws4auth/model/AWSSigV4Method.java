package com.torneno.aws4auth.model;

/**
 * HTTP methods a request can be signed for; name() is the canonical request's first line.
 */
public enum AWSSigV4Method {
  GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS
}
