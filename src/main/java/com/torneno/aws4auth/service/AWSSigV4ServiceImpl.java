package com.torneno.aws4auth.service;

import com.torneno.aws4auth.exception.AWSSigV4Exception;
import com.torneno.aws4auth.model.AWSSigV4AuthConfig;
import com.torneno.aws4auth.model.AWSSigV4Request;
import com.torneno.aws4auth.model.AWSSigV4RequestParams;
import com.torneno.aws4auth.util.AWSSigV4RequestUtils;
import com.torneno.aws4auth.util.BinaryUtils;
import com.torneno.aws4auth.util.HttpUtils;
import com.torneno.aws4auth.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Signs requests in place by adding the headers they need and, last, an Authorization header.
 */
public class AWSSigV4ServiceImpl extends AWSSigV4Service {

	private static final Logger LOG = Logger.getLogger(AWSSigV4ServiceImpl.class);

	private static final String HMAC_SHA_256 = "HmacSHA256";

	private static final String SHA_256 = "SHA-256";

	@Override
	public MessageDigest getMessageDigestInstance() {
		try {
			// Returns a new digest on each call, so callers never share hashing state.
			MessageDigest md = MessageDigest.getInstance(SHA_256);
			md.reset();
			return md;
		} catch (NoSuchAlgorithmException e) {
			throw new AWSSigV4Exception("Unable to get SHA256 Function " + e.getMessage(), e);
		}
	}

	@Override
	public void sign(AWSSigV4Request request, AWSSigV4AuthConfig config) throws AWSSigV4Exception {
		try {
			// With either credential missing, the request is returned unchanged and unsigned, and
			// no error is raised.
			if (
					StringUtils.isNullOrEmpty(config.getAccessKey()) || StringUtils.isNullOrEmpty(config.getSecretKey())
			) {
				LOG.debug("Skipping signing as no accessKey or SecretKey provided");
				return;
			}

			AWSSigV4RequestParams signerParams =
					new AWSSigV4RequestParams(request.getTimeOfRequest(), config.getRegion(), config.getServiceName());

			// Host and X-Amz-Date must be added before the canonical request is built so that they
			// are signed. Values the caller supplied are signed as given.
			if (!request.hasHeader("Host")) {
				addHostHeader(request);
			}

			if (!request.hasHeader("X-Amz-Date")) {
				request.addHeader(
						"X-Amz-Date", signerParams.getFormattedDateTime()
				);
			}

			// Override keeps a single token header, added before canonicalization so that it is
			// signed.
			if (!StringUtils.isNullOrEmpty(config.getSecurityToken())) {
				request.addHeader(
						"X-Amz-Security-Token", config.getSecurityToken(), true
				);
			}

			// A caller-supplied hash is used verbatim and the payload is not hashed. Otherwise the
			// content stream is read to compute the hash.
			boolean hasContentHash256Header = request.hasHeader("x-amz-content-sha256");

			String contentSha256 = hasContentHash256Header ?
					request.getHeaderValue("x-amz-content-sha256") : getContentHash(request);

			// Only S3 gets this header. It is added before canonicalization so that it is signed
			// as well.
			if (!hasContentHash256Header && "s3".equalsIgnoreCase(config.getServiceName())) {
				// Send @x-amz-content-sha256 header
				request.addHeader(
						"x-amz-content-sha256", contentSha256
				);
			}

			// Every header to be signed must be present by this point. Authorization is added
			// afterwards and so is not part of the signature.
			String canonicalRequest = getCanonicalRequest(request, contentSha256, config.getServiceName());
			String stringToSign =
					getStringToSign(canonicalRequest, signerParams.getScope(), signerParams.getFormattedDateTime());

			byte[] signingKey = getSigningKey(signerParams, config);

			byte[] signature = getSignature(stringToSign, signingKey);

			// Added without override, so any earlier Authorization header stays in the list.
			request.addHeader(
					"Authorization", buildAuthHeader(request, signature, config.getAccessKey(), signerParams)
			);
		} catch (URISyntaxException e) {
			LOG.error(e);
			throw new AWSSigV4Exception("Invalid endpoint provided");
		}
	}

