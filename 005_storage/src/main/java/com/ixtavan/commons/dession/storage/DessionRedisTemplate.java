/*
 * Contract for running a callback against a supplied Redis connection.
 */
package com.ixtavan.commons.dession.storage;

public interface DessionRedisTemplate {

    <T> T doInRedis(DessionRedisTemplateImpl.CallBack<T> callBack);

}
