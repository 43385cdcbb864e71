/*
 * Wraps an MNS Message so the generic message code can read and replace its body. Equality and
 * hashing are keyed on the message id.
 */
package com.ixtavan.commons.lang.utils.mq.mns;

import com.aliyun.mns.model.Message;
import com.ixtavan.commons.lang.utils.mq.Msg;

import java.util.Objects;

/**
 * An MNS message; two are equal when they have the same message id.
 */
public class MnsMsg extends Msg<Message> {
	private static final long serialVersionUID = 1L;

	public MnsMsg(Message originMsg) {
		super(originMsg);
	}

	@Override
	public String getBodyText() {
		return originMsg.getMessageBody();
	}

	@Override
	public void setBodyText(String msgBody) {
		originMsg.setMessageBody(msgBody);
	}

	@Override
	public String toString() {
		return new StringBuilder("MnsMsg[id=").append(originMsg.getMessageId()).append(", body=").append(getBodyText()).append("]").toString();
	}

	@Override
	public int hashCode() {
		// Messages without an id all hash to the same value and, by equals, count as equal to each
		// other.
		return Objects.hashCode(originMsg.getMessageId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return Objects.equals(originMsg.getMessageId(), ((MnsMsg) obj).originMsg.getMessageId());
	}
}
