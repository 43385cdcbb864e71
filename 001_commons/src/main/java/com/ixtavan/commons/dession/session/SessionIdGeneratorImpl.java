package com.ixtavan.commons.dession.session;

import java.security.SecureRandom;

/**
 * 32 hex characters from a SecureRandom, so IDs are unique and can't be guessed.
 */
public class SessionIdGeneratorImpl implements SessionIdGenerator {

	private final SecureRandom random = new SecureRandom();

	@Override
	public String generateSessionId() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(32);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
