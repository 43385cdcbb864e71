/*
 * Runs one receive cycle per excute call: fetch a batch, drop already-processed messages through
 * the callback, do the work, then acknowledge the whole batch. On any throwable the callback logs
 * it and is asked to store the pending messages; the batch is acknowledged only when store returns
 * true, otherwise it stays unacknowledged on the queue.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.ArrayList;
import java.util.List;

public class LooseMsgQueueReceiver<M, T extends Msg<M>> extends MsgQueueReceiver<M, T> {
	/**
	 * Same object as the base callback, held with the loose type so store can be called.
	 */
	protected LooseConsumeCallback<M, T> callback;

	public LooseMsgQueueReceiver(MsgQueue<M, T> queue, LooseConsumeCallback<M, T> callback, int batchSize) {
		super(queue, callback, batchSize);
		this.callback = callback;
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

			if (log.isDebugEnabled()) {
				log.debug("getMsgs[{}]:{}", queue.getQueueName(), msgs.toString());
			}

			// Copy so doBefore can remove processed messages while msgs keeps the full batch,
			// which finishMsgs acknowledges in full.
			pendingMsgs = new ArrayList<>(msgs);

			callback.doBefore(pendingMsgs);
			if (pendingMsgs.isEmpty()) {
				finishMsgs(msgs);
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("doWork[{}]:{}", queue.getQueueName(), pendingMsgs.toString());
			}
			callback.doWork(pendingMsgs);
			finishMsgs(msgs);
		} catch (Throwable e) {
			callback.doFail(msgs, e);
			if (callback.store(pendingMsgs)) {
				try {
					// A failure to acknowledge after a successful store is only logged, so it
					// cannot escape excute.
					finishMsgs(msgs);
				} catch (Exception e1) {
					log.warn("finishMsgs error!", e1);
				}
			}
		} finally {
			callback.doFinally(msgs);
		}
	}

}
