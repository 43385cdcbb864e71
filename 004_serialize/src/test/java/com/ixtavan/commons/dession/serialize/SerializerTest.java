/*
 * Round-trips values through StringSerializer, JacksonSerializer and JavaObjectSerializer, and
 * checks that failures reach the caller as SerializationException.
 */
package com.ixtavan.commons.dession.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.NotSerializableException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SerializerTest {

    public static class Bean {
        private String name;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    @Test
    public void valuesSurviveRoundTrips() throws Exception {
        StringSerializer strings = new StringSerializer();
        assertEquals("abc", strings.deserialize(strings.serialize("abc"), String.class));

        JacksonSerializer<Bean> jackson = new JacksonSerializer<Bean>();
        Bean bean = new Bean();
        bean.setName("n");
        byte[] json = jackson.serialize(bean);
        // Jackson writes the bean from its getter, giving exactly {"name":"n"}.
        assertEquals("{\"name\":\"n\"}", new String(json, "UTF-8"));
        // On reading, the unknown "extra" field is skipped instead of causing a failure.
        assertEquals("n", jackson.deserialize("{\"name\":\"n\",\"extra\":1}".getBytes("UTF-8"), Bean.class).getName());

        JavaObjectSerializer java = new JavaObjectSerializer();
        Map<String, Object> map = new HashMap<String, Object>(Collections.singletonMap("k", (Object) 7L));
        assertEquals(map, java.deserialize(java.serialize(map), Object.class));
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        try {
            // A plain Object is not Serializable, so the wrapped cause is
            // NotSerializableException.
            new JavaObjectSerializer().serialize(new Object());
            fail();
        } catch (SerializationException e) {
            assertTrue(e.getCause() instanceof NotSerializableException);
        }
        try {
            // These bytes lack the Java stream header, so creating the ObjectInputStream already
            // fails.
            new JavaObjectSerializer().deserialize("not java".getBytes("UTF-8"), Object.class);
            fail();
        } catch (SerializationException expected) {
        }
        try {
            // Truncated JSON fails to parse and also surfaces as SerializationException.
            new JacksonSerializer<Bean>().deserialize("{".getBytes("UTF-8"), Bean.class);
            fail();
        } catch (SerializationException expected) {
        }
    }
}
