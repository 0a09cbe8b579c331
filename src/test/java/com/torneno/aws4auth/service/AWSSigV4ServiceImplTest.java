package com.torneno.aws4auth.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.aws4auth.exception.AWSSigV4Exception;
import com.torneno.aws4auth.model.AWSSigV4AuthConfig;
import com.torneno.aws4auth.model.AWSSigV4Method;
import com.torneno.aws4auth.model.AWSSigV4Request;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.Test;

class AWSSigV4ServiceImplTest {

	private static final long IAM_TIME = 1440938160000L;
	private static final long S3_TIME = 1369353600000L;

	private static AWSSigV4AuthConfig config(String service) {
		return AWSSigV4AuthConfig.builder().accessKey("AKIDEXAMPLE")
				.secretKey("wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY").region("us-east-1").serviceName(service).build();
	}

	private static AWSSigV4Request request(String url, long time, byte[] body) {
		return new AWSSigV4Request(body == null ? null : new ByteArrayInputStream(body), AWSSigV4Method.GET, url, time,
				null, null);
	}

	/** Keeps the last canonical request, which is the only string the signer hashes. */
	private static class CapturingService extends AWSSigV4ServiceImpl {
		String canonicalRequest;

		@Override
		protected byte[] hash(String text) {
			canonicalRequest = text;
			return super.hash(text);
		}
	}

	private static String canonicalPath(String url, String service) {
		CapturingService service4 = new CapturingService();
		service4.sign(request(url, IAM_TIME, null), config(service));
		return service4.canonicalRequest.split("\n")[1];
	}

