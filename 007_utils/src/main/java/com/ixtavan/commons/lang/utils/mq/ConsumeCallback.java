/*
 * Hooks a receiver runs per batch: doBefore, doWork, doFail on any throwable, then doFinally.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.List;

public interface ConsumeCallback<M, T extends Msg<M>> {
	void doBefore(List<T> msgs);

	void doWork(List<T> pendingMsgs);

	void doFail(List<T> msgs, Throwable e);

	void doFinally(List<T> msgs);
}
