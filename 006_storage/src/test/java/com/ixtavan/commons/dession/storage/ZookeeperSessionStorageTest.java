/*
 * Runs ZookeeperSessionStorage against one server, client and storage shared by the whole class,
 * and checks the resulting znodes through the raw client. Each test uses its own session names, so
 * the order of the tests does not matter. The tests cover SessionCacheImpl values as znodes under
 * /dession, attributes as child nodes, overwriting, removal, recreation and invalidation.
 */
package com.ixtavan.commons.dession.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.dession.cache.SessionCacheImpl;
import com.ixtavan.commons.dession.session.CachedSession;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against a ZooKeeper server started in this process on 127.0.0.1.
 */
public class ZookeeperSessionStorageTest {

    private static ServerCnxnFactory factory;

    private static ZooKeeper zooKeeper;

    private static ZookeeperSessionStorage storage = new ZookeeperSessionStorage();

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("zk").toFile();
        // Port 0 takes any free port, and at most 10 client connections are allowed.
        factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        // The one temporary directory holds both snapshots and transaction logs, with a tick time
        // of 2000 ms.
        factory.startup(new ZooKeeperServer(dir, dir, 2000));
        final CountDownLatch connected = new CountDownLatch(1);
        // The ZooKeeper constructor returns before the connection is up. The watcher releases the
        // latch on SyncConnected, and the storage gets the client only after that; calls made
        // earlier could fail with a connection loss. The session timeout is 5000 ms.
        zooKeeper = new ZooKeeper("127.0.0.1:" + factory.getLocalPort(), 5000, event -> {
            if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                connected.countDown();
            }
        });
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        storage.setZooKeeper(zooKeeper);
    }

    @AfterClass
    public static void stop() throws Exception {
        zooKeeper.close();
        factory.shutdown();
    }

    @Test
    public void sessionCacheKeepsAndDeletesValues() throws Exception {
        SessionCacheImpl cache = new SessionCacheImpl();
        cache.setSessionStorage(storage);
        cache.set("user", Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), cache.get("user"));
        // With no prefix set, the cached value lives at the znode /dession/user.
        assertNotNull(zooKeeper.exists("/dession/user", false));
        cache.delete("user");
        assertNull(cache.get("user"));
        assertNull(zooKeeper.exists("/dession/user", false));
    }

    @Test
    public void attributesAreChildNodesClearedOnRecreate() {
        // Looking up a session that was never created gives null rather than an error.
        assertNull(storage.retriveSession("absent"));
        CachedSession session = storage.createSession("z1");
        session.setAttribute("a", 1);
        // Setting a name again overwrites it, so the later read sees 2.
        session.setAttribute("a", 2);
        session.setAttribute("b", "x");
        assertEquals(2, storage.retriveSession("z1").getAttribute("a"));
        assertNull(session.getAttribute("none"));
        session.removeAttribute("b");
        // Each attribute is a child node, so the names are the remaining children.
        assertEquals(Collections.singletonList("a"), storage.getAttributeNames(session));

        CachedSession again = storage.createSession("z1");
        assertNull(again.getAttribute("a"));
        assertTrue(storage.getAttributeNames(again).isEmpty());
        again.invalidate();
        assertNull(storage.retriveSession("z1"));
        // After invalidate, asking for the names of the deleted session gives an empty list rather
        // than an error.
        assertTrue(storage.getAttributeNames(again).isEmpty());
    }
}
