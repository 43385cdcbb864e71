package com.ixtavan.commons.dession.storage;

import com.ixtavan.commons.dession.session.CachedSession;
import com.ixtavan.commons.storage.SessionStorage;

import java.util.List;

/**
 * Every lookup here returns null, including the session from createSession and the attribute name
 * list, and every write or delete has no effect.
 */
public class ZookeeperSessionStorage implements SessionStorage{

	@Override
	public CachedSession retriveSession(String sessionId) {
		return null;
	}

	@Override
	public CachedSession createSession(String sessionId) {
		return null;
	}

	@Override
	public void deleteSession(CachedSession cachedSession) {

	}

	@Override
	public Object getAttribute(CachedSession session, String attriName) {
		return null;
	}

	@Override
	public List<String> getAttributeNames(CachedSession session) {
		return null;
	}

	@Override
	public void setAttribute(CachedSession session, String key,
			Object attrValue) {
		
	}

	@Override
	public void removeAttribute(CachedSession session, String attriName) {
		
	}

}
