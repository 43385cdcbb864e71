/*
 * Base wrapper around a broker-specific message of type T that exposes its body as text.
 * Subclasses must define equals and hashCode, because consume callbacks drop processed messages
 * from a batch with List.removeAll.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.io.Serializable;

public abstract class Msg<T> implements Serializable {
    private static final long serialVersionUID = -5730192246178108795L;
	protected T originMsg;
	
	public Msg(T originMsg){
		this.originMsg = originMsg;
	}

	public T getOriginMsg() {
		return originMsg;
	}

	public void setOriginMsg(T originMsg) {
		this.originMsg = originMsg;
	}
	
	public abstract String getBodyText();
	
	public abstract void setBodyText(String msgBody);

	@Override
	public abstract String toString();

	@Override
	public abstract int hashCode();
	
	@Override
	public abstract boolean equals(Object obj);

}
