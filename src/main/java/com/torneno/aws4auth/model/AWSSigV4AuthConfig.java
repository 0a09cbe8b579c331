/*
 * Immutable holder for the credentials, region and service name used to sign a request. Instances
 * can only be made through the nested builder, which collects each value through chained setters
 * and passes them all to the private constructor on build.
 */
package com.torneno.aws4auth.model;

public final class AWSSigV4AuthConfig {
	private final String secretKey;	
	private final String accessKey;
	private final String region;
	private final String serviceName;
	/**
	 * Stays null when the builder never sets it.
	 */
	private final String securityToken;

	private AWSSigV4AuthConfig(String secretKey, String accessKey, String region, String serviceName, String securityToken) {
		this.secretKey = secretKey;
		this.accessKey = accessKey;
		this.region = region;
		this.serviceName = serviceName;
		this.securityToken = securityToken;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getRegion() {
		return region;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public static AWSSigV4AuthConfigBuilder builder() {
		return new AWSSigV4AuthConfigBuilder();
	}

	/**
	 * Mutable and not validated: any field that is never set stays null.
	 */
	public static class AWSSigV4AuthConfigBuilder {
		private String secretKey;	
		private String accessKey;
		private String region;
		private String serviceName;	
		private String securityToken;

		public AWSSigV4AuthConfigBuilder() {

		}	
		
		/**
		 * Each call copies the builder's current values, so later setter calls don't change
		 * configs already built.
		 */
		public AWSSigV4AuthConfig build() {
			return new AWSSigV4AuthConfig(this.secretKey, this.accessKey, this.region, this.serviceName, this.securityToken);
		}

		public AWSSigV4AuthConfigBuilder secretKey(String secretKey) {
			this.secretKey = secretKey;
			return this;
		}

		public AWSSigV4AuthConfigBuilder accessKey(String accessKey) {
			this.accessKey = accessKey;
			return this;
		}

		public AWSSigV4AuthConfigBuilder region(String region) {
			this.region = region;
			return this;
		}

		public AWSSigV4AuthConfigBuilder serviceName(String serviceName) {
			this.serviceName = serviceName;
			return this;
		}

		public AWSSigV4AuthConfigBuilder securityToken(String securityToken){
			this.securityToken = securityToken;
			return this;
		}
	}
	
}
