/*
 * Batch queue over wrapped messages: receivers fetch with peek or pop and acknowledge with pop or
 * delete, each call bounded by the queue's timeout.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.List;

public interface MsgQueue<M, T extends Msg<M>> {
	public String getQueueName();

	public long getTimeout();

	public void setTimeout(long timeout);

	public List<T> push(List<T> msgs) throws Exception;

	public List<T> peek(int size) throws Exception;

	public List<T> pop(int size) throws Exception;

	public boolean delete(List<T> msgs) throws Exception;
	
	
}
