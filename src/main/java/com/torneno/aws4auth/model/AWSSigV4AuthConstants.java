/*
 * String keys naming the signing settings, one per config value. The private constructor keeps the
 * class from being instantiated.
 */
package com.torneno.aws4auth.model;

public class AWSSigV4AuthConstants {

  public static final String REGION            = "awsRegion";
  public static final String SERVICE           = "awsService";
  public static final String SECRET_KEY        = "secretKey";
  public static final String ACCESS_KEY        = "accessKeyId";
  public static final String SECURITY_TOKEN    = "securityToken";

  private AWSSigV4AuthConstants() {
  }
}