	@Test
	void signsIamRequestAsDocumented() {
		List<NameValuePair> params = new ArrayList<>(Arrays.asList(
				new BasicNameValuePair("Version", "2010-05-08"), new BasicNameValuePair("Action", "ListUsers")));
		AWSSigV4Request request = new AWSSigV4Request(null, AWSSigV4Method.GET, "https://iam.amazonaws.com/", IAM_TIME,
				null, params);
		request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

		new AWSSigV4ServiceImpl().sign(request, config("iam"));

		assertEquals("iam.amazonaws.com", request.getHeaderValue("Host"));
		assertEquals("20150830T123600Z", request.getHeaderValue("X-Amz-Date"));
		assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, "
				+ "SignedHeaders=content-type;host;x-amz-date, "
				+ "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7",
				request.getHeaderValue("Authorization"));
		assertFalse(request.hasHeader("x-amz-content-sha256"));
	}

	@Test
	void signsS3RequestAsDocumented() {
		AWSSigV4Request request = request("https://examplebucket.s3.amazonaws.com/test.txt", S3_TIME, null);
		request.addHeader("Range", "bytes=0-9");
		AWSSigV4AuthConfig config = AWSSigV4AuthConfig.builder().accessKey("AKIAIOSFODNN7EXAMPLE")
				.secretKey("wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY").region("us-east-1").serviceName("s3").build();

		new AWSSigV4ServiceImpl().sign(request, config);

		assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855",
				request.getHeaderValue("x-amz-content-sha256"));
		assertEquals("AWS4-HMAC-SHA256 Credential=AKIAIOSFODNN7EXAMPLE/20130524/us-east-1/s3/aws4_request, "
				+ "SignedHeaders=host;range;x-amz-content-sha256;x-amz-date, "
				+ "Signature=f0e8bdb87c964420e857bd35b5d6ed310bd44f0170aba48dd91039c6036bdb41",
				request.getHeaderValue("Authorization"));
	}

	@Test
	void s3HashesTheBodyOrUsesTheGivenHash() {
		AWSSigV4Request withBody = request("https://b.s3.amazonaws.com/k", S3_TIME, "abc".getBytes(StandardCharsets.UTF_8));
		new AWSSigV4ServiceImpl().sign(withBody, config("s3"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				withBody.getHeaderValue("x-amz-content-sha256"));

		CapturingService service = new CapturingService();
		AWSSigV4Request unsigned = request("https://b.s3.amazonaws.com/k", S3_TIME, "abc".getBytes(StandardCharsets.UTF_8));
		unsigned.addHeader("x-amz-content-sha256", "UNSIGNED-PAYLOAD");
		service.sign(unsigned, config("s3"));
		assertEquals(1, unsigned.getHeaders().stream().filter(h -> h.getName().equalsIgnoreCase("x-amz-content-sha256")).count());
		assertTrue(service.canonicalRequest.endsWith("\nUNSIGNED-PAYLOAD"));
		assertTrue(unsigned.getHeaderValue("Authorization").contains("x-amz-content-sha256"));
	}

	@Test
	void pathIsNormalizedAndEncodedTwiceExceptForS3() {
		assertEquals("/b/c%2520d", canonicalPath("https://host/a/../b/c%20d", "iam"));
		assertEquals("/a/../b/c%20d", canonicalPath("https://host/a/../b/c%20d", "s3"));
		assertEquals("/", canonicalPath("https://host", "iam"));
	}

	@Test
	void hostCarriesOnlyANonDefaultPort() {
		AWSSigV4Request custom = request("https://host.example:8443/", IAM_TIME, null);
		new AWSSigV4ServiceImpl().sign(custom, config("iam"));
		assertEquals("host.example:8443", custom.getHeaderValue("Host"));

		AWSSigV4Request standard = request("http://www.host.example:80/", IAM_TIME, null);
		new AWSSigV4ServiceImpl().sign(standard, config("iam"));
		assertEquals("www.host.example", standard.getHeaderValue("Host"));
	}

	@Test
	void securityTokenReplacesAnEarlierOneAndIsSigned() {
		AWSSigV4Request request = request("https://sts.amazonaws.com/", IAM_TIME, null);
		request.addHeader("x-amz-security-token", "old");
		AWSSigV4AuthConfig config = AWSSigV4AuthConfig.builder().accessKey("AKIDEXAMPLE").secretKey("secret")
				.region("us-east-1").serviceName("sts").securityToken("token").build();

		new AWSSigV4ServiceImpl().sign(request, config);

		List<String> tokens = request.getHeaders().stream()
				.filter(h -> h.getName().equalsIgnoreCase("X-Amz-Security-Token")).map(Header::getValue)
				.collect(Collectors.toList());
		assertEquals(Arrays.asList("token"), tokens);
		assertTrue(request.getHeaderValue("Authorization").contains("SignedHeaders=host;x-amz-date;x-amz-security-token,"));
	}

	@Test
	void missingKeysLeaveTheRequestUnsigned() {
		AWSSigV4Request noSecret = request("https://host/", IAM_TIME, null);
		new AWSSigV4ServiceImpl().sign(noSecret, AWSSigV4AuthConfig.builder().accessKey("a").serviceName("iam").build());
		AWSSigV4Request noAccess = request("https://host/", IAM_TIME, null);
		new AWSSigV4ServiceImpl().sign(noAccess, AWSSigV4AuthConfig.builder().secretKey("s").accessKey("").build());

		assertTrue(noSecret.getHeaders().isEmpty());
		assertTrue(noAccess.getHeaders().isEmpty());
	}

	@Test
	void invalidEndpointRaisesAWSSigV4Exception() {
		assertThrows(AWSSigV4Exception.class,
				() -> new AWSSigV4ServiceImpl().sign(request("https://host/a b", IAM_TIME, null), config("iam")));

		AWSSigV4Request withHost = request("https://host/a b", IAM_TIME, null);
		withHost.addHeader("Host", "host");
		assertThrows(AWSSigV4Exception.class, () -> new AWSSigV4ServiceImpl().sign(withHost, config("iam")));
	}

	@Test
	void messageDigestIsNewOnEachCall() {
		AWSSigV4ServiceImpl service = new AWSSigV4ServiceImpl();
		assertEquals("SHA-256", service.getMessageDigestInstance().getAlgorithm());
		assertNotSame(service.getMessageDigestInstance(), service.getMessageDigestInstance());
	}
}
