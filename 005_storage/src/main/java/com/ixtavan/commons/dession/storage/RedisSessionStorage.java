/*
 * Keeps each session as one Redis hash keyed by the session id, with one field per attribute plus
 * a sessionId marker field whose presence means the session exists. Every operation runs as a
 * callback through the template, so each call borrows, uses and returns its own connection. A
 * session must be created before its attributes are read or written. Serialization failures are
 * logged and answered with null, an empty list or -1 rather than thrown, while Redis errors pass
 * through the template to the caller.
 */
package com.ixtavan.commons.dession.storage;

import com.ixtavan.commons.dession.serialize.JavaObjectSerializer;
import com.ixtavan.commons.dession.serialize.SerializationException;
import com.ixtavan.commons.dession.serialize.Serializer;
import com.ixtavan.commons.dession.serialize.StringSerializer;
import com.ixtavan.commons.dession.session.CachedSession;
import com.ixtavan.commons.dession.session.CachedSessionImpl;
import com.ixtavan.commons.storage.SessionStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class RedisSessionStorage implements SessionStorage {

    private static final Logger logger = LoggerFactory.getLogger(RedisSessionStorage.class);

    /**
     * Marker field written by createSession and tested by retriveSession; it is an ordinary hash
     * field, so it also appears among the attribute names.
     */
    private static final String SESSION_ID_FIELD = "sessionId";

    private static final byte[] NIL_BYTES = "nil".getBytes();

    private DessionRedisTemplate redisTemplate;

    /**
     * Hash keys and field names are strings turned into bytes here, and field names are read back
     * with it.
     */
    private Serializer<String> keySerializer = new StringSerializer();

    /**
     * Attribute values, including the marker field's value, go through Java object serialization.
     */
    private Serializer<Object> valueSerializer = new JavaObjectSerializer();

    /**
     * Lifetime in seconds passed to EXPIRE: 60 * 60 * 24 = 86400, one day.
     */
    private Integer sessionTimeout = 60 * 60 * 24;

    public void setRedisTemplate(DessionRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public void setSessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public CachedSession retriveSession(final String sessionId) {
        return redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<CachedSession>() {
            @Override
            public CachedSession call(Jedis jedis) {
                try {
                    // Only the marker field counts, so a key that expired, was deleted or never
                    // had the marker yields null rather than a session.
                    boolean isExists = jedis.hexists(keySerializer.serialize(sessionId), keySerializer.serialize(SESSION_ID_FIELD));
                    if (!isExists) {
                        return null;
                    }
                    // No attribute values are loaded here; the returned object is built from just
                    // this storage and the id.
                    return new CachedSessionImpl(RedisSessionStorage.this, sessionId);
                } catch (SerializationException e) {
                    logger.warn("Retrive session by sessionId:{}, e:{}", sessionId, ExceptionUtils.getStackTrace(e));
                }
                return null;
            }
        });
    }

    @Override
    public CachedSession createSession(final String sessionId) {
        return redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<CachedSession>() {
            @Override
            public CachedSession call(Jedis jedis) {
                try {
                    // Deleting first drops any fields left under the same id, so the new hash
                    // holds only the marker.
                    jedis.del(keySerializer.serialize(sessionId));
                    jedis.hset(keySerializer.serialize(sessionId), keySerializer.serialize(SESSION_ID_FIELD), valueSerializer.serialize(sessionId));
                    // Expiry is set only here; the later HSET and HDEL calls on the existing hash
                    // leave the remaining time unchanged.
                    jedis.expire(keySerializer.serialize(sessionId), sessionTimeout);
                    return new CachedSessionImpl(RedisSessionStorage.this, sessionId);
                } catch (SerializationException e) {
                    logger.warn("Create session by sessionId:{}, e:{}", sessionId, ExceptionUtils.getStackTrace(e));
                }
                return null;
            }
        });
    }

    @Override
    public void deleteSession(final CachedSession session) {
        final String sessionId = session.getId();
        redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<CachedSession>() {
            @Override
            public CachedSession call(Jedis jedis) {
                try {
                    // Removing the whole hash ends the session, because retriveSession then finds
                    // no marker field.
                    jedis.del(keySerializer.serialize(sessionId));
                } catch (SerializationException e) {
                    logger.warn("Delete session by sessionId:{}, e:{}", sessionId, ExceptionUtils.getStackTrace(e));
                }
                return null;
            }
        });
    }

    @Override
    public Object getAttribute(final CachedSession session, final String attriName) {
        final String sessionId = session.getId();
        return redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<Object>() {
            @Override
            public Object call(Jedis jedis) {
                try {
                    byte[] value = jedis.hget(keySerializer.serialize(sessionId), keySerializer.serialize(attriName));
                    // HGET gives null for an absent field; that and stored "nil" bytes both map to
                    // null, and any other bytes are deserialized as a Java object.
                    return isNilValue(value) ? null : valueSerializer.deserialize(value, Object.class);
                } catch (SerializationException e) {
                    logger.warn("Get attribute by sessionId:{} by attriName:{}, e:{}", sessionId, attriName, ExceptionUtils.getStackTrace(e));
                }
                return null;
            }
        });
    }

    @Override
    public List<String> getAttributeNames(final CachedSession session) {
        final String sessionId = session.getId();
        return redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<List<String>>() {
            @Override
            public List<String> call(Jedis jedis) {
                try {
                    // The names come back in whatever order HKEYS returns, with the marker field
                    // among them.
                    Set<byte[]> fieldSet = jedis.hkeys(keySerializer.serialize(sessionId));
                    if (null != fieldSet) {
                        List<String> fieldNames = new ArrayList<String>(fieldSet.size());
                        for (byte[] field : fieldSet) {
                            fieldNames.add(keySerializer.deserialize(field, String.class));
                        }
                        return fieldNames;
                    }
                } catch (SerializationException e) {
                    logger.warn("Get attribute names by sessionId:{}, e:{}", sessionId, ExceptionUtils.getStackTrace(e));
                }
                // Reached on a serialization failure or a null reply, giving callers an immutable
                // empty list.
                return Collections.emptyList();
            }
        });
    }

    @Override
    public void setAttribute(final CachedSession session, final String attriName, final Object value) {
        final String sessionId = session.getId();
        redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<Long>() {
            @Override
            public Long call(Jedis jedis) {
                try {
                    // HSET replies 1 for a new field and 0 for an overwritten one; setAttribute
                    // discards the reply.
                    return jedis.hset(keySerializer.serialize(sessionId), keySerializer.serialize(attriName), valueSerializer.serialize(value));
                } catch (SerializationException e) {
                    logger.warn("Set attribute by sessionId:{} by attriName:{}, e:{}", sessionId, attriName, ExceptionUtils.getStackTrace(e));
                }
                // -1 stands for a serialization failure, which is only logged.
                return -1L;
            }
        });
    }

    @Override
    public void removeAttribute(final CachedSession session, final String attriName) {
        final String sessionId = session.getId();
        redisTemplate.doInRedis(new DessionRedisTemplateImpl.CallBack<Long>() {
            @Override
            public Long call(Jedis jedis) {
                try {
                    // HDEL replies with the count of fields removed, 0 when the attribute was not
                    // set.
                    return jedis.hdel(keySerializer.serialize(sessionId), keySerializer.serialize(attriName));
                } catch (SerializationException e) {
                    logger.warn("Remove attribute by sessionId:{} by attriName:{}, e:{}", sessionId, attriName, ExceptionUtils.getStackTrace(e));
                }
                return -1L;
            }
        });
    }

    // A missing field or the literal "nil" both count as no value.
    public static boolean isNilValue(byte[] value) {
        return null == value || Arrays.equals(NIL_BYTES, value);
    }

}