	private String getCanonicalRequest(AWSSigV4Request request, String contentSha256, String serviceName)
			throws URISyntaxException {

		// S3 paths are neither normalized nor double-encoded. A null service name throws
		// NullPointerException here.
		boolean shouldNormalizeResourcePath = shouldNormalizeResourcePath(serviceName);
		boolean shouldDoubleEncodeUrl = shouldDoubleUrlEncode(serviceName);
		// The path is encoded once here and, except for S3, again in getCanonicalResourcePath,
		// e.g. %20 becoming %2520.
		String path = getRelativePath(request.getEndpointUrl(), shouldNormalizeResourcePath);

		// Line order is fixed: method, path, query, canonical headers, signed header names,
		// payload hash. Changing it changes the signature.
		StringBuilder canonicalRequestBuilder = new StringBuilder(request.getHttpMethod().name());
		canonicalRequestBuilder.append("\n")
				.append(getCanonicalResourcePath(path, shouldDoubleEncodeUrl))
				.append("\n")
				.append(AWSSigV4RequestUtils.getCanonicalQueryString(request.getParameters()))
				.append("\n")
				.append(AWSSigV4RequestUtils.getCanonicalHeaderString(request.getHeaders()))
				.append("\n")
				.append(AWSSigV4RequestUtils.getSignedHeadersString(request.getHeaders()))
				.append("\n")
				.append(contentSha256);

		return canonicalRequestBuilder.toString();
	}

	private String getStringToSign(String canonicalRequest, String scope, String datetime) {
		// Four lines: algorithm, timestamp, scope, and the hex hash of the canonical request.
		StringBuilder stringToSignBuilder = new StringBuilder("AWS4-HMAC-SHA256");
		stringToSignBuilder.append("\n")
				.append(datetime)
				.append("\n")
				.append(scope)
				.append("\n")
				.append(BinaryUtils.toHex(hash(canonicalRequest)));

		return stringToSignBuilder.toString();
	}

	/**
	 * Computes a signing key from the AWS secret key, the region, and service name.
	 * @param signerRequestParams signing request params
	 * @param config auth config containing AWS secretKey, region and service name
	 * @return byte array representing the generated signature key.
	 */
	private final byte[] getSigningKey(AWSSigV4RequestParams signerRequestParams, AWSSigV4AuthConfig config) {
		return getSignatureKey(config.getSecretKey(), signerRequestParams.getFormattedDate(),
				config.getRegion(), config.getServiceName());
	}

	/**
	 * Calculates signature for the string to sign with the signing key and hmac-algorithm
	 * @param stringToSign input string which is to be signed for signature calculation
	 * @param signingKey key used for the HMAC calculation
	 * @return the signature bytes
	 */
	private final byte[] getSignature(String stringToSign, byte[] signingKey) {
		return sign(stringToSign.getBytes(UTF8), signingKey);
	}

	private String buildAuthHeader(AWSSigV4Request request,
			byte[] signature,
			String accessKey,
			AWSSigV4RequestParams signerParams) {

		// E.g. accessKey/dateStamp/region/service/aws4_request.
		String signingCredentials = accessKey + "/" + signerParams.getScope();
		String credential = "Credential=" + signingCredentials;
		// Built from the same header list as the canonical request, so both name the same headers.
		String signedHeaders = "SignedHeaders=" + AWSSigV4RequestUtils.getSignedHeadersString(request.getHeaders());
		String signatureHeader = "Signature=" + BinaryUtils.toHex(signature);

		StringBuilder authHeaderBuilder = new StringBuilder();
		authHeaderBuilder.append("AWS4-HMAC-SHA256").append(" ")
		.append(credential)
		.append(", ")
		.append(signedHeaders)
		.append(", ")
		.append(signatureHeader);

		return authHeaderBuilder.toString();
	}

	/**
	 * Adds the host header to the given request. If the endpoint
	 * uses a non-default port, the port is included in the host
	 * header.
	 *
	 * @param request request to which host header is to be added
	 */
	private void addHostHeader(AWSSigV4Request request)
			throws AWSSigV4Exception {
		try {
			URI endpoint = new URI(request.getEndpointUrl());
			StringBuilder hostHeaderBuilder = new StringBuilder(getHostName(endpoint));
			// The port is appended only when it is not the scheme's default, e.g. host:8443.
			if (HttpUtils.isUsingNonDefaultPort(endpoint)) {
				hostHeaderBuilder.append(":").append(endpoint.getPort());
			}
			request.addHeader(
					"Host", hostHeaderBuilder.toString(), true
			);
		} catch (URISyntaxException e) {
			throw new AWSSigV4Exception(e.getMessage());
		}
	}

