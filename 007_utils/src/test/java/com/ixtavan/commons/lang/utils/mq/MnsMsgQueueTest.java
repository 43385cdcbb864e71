/*
 * Drives MnsMsgQueue and the sync and loose receivers against a local MNS server started once for
 * the class. Each test pushes fresh messages through queue, then runs a receiver with a Recorder
 * that logs what it worked on and what failed. It then waits past the visibility period and peeks.
 * Anything received but not deleted is visible again, so an empty peek proves deletion.
 */
package com.ixtavan.commons.lang.utils.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.model.Message;
import com.ixtavan.commons.lang.utils.mq.mns.LooseMnsMsgQueueReceiver;
import com.ixtavan.commons.lang.utils.mq.mns.MnsMsg;
import com.ixtavan.commons.lang.utils.mq.mns.MnsMsgQueue;
import com.ixtavan.commons.lang.utils.mq.mns.SyncMnsMsgQueueReceiver;
import com.ixtavan.commons.stubs.MnsServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against the MNS stand-in of stubs/ on 127.0.0.1; received messages come back after 500 ms.
 */
public class MnsMsgQueueTest {

    /**
     * Must match the period given to the server, since the tests sleep just past it before
     * peeking.
     */
    private static final long VISIBILITY_MS = 500;

    private static MnsServer server;

