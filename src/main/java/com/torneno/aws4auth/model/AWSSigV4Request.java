/*
 * Mutable request to be signed: body stream, method, endpoint, request time, headers and query
 * parameters. Header names are matched ignoring case. Plain addHeader always appends, so
 * duplicates can pile up unless the overriding form is used.
 */
package com.torneno.aws4auth.model;

import com.torneno.aws4auth.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public final class AWSSigV4Request {
  private final InputStream content;
  private final AWSSigV4Method httpMethod;
  private final String endpointUrl;
  private final List<Header> headers;
  private final List<NameValuePair> parameters;
  private final long timeOfRequest;

  public AWSSigV4Request(InputStream content, AWSSigV4Method httpMethod, String endpointUrl, long timeOfRequest, List<Header> headers, List<NameValuePair> parameters) {
    this.content = content;
    this.httpMethod = httpMethod;
    this.endpointUrl = endpointUrl;
    // Null lists become fresh empty ones. Non-null lists are kept by reference, so headers added
    // here show up in the caller's list.
    this.headers = headers == null ? new ArrayList<>() : headers;
    this.parameters = parameters == null ? new ArrayList<>() : parameters;
    this.timeOfRequest = timeOfRequest;
  }

  public void addHeader(String name, String value) {
    // Only the name is checked; a null value is accepted.
    if(StringUtils.isNullOrEmpty(name)) {
      throw new IllegalArgumentException("Header name provided is empty or null");
    }

    BasicHeader header = new BasicHeader(name, value);
    headers.add(header);
  }

  /**
   * With override true, every header whose name matches ignoring case is removed first. For
   * example, Host then HOST with override leaves one HOST header.
   */
  public void addHeader(String name, String value, boolean override) {
    if (override) {
      removeHeader(name);
    }
    addHeader(name, value);
  }

  public void removeHeader(String name) {
    headers.removeIf((header -> header.getName().equalsIgnoreCase(name)));
  }

  public String getHeaderValue(String key) {
    // Returns null both when no header matches and when the match has a null value.
    Header found = headers.stream().filter((header) -> header.getName().equalsIgnoreCase(key)).findAny().orElse(null);
    return found != null ? found.getValue() : null;
  }

  public boolean hasHeader(String key) {
    return headers.stream().anyMatch((header) -> header.getName().equalsIgnoreCase(key));
  }

  public InputStream getContent() {
    return content;
  }

  public AWSSigV4Method getHttpMethod() {
    return httpMethod;
  }

  public String getEndpointUrl() {
    return endpointUrl;
  }

  public List<Header> getHeaders() {
    return headers;
  }

  public List<NameValuePair> getParameters() {
    return parameters;
  }

  public long getTimeOfRequest() {
    return timeOfRequest;
  }
}
