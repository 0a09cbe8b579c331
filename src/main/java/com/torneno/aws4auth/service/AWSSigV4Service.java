package com.torneno.aws4auth.service;

import com.torneno.aws4auth.exception.AWSSigV4Exception;
import com.torneno.aws4auth.model.AWSSigV4AuthConfig;
import com.torneno.aws4auth.model.AWSSigV4Request;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs requests with AWS Signature Version 4; subclasses supply the digest and the signing.
 */
public abstract class AWSSigV4Service {

	protected static final Charset UTF8 = StandardCharsets.UTF_8;

	public abstract MessageDigest getMessageDigestInstance();

	public abstract void sign(AWSSigV4Request request, AWSSigV4AuthConfig config) throws AWSSigV4Exception;

	/**
	 * SHA-256 of the string's UTF-8 bytes.
	 */
	protected byte[] hash(String text) {
		return getMessageDigestInstance().digest(text.getBytes(UTF8));
	}

	/**
	 * SHA-256 of the whole stream, read to its end.
	 */
	protected byte[] hash(InputStream input) throws AWSSigV4Exception {
		MessageDigest md = getMessageDigestInstance();
		byte[] buffer = new byte[8192];
		try {
			int read;
			while ((read = input.read(buffer)) != -1) {
				md.update(buffer, 0, read);
			}
		} catch (IOException e) {
			throw new AWSSigV4Exception("Unable to read request payload to sign request: " + e.getMessage(), e);
		}
		return md.digest();
	}
}
