/*
 * Turns objects into JSON bytes and back through one Jackson ObjectMapper that the constructor
 * builds and both methods share; any error from Jackson is rethrown as SerializationException.
 */
package com.ixtavan.commons.dession.serialize;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class JacksonSerializer<T> implements Serializer<T> {

	private ObjectMapper mapper;

	public JacksonSerializer() {
		mapper = new ObjectMapper();
		// Beans with no serializable properties are written as an empty object, and unknown JSON
		// fields are ignored when reading, instead of raising errors.
		mapper.configure(
				SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS,
				false);
		mapper.configure(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	@Override
	public byte[] serialize(T object) throws SerializationException {
		try {
			return mapper.writeValueAsBytes(object);
		} catch (Throwable e) {
			throw new SerializationException(e);
		}
	}

	@Override
	public T deserialize(byte[] bytes, Class<T> clazz)
			throws SerializationException {
		try {
			return mapper.readValue(bytes, clazz);
		} catch (Throwable e) {
			throw new SerializationException(e);
		}
	}

}
