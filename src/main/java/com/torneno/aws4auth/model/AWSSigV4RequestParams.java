/*
 * Precomputes the date stamp, the timestamp and the credential scope from one request time, so all
 * three stay consistent within a single signing.
 */
package com.torneno.aws4auth.model;

import com.torneno.aws4auth.util.DateUtils;

public class AWSSigV4RequestParams {
  private final long dateTime;
  private final String scope;
  private final String formattedDateTime;
  private final String formattedDate;

  public AWSSigV4RequestParams(long timeOfRequest, String region, String service) {
    this.dateTime = timeOfRequest;
    this.formattedDate = DateUtils.formatDateStamp(this.dateTime);
    this.scope = generateScope(formattedDate, region, service);
    this.formattedDateTime = DateUtils.formatTimestamp(this.dateTime);
  }

  /**
   * Joins the date stamp, region, service and the fixed aws4_request suffix with slashes. For
   * example, "D", "us-east-1" and "s3" give "D/us-east-1/s3/aws4_request". A null region or
   * service appears as "null".
   */
  private String generateScope(String dateStamp, String region, String service) {
    StringBuilder scopeBuilder = new StringBuilder();
    return scopeBuilder.append(dateStamp).append("/").append(region).append("/").append(service).append("/").append("aws4_request").toString();
  }

  public String getScope() {
    return scope;
  }

  public String getFormattedDateTime() {
    return formattedDateTime;
  }

  public long getDateTime() {
    return dateTime;
  }

  public String getFormattedDate() {
    return formattedDate;
  }
}
