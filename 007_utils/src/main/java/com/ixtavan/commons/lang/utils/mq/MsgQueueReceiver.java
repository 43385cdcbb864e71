/*
 * Base receiver holding the queue, callback and batch size that a subclass's excute uses. By
 * default it peeks up to batchSize messages and acknowledges by popping as many as were fetched,
 * so it relies on the head of the queue still holding that same batch between the two calls.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MsgQueueReceiver<M, T extends Msg<M>> {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected MsgQueue<M, T> queue;
	protected ConsumeCallback<M, T> callback;
	protected int batchSize;
	

	public MsgQueueReceiver(MsgQueue<M, T> queue, ConsumeCallback<M, T> callback, int batchSize) {
		this.queue = queue;
		this.callback = callback;
		this.batchSize = batchSize;
	}

	public abstract void excute();

	protected List<T> getMsgs() throws Exception {
		return queue.peek(batchSize);
	}

	protected void finishMsgs(List<T> msgs) throws Exception {
		// Example: a peek that returned 5 messages is acknowledged by pop(5), whatever those 5
		// messages are.
		queue.pop(msgs.size());
	}


}