    private static CloudAccount account;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server take any free port, which the account URL then reads back.
        server = new MnsServer(0, VISIBILITY_MS);
        account = new CloudAccount("id", "key", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stop() {
        account.getMNSClient().close();
        server.stop();
    }

    /**
     * Creates a named queue and pushes one message per body; push must return as many results as
     * there are bodies.
     */
    static MnsMsgQueue queue(String name, String... bodies) throws Exception {
        MnsMsgQueue queue = new MnsMsgQueue(name, account);
        queue.setTimeout(5000);
        List<MnsMsg> msgs = new ArrayList<>();
        for (String body : bodies) {
            msgs.add(new MnsMsg(new Message(body)));
        }
        assertEquals(bodies.length, queue.push(msgs).size());
        return queue;
    }

    static List<String> bodies(List<MnsMsg> msgs) {
        List<String> bodies = new ArrayList<>();
        for (MnsMsg msg : msgs) {
            bodies.add(msg.getBodyText());
        }
        return bodies;
    }

    /** Records the batches; skips the body "done"; fails when the batch holds "bad". */
    static class Recorder extends LooseConsumeCallback<Message, MnsMsg> {
        final List<String> worked = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        final boolean stored;

        Recorder(boolean stored) {
            this.stored = stored;
        }

        @Override
        protected List<MnsMsg> hasProcessed(List<MnsMsg> msgs) {
            List<MnsMsg> done = new ArrayList<>();
            for (MnsMsg msg : msgs) {
                if ("done".equals(msg.getBodyText())) {
                    done.add(msg);
                }
            }
            return done;
        }

        @Override
        public void doWork(List<MnsMsg> pendingMsgs) {
            worked.addAll(bodies(pendingMsgs));
            // The check runs on everything worked so far, so once a batch holding bad has failed,
            // every later batch of this Recorder fails too.
            if (worked.contains("bad")) {
                throw new IllegalStateException("bad");
            }
        }

        @Override
        public void doFail(List<MnsMsg> msgs, Throwable e) {
            failed.addAll(bodies(msgs));
        }

        @Override
        public boolean store(List<MnsMsg> msgs) {
            return stored;
        }
    }

    /**
     * Wraps a Recorder as a sync callback, forwarding hasProcessed, doWork and doFail; store is
     * not forwarded.
     */
    static SyncConsumeCallback<Message, MnsMsg> sync(final Recorder recorder) {
        return new SyncConsumeCallback<Message, MnsMsg>() {
            @Override
            protected List<MnsMsg> hasProcessed(List<MnsMsg> msgs) {
                return recorder.hasProcessed(msgs);
            }

            @Override
            public void doWork(List<MnsMsg> pendingMsgs) {
                recorder.doWork(pendingMsgs);
            }

            @Override
            public void doFail(List<MnsMsg> msgs, Throwable e) {
                recorder.doFail(msgs, e);
            }
        };
    }

    @Test
    public void receiversWorkSkipAndDeleteTheirBatches() throws Exception {
        MnsMsgQueue syncQueue = queue("sync", "a", "done", "b");
        Recorder syncRecorder = new Recorder(false);
        new SyncMnsMsgQueueReceiver(syncQueue, sync(syncRecorder), 10).excute();
        // done was skipped, and a and b arrive in push order.
        assertEquals(Arrays.asList("a", "b"), syncRecorder.worked);
        Thread.sleep(VISIBILITY_MS + 100);
        // Nothing reappears after the visibility period, so the receiver deleted the worked and
        // the skipped messages alike.
        assertTrue(syncQueue.peek(16).isEmpty());

        MnsMsgQueue looseQueue = queue("loose", "c", "done");
        Recorder looseRecorder = new Recorder(false);
        new LooseMnsMsgQueueReceiver(looseQueue, looseRecorder, 10).excute();
        assertEquals(Collections.singletonList("c"), looseRecorder.worked);
        assertTrue(looseRecorder.failed.isEmpty());
        Thread.sleep(VISIBILITY_MS + 100);
        assertTrue(looseQueue.peek(16).isEmpty());
    }

    @Test
    public void failedBatchesStayUnlessStored() throws Exception {
        MnsMsgQueue syncQueue = queue("sync-fail", "bad", "x");
        Recorder syncRecorder = new Recorder(true);
        new SyncMnsMsgQueueReceiver(syncQueue, sync(syncRecorder), 10).excute();
        // The whole batch fails, so x is reported along with bad.
        assertEquals(2, syncRecorder.failed.size());

        MnsMsgQueue kept = queue("loose-kept", "bad");
        Recorder notStored = new Recorder(false);
        new LooseMnsMsgQueueReceiver(kept, notStored, 10).excute();
        assertEquals(Collections.singletonList("bad"), notStored.failed);

        MnsMsgQueue stored = queue("loose-stored", "bad");
        new LooseMnsMsgQueueReceiver(stored, new Recorder(true), 10).excute();

        Thread.sleep(VISIBILITY_MS + 100);
        // Both failed sync messages come back even though this Recorder would store them, since
        // the sync adapter passes no store call on.
        assertEquals(2, syncQueue.peek(16).size());
        assertEquals(1, kept.peek(16).size());
        // The loose receiver deleted its failed message once store returned true, while the
        // unstored one came back.
        assertTrue(stored.peek(16).isEmpty());
    }

    @Test
    public void queueSplitsBatchesPeeksAndPops() throws Exception {
        String[] bodies = new String[20];
        for (int i = 0; i < bodies.length; i++) {
            bodies[i] = "m" + i;
        }
        MnsMsgQueue queue = queue("ops", bodies);
        List<MnsMsg> peeked = queue.peek(20);
        // A peek asks for 20 but gets at most 16, starting with the oldest message.
        assertEquals(16, peeked.size());
        assertEquals("m0", peeked.get(0).getBodyText());
        // Peeking does not hide messages, so a second peek sees them again.
        assertEquals(16, queue.peek(16).size());

        List<MnsMsg> popped = queue.pop(16);
        // Popped messages stay hidden for the visibility period, so the second pop gets only the 4
        // that are left.
        popped.addAll(queue.pop(16));
        assertEquals(20, popped.size());
        // Each popped message carries the receipt handle that delete needs.
        assertNotNull(popped.get(19).getOriginMsg().getReceiptHandle());
        assertTrue(queue.pop(16).isEmpty());
        assertTrue(queue.delete(popped));
        Thread.sleep(VISIBILITY_MS + 100);
        assertTrue(queue.peek(16).isEmpty());
        try {
            // A negative timeout is rejected.
            queue.setTimeout(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
