/*
 * Base callback for receivers without a storage fallback: doBefore removes, in place, the messages
 * hasProcessed reports as done, doFail only logs, and doFinally does nothing.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SyncConsumeCallback<M, T extends Msg<M>> implements ConsumeCallback<M, T> {
	protected Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void doBefore(List<T> msgs) {
		if (msgs == null || msgs.isEmpty()) {
			return;
		}

		msgs.removeAll(hasProcessed(msgs));
	}

	@Override
	public void doFinally(List<T> msgs) {

	}

	@Override
	public void doFail(List<T> msgs, Throwable e) {
		log.error(new StringBuilder("process msgs fail:").append(msgs).toString(), e);
	}

	/**
	 * Items returned are removed from the batch by Msg.equals, so they must equal entries of the
	 * given list.
	 */
	protected abstract List<T> hasProcessed(List<T> msgs);

}
