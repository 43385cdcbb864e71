/*
 * Sync receiver for MNS: receives a batch with pop and acknowledges it by deleting its receipt
 * handles, so a batch whose processing throws is not deleted. Each acknowledged batch is logged at
 * info level.
 */
package com.ixtavan.commons.lang.utils.mq.mns;

import com.aliyun.mns.model.Message;
import com.ixtavan.commons.lang.utils.mq.MsgQueue;
import com.ixtavan.commons.lang.utils.mq.SyncConsumeCallback;
import com.ixtavan.commons.lang.utils.mq.SyncMsgQueueReceiver;

import java.util.List;

public class SyncMnsMsgQueueReceiver extends SyncMsgQueueReceiver<Message, MnsMsg> {

	public SyncMnsMsgQueueReceiver(MsgQueue<Message, MnsMsg> queue, SyncConsumeCallback<Message, MnsMsg> callback,
			int batchSize) {
		super(queue, callback, batchSize);
	}

	@Override
	protected List<MnsMsg> getMsgs() throws Exception {
		return queue.pop(batchSize);
	}

	@Override
	protected void finishMsgs(List<MnsMsg> msgs) throws Exception {
		queue.delete(msgs);
		log.info("xyz debug finishMsgs:{}",msgs.toString());
	}

}
