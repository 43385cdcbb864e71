/*
 * Keeps session data in a ZooKeeper tree: each public operation builds its node paths from the
 * session id and attribute name, puts its ZooKeeper work in an anonymous ZookeeperCall, and hands
 * that to doInZookeeper, which turns failures into a per-operation fallback value. The ZooKeeper
 * handle is the only shared state and must be set through setZooKeeper before use; until then each
 * call hits a NullPointerException inside its ZookeeperCall, which is logged, and the fallback is
 * returned. Sessions handed out are CachedSessionImpl objects that point back at this storage.
 */
package com.ixtavan.commons.dession.storage;

import com.ixtavan.commons.dession.serialize.JavaObjectSerializer;
import com.ixtavan.commons.dession.serialize.Serializer;
import com.ixtavan.commons.dession.session.CachedSession;
import com.ixtavan.commons.dession.session.CachedSessionImpl;
import com.ixtavan.commons.storage.SessionStorage;

import java.util.Collections;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZKUtil;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each session is one persistent node under ROOT_PATH named by its id, and each attribute is a
 * child node holding the value serialized by valueSerializer. A missing node reads as no value.
 */
public class ZookeeperSessionStorage implements SessionStorage{

	private static final Logger logger = LoggerFactory.getLogger(ZookeeperSessionStorage.class);

	/**
	 * Null until setZooKeeper is called.
	 */
	private ZooKeeper zooKeeper;

	private static final String ROOT_PATH = "/dession";

	private Serializer<Object> valueSerializer = new JavaObjectSerializer();

	public void setZooKeeper(ZooKeeper zooKeeper) {
		this.zooKeeper = zooKeeper;
	}

	@Override
	public CachedSession retriveSession(final String sessionId) {
		return doInZookeeper("Retrive session " + sessionId, null, new ZookeeperCall<CachedSession>() {
			@Override
			public CachedSession call() throws Exception {
				// Only the session node is checked, and no attributes are read here; a new wrapper
				// is built on every call.
				return null == zooKeeper.exists(sessionPath(sessionId), false) ? null : new CachedSessionImpl(ZookeeperSessionStorage.this, sessionId);
			}
		});
	}

	@Override
	public CachedSession createSession(final String sessionId) {
		return doInZookeeper("Create session " + sessionId, null, new ZookeeperCall<CachedSession>() {
			@Override
			public CachedSession call() throws Exception {
				// Clears what was left under this id first, so old attributes never carry over.
				deletePath(sessionPath(sessionId));
				// The root is created lazily; NodeExistsException is ignored because another
				// client may create it between the exists check and the create.
				if (null == zooKeeper.exists(ROOT_PATH, false)) {
					try {
						zooKeeper.create(ROOT_PATH, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
					} catch (KeeperException.NodeExistsException ignore) {
					}
				}
				// If another client creates the same id between the delete and this create,
				// NodeExistsException reaches doInZookeeper, is logged, and null is returned.
				zooKeeper.create(sessionPath(sessionId), new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
				return new CachedSessionImpl(ZookeeperSessionStorage.this, sessionId);
			}
		});
	}

	@Override
	public void deleteSession(final CachedSession cachedSession) {
		doInZookeeper("Delete session " + cachedSession.getId(), null, new ZookeeperCall<Void>() {
			@Override
			public Void call() throws Exception {
				deletePath(sessionPath(cachedSession.getId()));
				return null;
			}
		});
	}

	@Override
	public Object getAttribute(final CachedSession session, final String attriName) {
		return doInZookeeper("Get attribute " + attriName + " of " + session.getId(), null, new ZookeeperCall<Object>() {
			@Override
			public Object call() throws Exception {
				// A missing session node also throws NoNodeException here, so both cases give
				// null.
				byte[] value = zooKeeper.getData(attributePath(session, attriName), false, null);
				return valueSerializer.deserialize(value, Object.class);
			}
		});
	}

	@Override
	public List<String> getAttributeNames(final CachedSession session) {
		// Names come straight from the child nodes, so a missing session gives the empty-list
		// fallback rather than null.
		return doInZookeeper("Get attribute names of " + session.getId(), Collections.<String>emptyList(), new ZookeeperCall<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				return zooKeeper.getChildren(sessionPath(session.getId()), false);
			}
		});
	}

	@Override
	public void setAttribute(final CachedSession session, final String key,
			final Object attrValue) {
		doInZookeeper("Set attribute " + key + " of " + session.getId(), null, new ZookeeperCall<Void>() {
			@Override
			public Void call() throws Exception {
				byte[] value = valueSerializer.serialize(attrValue);
				// Version -1 skips ZooKeeper's version check, so the last writer wins; a missing
				// attribute node falls through to create.
				try {
					zooKeeper.setData(attributePath(session, key), value, -1);
				} catch (KeeperException.NoNodeException e) {
					// If the session node itself is gone, this create throws NoNodeException too,
					// and the value is dropped without a log entry.
					zooKeeper.create(attributePath(session, key), value, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
				}
				return null;
			}
		});
	}

	@Override
	public void removeAttribute(final CachedSession session, final String attriName) {
		doInZookeeper("Remove attribute " + attriName + " of " + session.getId(), null, new ZookeeperCall<Void>() {
			@Override
			public Void call() throws Exception {
				// Removing an attribute that does not exist ends in the NoNodeException fallback,
				// so it is a silent no-op.
				zooKeeper.delete(attributePath(session, attriName), -1);
				return null;
			}
		});
	}

	private String sessionPath(String sessionId) {
		// For example, id "abc" gives "/dession/abc", and attribute "user" then gives
		// "/dession/abc/user".
		return ROOT_PATH + "/" + sessionId;
	}

	private String attributePath(CachedSession session, String attriName) {
		return sessionPath(session.getId()) + "/" + attriName;
	}

	private void deletePath(String path) throws Exception {
		// The exists check makes deleting an absent path a no-op; deleteRecursive removes the
		// children along with the node.
		if (null != zooKeeper.exists(path, false)) {
			ZKUtil.deleteRecursive(zooKeeper, path);
		}
	}

	/**
	 * A missing node gives the fallback; any other failure is logged and gives it too.
	 */
	private <T> T doInZookeeper(String what, T fallback, ZookeeperCall<T> call) {
		try {
			return call.call();
		} catch (KeeperException.NoNodeException e) {
			return fallback;
		} catch (Exception e) {
			logger.warn(what + " failed", e);
			return fallback;
		}
	}

	private interface ZookeeperCall<T> {

		T call() throws Exception;

	}

}
