/*
 * Builds a client through XMemcachedClientBuilderWrapper, checks the timeout and socket options it
 * carries, then stores, reads and deletes one key on a live server.
 */
package com.ixtavan.commons.lang.utils;

import static org.junit.Assert.assertEquals;

import com.google.code.yanf4j.core.SocketOption;
import com.google.code.yanf4j.core.impl.StandardSocketOption;
import com.ixtavan.commons.lang.utils.cache.memcache.XMemcachedClientBuilderWrapper;

import java.util.Collections;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.utils.AddrUtil;
import org.junit.Test;

/**
 * Against the memcached server named by the memcached.host and memcached.port settings.
 */
public class MemcachedClientTest {

    @Test
    public void builtClientCarriesItsSettingsAndStoresValues() throws Exception {
        XMemcachedClientBuilderWrapper builder = new XMemcachedClientBuilderWrapper(AddrUtil.getAddresses(
                System.getProperty("memcached.host", "127.0.0.1") + ":" + System.getProperty("memcached.port", "11211")));
        builder.setOpTimeout(3000);
        builder.setSocketOptions(Collections.<SocketOption<?>, Object>singletonMap(StandardSocketOption.SO_RCVBUF, 12345));
        MemcachedClient client = builder.build();
        try {
            assertEquals(3000, client.getOpTimeout());
            assertEquals(12345, builder.getSocketOptions().get(StandardSocketOption.SO_RCVBUF));
            // The expiry is in seconds, and the key is deleted afterwards so reruns start clean.
            client.set("utils-test", 60, "value");
            assertEquals("value", client.get("utils-test"));
            client.delete("utils-test");
        } finally {
            // Shutting down in finally releases the client's connections even when an assertion
            // fails.
            client.shutdown();
        }
    }
}