	private String getHostName(URI url) {
		return url.getHost();
	}

	/**
	 * Returns the contentHash for the payload of the request.
	 * For S3 the content hash is also sent as an x-amz-content-sha256 header.
	 * @param request request for which content hash is to be calculated
	 * @return Content hash of payload
	 */
	private String getContentHash(AWSSigV4Request request) {
		InputStream payloadStream = getRequestPayloadStream(request);
		return BinaryUtils.toHex(hash(payloadStream));
	}

	/**
	 * Generate a hash message authentication code with the given parameters
	 *
	 * @return hmac after applying the arguments sequentially into hmac function
	 */
	private byte[] getSignatureKey(String secretKey, String dateStamp, String regionName, String serviceName) {

		// Each HMAC output keys the next step: "AWS4"+secret, then date, region, service,
		// "aws4_request". Any other order gives a different key.
		byte[] keyDate = sign(dateStamp, ("AWS4" + secretKey).getBytes(UTF8));
		byte[] keyRegion = sign(regionName, keyDate);
		byte[] keyService = sign(serviceName, keyRegion);
		return sign("aws4_request", keyService);
	}

	private String getRelativePath(String endpoint, boolean shouldNormalize) throws URISyntaxException {
		URI uri = new URI(endpoint);
		if (shouldNormalize) {
			uri = uri.normalize();
		}
		return HttpUtils.urlEncode(uri.getPath(), true);
	}

	/**
	 * Double URL Encoding is required for any service except Amazon S3.
	 * @param serviceName string representing the service name
	 * @return boolean value to indicate whether we need to do double URL encoding
	 */
	private boolean shouldDoubleUrlEncode(String serviceName) {
		return !serviceName.equalsIgnoreCase("s3");
	}

	/**
	 * For S3, we don't normalize the resource path.
	 */
	private boolean shouldNormalizeResourcePath(String serviceName) {
		return !serviceName.equalsIgnoreCase("s3");
	}

	/**
	 * Calculates and returns the hashed using the HMAC-SHA256 algorithm for the
	 * given string and key.
	 *
	 * @param stringData
	 *            The data to be signed.
	 * @param key
	 *            The signing key.
	 * @return The signed bytes.
	 */
	private byte[] sign(String stringData, byte[] key) throws AWSSigV4Exception {
		try {
			byte[] data = stringData.getBytes(UTF8);
			return sign(data, key);
		} catch (Exception e) {
			throw new AWSSigV4Exception("Unable to calculate a request signature: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Calculates and returns the hashed using the HMAC-SHA256 algorithm for the
	 * given bytes and key.
	 *
	 * @param data
	 *            The data to be signed.
	 * @param key
	 *            The signing key.
	 * @return The signed bytes.
	 */
	protected byte[] sign(byte[] data, byte[] key) throws AWSSigV4Exception {
		try {
			// A new Mac on each call keeps this method free of shared state between threads.
			Mac mac = Mac.getInstance(HMAC_SHA_256);
			mac.init(new SecretKeySpec(key, HMAC_SHA_256));
			return mac.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			throw new AWSSigV4Exception("Unable to fetch Mac instance for Algorithm " + HMAC_SHA_256 + e.getMessage(), e);
		} catch (Exception e) {
			throw new AWSSigV4Exception("Unable to calculate a request signature: "
					+ e.getMessage(), e);
		}
	}

	private String getCanonicalResourcePath(String resourcePath, boolean urlEncode) {
		// An empty or null path is signed as "/".
		if (resourcePath == null || resourcePath.isEmpty()) {
			return "/";
		} else {
			// urlEncode on the path fragment.
			String value = urlEncode ? HttpUtils.urlEncode(resourcePath, true) : resourcePath;
			if (value.startsWith("/")) {
				return value;
			} else {
				// A leading slash is guaranteed, so "a/b" becomes "/a/b".
				return "/".concat(value);
			}
		}
	}

	private InputStream getRequestPayloadStream(AWSSigV4Request request) {
		try {
			InputStream payload = request.getContent();
			if (payload != null) {
				return payload;
			} else {
				// A missing body is hashed as zero bytes.
				return new ByteArrayInputStream(new byte[0]);
			}
		} catch (AWSSigV4Exception e) {
			throw e;
		} catch (Exception e) {
			throw new AWSSigV4Exception("Unable to read request payload to sign request: "
					+ e.getMessage(), e);
		}
	}
}
