package com.ixtavan.commons.dession.serialize;

/**
 * Any failure of a Serializer, with the original cause.
 */
public class SerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializationException(Throwable cause) {
		super(cause);
	}

}
