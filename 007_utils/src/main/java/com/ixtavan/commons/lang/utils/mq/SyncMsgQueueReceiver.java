/*
 * Runs one receive cycle per excute call: fetch a batch, drop processed messages, do the work,
 * then acknowledge the full batch. Any throwable goes to doFail and leaves the batch
 * unacknowledged.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.ArrayList;
import java.util.List;

public class SyncMsgQueueReceiver<M, T extends Msg<M>> extends MsgQueueReceiver<M, T> {

	public SyncMsgQueueReceiver(MsgQueue<M, T> queue, SyncConsumeCallback<M, T> callback, int batchSize) {
		super(queue, callback, batchSize);
	}

	@Override
	public void excute() {
		List<T> msgs = null;
		List<T> pendingMsgs = null;
		try {
			msgs = getMsgs();
			if (msgs == null || msgs.isEmpty()) {
				return;
			}

			pendingMsgs = new ArrayList<>(msgs);

			callback.doBefore(pendingMsgs);
			// Every message was already processed: acknowledge the batch without doWork so it is
			// not fetched again.
			if (pendingMsgs.isEmpty()) {
				finishMsgs(msgs);
				return;
			}

			callback.doWork(pendingMsgs);
			finishMsgs(msgs);
		} catch (Throwable e) {
			callback.doFail(msgs, e);
		} finally {
			callback.doFinally(msgs);
		}
	}

}
