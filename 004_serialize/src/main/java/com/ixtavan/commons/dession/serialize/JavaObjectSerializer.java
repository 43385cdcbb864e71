/*
 * Turns any object into bytes with ObjectOutputStream and back with ObjectInputStream. Every
 * failure is wrapped in SerializationException, including a value that is not Serializable and
 * bytes that are not a Java object stream.
 */
package com.ixtavan.commons.dession.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization, so values must be Serializable.
 */
public class JavaObjectSerializer implements Serializer<Object> {

	@Override
	public byte[] serialize(Object object) throws SerializationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the buffered object data; calling toByteArray before this could
			// return an incomplete stream.
			out.close();
			return bytes.toByteArray();
		} catch (Throwable e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public Object deserialize(byte[] bytes, Class<Object> clazz)
			throws SerializationException {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				// Bytes holding another type fail the cast, and that ClassCastException also ends
				// up as a SerializationException.
				return clazz.cast(in.readObject());
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			throw new SerializationException(e);
		}
	}

}
