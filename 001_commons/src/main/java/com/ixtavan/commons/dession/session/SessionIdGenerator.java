/*
 * Produces new session ID strings, as used by cookie managers.
 */
package com.ixtavan.commons.dession.session;

public interface SessionIdGenerator {

	public String generateSessionId();
}
