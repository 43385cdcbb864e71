/*
 * Converts values of T to bytes and back, given the target class.
 */
package com.ixtavan.commons.dession.serialize;

public interface Serializer<T> {

	public byte[] serialize(T object) throws SerializationException;

	public T deserialize(byte[] bytes, Class<T> clazz)
			throws SerializationException;

}
