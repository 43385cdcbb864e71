/*
 * Runs RedisSessionStorage against a live Redis database numbered 3, emptied before each test, and
 * inspects raw keys with Jedis to see where and how sessions are stored. Coverage includes the
 * default one-day expiry, attribute reads, names and removal, and recreation with a custom
 * timeout. It also covers values in Redis that the storage must treat as absent, and
 * SessionCacheImpl keeping values under prefixed session keys.
 */
package com.ixtavan.commons.dession.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.dession.cache.SessionCacheImpl;
import com.ixtavan.commons.dession.session.CachedSession;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Against the Redis server named by the redis.host and redis.port settings.
 */
public class RedisSessionStorageTest {

    /**
     * A database other than 0, so the flush in setUp leaves the default database alone. The first
     * test can then check that sessions never land in database 0.
     */
    private static final int DB = 3;

    private static final JedisPool pool = new JedisPool(System.getProperty("redis.host", "127.0.0.1"),
            Integer.getInteger("redis.port", 6379));

    /**
     * JUnit 4 makes a new instance per test, so each test gets its own storage, which setUp wires
     * to a template on DB.
     */
    private RedisSessionStorage storage = new RedisSessionStorage();

    @Before
    public void setUp() {
        DessionRedisTemplateImpl template = new DessionRedisTemplateImpl();
        template.setJedisPool(pool);
        template.setDbNum(DB);
        storage.setRedisTemplate(template);
        // Flushing before each test gives every test an empty database, whatever earlier tests
        // left.
        try (Jedis jedis = pool.getResource()) {
            jedis.select(DB);
            jedis.flushDB();
        }
    }

    @AfterClass
    public static void close() {
        pool.close();
    }

    /**
     * Returns an open pooled connection on the given database. Callers must close it, as the
     * try-with-resources blocks do, to hand it back to the pool.
     */
    static Jedis db(int num) {
        Jedis jedis = pool.getResource();
        jedis.select(num);
        return jedis;
    }

    @Test
    public void sessionLivesInItsDatabaseWithAttributes() {
        CachedSession session = storage.createSession("s1");
        session.setAttribute("count", 1);
        session.setAttribute("name", "x");
        try (Jedis jedis = db(DB)) {
            long ttl = jedis.ttl("s1");
            // The default expiry is one day, 86400 seconds. The 100-second window allows for time
            // passing between creation and the TTL check.
            assertTrue(ttl > 86300 && ttl <= 86400);
        }
        try (Jedis jedis = db(0)) {
            // The session key exists only in the configured database.
            assertFalse(jedis.exists("s1"));
        }

        CachedSession found = storage.retriveSession("s1");
        assertEquals(1, found.getAttribute("count"));
        List<String> names = storage.getAttributeNames(found);
        // createSession writes a sessionId field of its own, so that name is listed beside the two
        // attributes set here.
        assertEquals(new HashSet<>(Arrays.asList("sessionId", "count", "name")), new HashSet<>(names));
        found.removeAttribute("count");
        assertNull(found.getAttribute("count"));

        storage.deleteSession(found);
        assertNull(storage.retriveSession("s1"));
    }

    @Test
    public void recreateClearsOldAttributesAndSetsTimeout() {
        storage.setSessionTimeout(50);
        storage.createSession("s2").setAttribute("old", "v");
        CachedSession again = storage.createSession("s2");
        // Creating over an existing ID starts an empty session rather than keeping the old
        // attributes.
        assertNull(again.getAttribute("old"));
        try (Jedis jedis = db(DB)) {
            // setSessionTimeout applies to later creates, so the TTL is now at most 50 seconds.
            assertTrue(jedis.ttl("s2") <= 50);
        }
    }

    @Test
    public void nilOrUnmarkedValuesCountAsAbsent() {
        CachedSession session = storage.createSession("s3");
        try (Jedis jedis = db(DB)) {
            // Raw writes that bypass the storage: a field holding the string nil inside a real
            // session, and a hash with none of the fields createSession writes.
            jedis.hset("s3", "gone", "nil");
            jedis.hset("bare", "a", "b");
        }
        assertNull(session.getAttribute("gone"));
        assertNull(session.getAttribute("never"));
        // A hash without the fields createSession writes is not returned as a session.
        assertNull(storage.retriveSession("bare"));
    }

    @Test
    public void sessionCacheKeepsValuesUnderPrefixedKeys() {
        SessionCacheImpl cache = new SessionCacheImpl();
        cache.setSessionStorage(storage);
        cache.setKeyPrefix("c:");
        cache.setKeySuffix(":s");
        cache.set("u1", "value");
        assertEquals("value", cache.get("u1"));
        // The cache keeps u1 as a session named prefix + key + suffix, here c:u1:s.
        assertTrue(storage.retriveSession("c:u1:s") != null);
        cache.delete("u1");
        assertNull(cache.get("u1"));
        try (Jedis jedis = db(DB)) {
            assertFalse(jedis.exists("c:u1:s"));
        }
        // Deleting an already deleted key must not throw.
        cache.delete("u1");
    }
}
