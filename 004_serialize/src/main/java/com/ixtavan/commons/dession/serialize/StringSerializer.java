/*
 * Converts strings to bytes and back with the platform default charset, so both sides must share
 * it.
 */
package com.ixtavan.commons.dession.serialize;

public class StringSerializer implements Serializer<String> {

	@Override
	public byte[] serialize(String object) throws SerializationException {
		return object.getBytes();
	}

	@Override
	public String deserialize(byte[] bytes, Class<String> clazz)
			throws SerializationException {
		return new String(bytes);
	}

}
