/*
 * Base callback for receivers with a storage fallback: doBefore drops the messages that
 * hasProcessed reports as done, doFail only logs, and subclasses supply store for the messages
 * left when work fails.
 */
package com.ixtavan.commons.lang.utils.mq;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LooseConsumeCallback<M, T extends Msg<M>> implements ConsumeCallback<M, T> {
  protected Logger log = LoggerFactory.getLogger(getClass());

    @Override
	public void doBefore(List<T> msgs) {
		if (msgs == null || msgs.isEmpty()) {
			return;
		}

		// Removes in place using Msg.equals, so the receiver's pending list shrinks; if every
		// message was already processed it becomes empty and the batch is acknowledged without
		// doWork.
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
     * 检查消息是否已被处理
     * @param msgs
     * @return 已被处理的消息列表
     */
	protected abstract List<T> hasProcessed(List<T> msgs);
	
	/**
	 * 持久化消息，当处理出错时使用
	 * @param msgs 未处理的消息
	 * @return false消息持久化失败则会再次放回消息队列中
	 */
	public abstract boolean store(List<T> msgs);
}
