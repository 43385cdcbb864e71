/*
 * Loose receiver for MNS that receives with pop and acknowledges by deleting the batch's receipt
 * handles instead of popping by count, logging each acknowledged batch at debug level.
 */
package com.ixtavan.commons.lang.utils.mq.mns;

import com.aliyun.mns.model.Message;
import com.ixtavan.commons.lang.utils.mq.LooseConsumeCallback;
import com.ixtavan.commons.lang.utils.mq.LooseMsgQueueReceiver;
import com.ixtavan.commons.lang.utils.mq.MsgQueue;

import java.util.List;

public class LooseMnsMsgQueueReceiver extends LooseMsgQueueReceiver<Message, MnsMsg> {

	public LooseMnsMsgQueueReceiver(MsgQueue<Message, MnsMsg> queue, LooseConsumeCallback<Message, MnsMsg> callback,
			int batchSize) {
		super(queue, callback, batchSize);
	}

	@Override
	protected List<MnsMsg> getMsgs() throws Exception {
		// Popped messages remain on the queue until finishMsgs deletes them by receipt handle.
		return queue.pop(batchSize);
	}

	@Override
	protected void finishMsgs(List<MnsMsg> msgs) throws Exception {
		queue.delete(msgs);
		if (log.isDebugEnabled()) {
			log.debug("finishMsgs[{}]:{}", queue.getQueueName(), msgs.toString());
		}
	}

}
