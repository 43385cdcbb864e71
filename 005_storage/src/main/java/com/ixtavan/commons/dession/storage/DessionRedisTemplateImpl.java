/*
 * Runs a callback on a Jedis connection borrowed from the pool, switched to the configured
 * database, and hands the connection back in the finally block even when the callback throws.
 */
package com.ixtavan.commons.dession.storage;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class DessionRedisTemplateImpl implements DessionRedisTemplate {

    private JedisPool jedisPool;

    private Integer dbNum;

    public void setJedisPool(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public void setDbNum(Integer dbNum) {
        this.dbNum = dbNum;
    }

    @Override
    public <T> T doInRedis(CallBack<T> callBack) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            // A pooled connection may still be on a database an earlier borrower chose, so each
            // call selects dbNum again.
            jedis.select(dbNum);
            return callBack.call(jedis);
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    public interface CallBack<T> {

        T call(Jedis jedis);

    }

}
