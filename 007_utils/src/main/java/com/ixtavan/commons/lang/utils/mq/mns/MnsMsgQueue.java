/*
 * Adapts an MNS CloudQueue to MsgQueue by wrapping each SDK Message in MnsMsg. Every remote call
 * (batch put, peek, receive and delete) is issued asynchronously and then waited for: an inner
 * callback records results or errors, AsyncQueueSyncCallback wraps it with a latch and a lock, and
 * after the wait the caller disables it so results are read only from a callback that already
 * finished. Batches are capped at MAX_SIZE; push and delete split larger lists into chunks, while
 * peek and pop request fewer. One timeout, changeable through setTimeout, bounds every call.
 */
package com.ixtavan.commons.lang.utils.mq.mns;

import com.aliyun.mns.client.AsyncCallback;
import com.aliyun.mns.client.AsyncResult;
import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.BatchDeleteException;
import com.aliyun.mns.common.BatchSendException;
import com.aliyun.mns.common.ServiceException;
import com.aliyun.mns.model.ErrorMessageResult;
import com.aliyun.mns.model.Message;
import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.commons.lang.utils.mq.MsgQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MnsMsgQueue implements MsgQueue<Message, MnsMsg> {
	/**
	 * Largest batch passed to any single SDK call; bigger requests are split or capped.
	 */
	private static final int MAX_SIZE = 16;
	/**
	 * 35 * 1000 = 35000 ms; each call waits up to this on the AsyncResult and again on the latch,
	 * so up to 70 s in total.
	 */
	private static final long DEF_TIMEOUT = 35 * 1000L;
	protected Logger log = LoggerFactory.getLogger(getClass());
	private String queueName;
	private CloudAccount account;
	private CloudQueue queue;
	private long timeout = DEF_TIMEOUT;

	public MnsMsgQueue(String queueName, CloudAccount account) {
		this.queueName = queueName;
		this.account = account;
		// The queue reference is resolved once here and reused by every call.
		this.queue = account.getMNSClient().getQueueRef(queueName);
	}

	public String getQueueName() {
		return this.queueName;
	}

	public CloudAccount getAccount() {
		return this.account;
	}

	public CloudQueue getQueue() {
		return this.queue;
	}

	/**
	 * Example: 40 messages go out as chunks of 16, 16 and 8. Chunks are sent in order and the
	 * first failing chunk's exception is thrown after the earlier chunks were already sent; on
	 * success, result holds the messages the service returned for all chunks.
	 */
	public List<MnsMsg> push(List<MnsMsg> msgs) {
		List<Message> messages = toMessage(msgs);
		if (messages.isEmpty()) {
			return Collections.emptyList();
		}

		List<List<Message>> splits = CollectionUtils.split(messages, MAX_SIZE);
		List<MnsMsg> result = new ArrayList<MnsMsg>(messages.size());
		for (List<Message> split : splits) {
			BatchSendException ex = push(split, result);
			if (ex != null) {
				throw ex;
			}
		}
		return result;
	}
	
	// 停止等待后忽略迟到的回调
	private class AsyncQueueSyncCallback<T> implements AsyncCallback<T>{
		/**
		 * Guards isRun and isSuccess so a callback body and the caller's setIsRun(false) never
		 * interleave: either the callback finished before the caller reads the inner callback's
		 * fields, or it does nothing.
		 */
		private ReentrantLock rlock = new ReentrantLock();
		// The SDK runs the callbacks on its own threads, after the AsyncResult is complete.
		private final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Cleared by the waiting thread once it stops waiting.
		 */
		volatile boolean isRun = true;
		boolean isSuccess = false;
		AsyncCallback<T> orgCallBack;
		public AsyncQueueSyncCallback(AsyncCallback<T> orgCallBack){
			this.orgCallBack = orgCallBack;
		}
		
		public void setIsRun(boolean isRun){
			try{
				rlock.lock();
				this.isRun = isRun;
			}finally{
				rlock.unlock();
			}
		}
		
		/**
		 * Returns on countdown, timeout or interrupt without telling which; callers check
		 * isSuccess instead. The interrupt flag is restored.
		 */
		public void await(long timeout) {
			try {
				done.await(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		public boolean isSuccess(){
			try{
				rlock.lock();
				return this.isSuccess;
			}finally{
				rlock.unlock();
			}
		}

		@Override
		public void onSuccess(T msgs) {
			try{
				rlock.lock();
				if(!isRun){
					return;
				}
				// isSuccess is set only after the inner callback returns normally.
				orgCallBack.onSuccess(msgs);
				isSuccess = true;
				done.countDown();
			}finally{
				rlock.unlock();
			}
		}

		@Override
		public void onFail(Exception ex) {
			try{
				rlock.lock();
				if(!isRun){
					return;
				}
				isSuccess = false;
				orgCallBack.onFail(ex);
				done.countDown();
			}finally{
				rlock.unlock();
			}
		}
	}
	
	/**
	 * Adds sent messages to the result list shared by all chunks and keeps one BatchSendException
	 * for its chunk.
	 */
	private class AsyncPutCallback implements AsyncCallback<List<Message>> {
		BatchSendException ex = null;
		List<MnsMsg> result;
		List<Message> messages;

		public AsyncPutCallback(List<MnsMsg> result, List<Message> messages) {
			this.result = result;
			this.messages = messages;
		}

		public void onSuccess(List<Message> msgs) {
			result.addAll(toMnsMsg(msgs));
		}

		public void onFail(Exception ex) {
			if (ex instanceof BatchSendException) {
				this.ex = (BatchSendException) ex;
			} else {
				// Wraps other failures in a BatchSendException over the whole chunk, keeping the
				// original stack trace so the log points at the real failure.
				this.ex = new BatchSendException(this.messages);
				this.ex.setStackTrace(ex.getStackTrace());
			}
		}
	}

	/**
	 * Returns null when the chunk was sent, the SDK's or a wrapped exception when it failed, and a
	 * new BatchSendException for the chunk when no callback arrived within the wait.
	 */
	private BatchSendException push(List<Message> messages, List<MnsMsg> result) {
		AsyncPutCallback putCallback = new AsyncPutCallback(result, messages);
		AsyncQueueSyncCallback<List<Message>> syncCallback = new AsyncQueueSyncCallback<>(putCallback);
		AsyncResult<List<Message>> asyncBatchPutMessage = this.queue.asyncBatchPutMessage(messages, syncCallback);
		asyncBatchPutMessage.getResult(timeout);
		syncCallback.await(timeout);
		// From here on a late callback cannot touch result or ex, so reading them below is
		// consistent.
		syncCallback.setIsRun(false);
		if(!syncCallback.isSuccess() && putCallback.ex == null){
			return new BatchSendException(messages);
		}
		
		return putCallback.ex;
	}

	private class AsyncGetCallback implements AsyncCallback<List<Message>> {
		Exception ex = null;
		/**
		 * Starts as an empty list so a successful call with no messages returns empty, never null.
		 */
		List<MnsMsg> result = Collections.emptyList();

		public void onSuccess(List<Message> msgs) {
			if (org.springframework.util.CollectionUtils.isEmpty(msgs)) {
				return;
			}
			this.result = toMnsMsg(msgs);
		}

		public void onFail(Exception ex) {
			this.ex = ex;
		}
	}

	/**
	 * A size above 16 is capped: peek(50) asks for 16. With no callback the call ends in
	 * TimeoutException; the MNS error code MessageNotExist means there is nothing to return and
	 * yields an empty list; any other failure is rethrown.
	 */
	public List<MnsMsg> peek(int size) throws Exception {
		if (size > MAX_SIZE) {
			size = MAX_SIZE;
		}
		AsyncGetCallback callback = new AsyncGetCallback();

		AsyncQueueSyncCallback<List<Message>> syncCallback = new AsyncQueueSyncCallback<>(callback);
		AsyncResult<List<Message>> asyncBatchPeekMessage = this.queue.asyncBatchPeekMessage(size, syncCallback);
		asyncBatchPeekMessage.getResult(timeout);
		syncCallback.await(timeout);
		syncCallback.setIsRun(false);
		if(!syncCallback.isSuccess()){
			if(callback.ex == null){
				throw new TimeoutException(new StringBuilder("timeout over ").append(timeout).append("ms").toString());
			}
			if (callback.ex instanceof ServiceException) {
				ServiceException sex = (ServiceException) callback.ex;
				if (sex.getErrorCode().equalsIgnoreCase("MessageNotExist")) {
					return Collections.emptyList();
				}
			}
			throw callback.ex;
		}

		return callback.result;
	}

	/**
	 * Handled like peek, but the received messages carry receipt handles and remain in MNS until
	 * delete is called with them.
	 */
	public List<MnsMsg> pop(int size) throws Exception {
		if (size > MAX_SIZE) {
			size = MAX_SIZE;
		}
		AsyncGetCallback callback = new AsyncGetCallback();

		AsyncQueueSyncCallback<List<Message>> syncCallback = new AsyncQueueSyncCallback<>(callback);
		AsyncResult<List<Message>> asyncBatchPopMessage = this.queue.asyncBatchPopMessage(size, syncCallback);
		asyncBatchPopMessage.getResult(timeout);
		syncCallback.await(timeout);
		syncCallback.setIsRun(false);
		if(!syncCallback.isSuccess()){
			if(callback.ex == null){
				throw new TimeoutException(new StringBuilder("timeout over ").append(timeout).append("ms").toString());
			}
			if (callback.ex instanceof ServiceException) {
				ServiceException sex = (ServiceException) callback.ex;
				if (sex.getErrorCode().equalsIgnoreCase("MessageNotExist")) {
					return Collections.emptyList();
				}
			}
			throw callback.ex;
		}
		return callback.result;
	}

	/**
	 * Returns true for a null or empty list, or when no message has a receipt handle; messages
	 * without one are skipped with a warning.
	 */
	public boolean delete(List<MnsMsg> msgs) {
		if (msgs == null || msgs.isEmpty()) {
			return true;
		}

		List<String> receiptHandles = new ArrayList<>(msgs.size());
		for (MnsMsg msg : msgs) {
			String receiptHandle = msg.getOriginMsg().getReceiptHandle();
			if (StringUtils.isBlank(receiptHandle)) {
				this.log.warn("queue[{}] invalid delete msg[{}]", this.queueName, msg.getOriginMsg().getMessageId());
				continue;
			}

			receiptHandles.add(receiptHandle);
		}

		if (receiptHandles.isEmpty()) {
			return true;
		}

		// Deletes in chunks of at most 16 handles; false when any chunk failed.
		List<List<String>> splits = CollectionUtils.split(receiptHandles, MAX_SIZE);
		boolean deleted = true;
		// Keeps going after a failed chunk so every chunk is attempted.
		for (List<String> split : splits) {
			if (deleteByHandles(split) != null) {
				deleted = false;
			}
		}
		return deleted;
	}

	/**
	 * Records the failure for deleteByHandles; a BatchDeleteException is logged as each handle's
	 * error code and message, any other exception as itself.
	 */
	private class AsyncDelCallback implements AsyncCallback<Void> {
		Exception ex = null;

		@Override
		public void onSuccess(Void result) {
			
		}

		@Override
		public void onFail(Exception ex) {
			this.ex = ex;
			if (ex instanceof BatchDeleteException) {
				Map<String, ErrorMessageResult> errorMessages = ((BatchDeleteException) ex).getErrorMessages();
				for (String receiptHandle : errorMessages.keySet()) {
					ErrorMessageResult error = errorMessages.get(receiptHandle);
					log.warn("ReceiptHandle to delete[{}], errorcode[{}], errormessage[{}]", receiptHandle,
							error.getErrorCode(), error.getErrorMessage());
				}
			} else {
				log.warn("AsyncBatchDeleteMessage Exception: ", ex);
			}
		}
	}

	/**
	 * Returns rather than throws: null on success, a TimeoutException when no callback arrived,
	 * otherwise the callback's exception.
	 */
	private Exception deleteByHandles(List<String> receiptHandles) {
		AsyncDelCallback callback = new AsyncDelCallback();
		AsyncQueueSyncCallback<Void> syncCallback = new AsyncQueueSyncCallback<>(callback);
		AsyncResult<Void> asyncBatchDeleteMessage = this.queue.asyncBatchDeleteMessage(receiptHandles, syncCallback);
		
		asyncBatchDeleteMessage.getResult(timeout);
		syncCallback.await(timeout);
		syncCallback.setIsRun(false);
		if(!syncCallback.isSuccess() && callback.ex == null){
			return new TimeoutException(new StringBuilder("delete timeout over ").append(timeout).append("ms").toString());
		}
		return callback.ex;
	}

	/**
	 * Null or empty input gives an immutable empty list in both converters.
	 */
	private List<MnsMsg> toMnsMsg(List<Message> messages) {
		if ((messages == null) || (messages.isEmpty())) {
			return Collections.emptyList();
		}

		List<MnsMsg> result = new ArrayList<>(messages.size());
		for (Message message : messages) {
			result.add(new MnsMsg(message));
		}
		return result;
	}

	private List<Message> toMessage(List<MnsMsg> msgs) {
		if ((msgs == null) || (msgs.isEmpty())) {
			return Collections.emptyList();
		}

		List<Message> messages = new ArrayList<>(msgs.size());
		for (MnsMsg msg : msgs) {
			messages.add(msg.getOriginMsg());
		}
		return messages;
	}

	public long getTimeout() {
		return this.timeout;
	}

	/**
	 * Zero is accepted; negatives are rejected.
	 */
	public void setTimeout(long timeout) {
		if (timeout < 0) {
			throw new IllegalArgumentException("timeout can't be less than 0.");
		}

		this.timeout = timeout;
	}
}
