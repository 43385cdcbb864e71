package com.ixtavan.commons.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the Aliyun MNS queue service, for tests and trials only: it is not the real
 * service. It listens on 127.0.0.1, keeps its queues in memory, creates a queue on first use and
 * checks no signature. It answers the queue REST API's batch operations in their XML:
 * <ul>
 * <li>POST /queues/NAME/messages (BatchSendMessage): stores the messages, answers ids and body MD5.</li>
 * <li>GET /queues/NAME/messages?peekonly=true&amp;numOfMessages=N (BatchPeekMessage): the visible
 * messages, left in place.</li>
 * <li>GET /queues/NAME/messages?numOfMessages=N (BatchReceiveMessage): the
 * visible messages, hidden for the visibility timeout, each with a new receipt handle.</li>
 * <li>DELETE /queues/NAME/messages (BatchDeleteMessage): removes the messages whose current receipt
 * handles are given.</li>
 * </ul>
 * An empty queue answers the MessageNotExist error.
 * Run: java -cp stubs/target/classes com.ixtavan.commons.stubs.MnsServer PORT [VISIBILITY_TIMEOUT_SECONDS]
 */
public class MnsServer {

    private static final String NS = "http://mns.aliyuncs.com/doc/v1";

    private static final String PREFIX = "/queues/";

    private static final String SUFFIX = "/messages";

    private final Map<String, Map<String, StoredMessage>> queues = new LinkedHashMap<>();

    private final HttpServer server;

    private final long visibilityTimeoutMs;

    private static final class StoredMessage {
        String id;
        String body;
        String md5;
        int priority;
        long enqueueTime;
        long nextVisibleTime;
        long firstDequeueTime;
        int dequeueCount;
        String receiptHandle;
    }

    public MnsServer(int port, long visibilityTimeoutMs) throws IOException {
        this.visibilityTimeoutMs = visibilityTimeoutMs;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith(SUFFIX)) {
            error(exchange, 404, "ResourceNotExist", "Only the messages of a queue are served.");
            return;
        }
        String queue = path.substring(PREFIX.length(), path.length() - SUFFIX.length());
        Map<String, String> query = PassportServer.query(exchange);
        try {
            switch (exchange.getRequestMethod()) {
            case "POST":
                send(exchange, queue);
                break;
            case "GET":
                int count = Integer.parseInt(query.getOrDefault("numOfMessages", "16"));
                if ("true".equalsIgnoreCase(query.get("peekonly"))) {
                    answerMessages(exchange, peek(queue, count), false);
                } else {
                    answerMessages(exchange, receive(queue, count), true);
                }
                break;
            case "DELETE":
                delete(exchange, queue);
                break;
            default:
                error(exchange, 405, "InvalidArgument", "Unsupported method.");
            }
        } catch (Exception e) {
            error(exchange, 400, "InvalidArgument", e.toString());
        }
    }

    private void send(HttpExchange exchange, String queue) throws Exception {
        Document request = parse(exchange);
        NodeList messages = request.getElementsByTagName("Message");
        StringBuilder xml = new StringBuilder();
        synchronized (this) {
            Map<String, StoredMessage> stored = messages(queue);
            long now = System.currentTimeMillis();
            for (int i = 0; i < messages.getLength(); i++) {
                Element element = (Element) messages.item(i);
                StoredMessage message = new StoredMessage();
                message.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                message.body = text(element, "MessageBody", "");
                message.md5 = md5(message.body);
                message.priority = Integer.parseInt(text(element, "Priority", "8"));
                message.enqueueTime = now;
                message.nextVisibleTime = now + Long.parseLong(text(element, "DelaySeconds", "0")) * 1000;
                stored.put(message.id, message);
                xml.append("<Message><MessageId>").append(message.id).append("</MessageId><MessageBodyMD5>")
                        .append(message.md5).append("</MessageBodyMD5></Message>");
            }
        }
        answer(exchange, 201, "<Messages xmlns=\"" + NS + "\">" + xml + "</Messages>");
    }

    /** The messages of a queue, made on first use; callers hold this server's lock. */
    private Map<String, StoredMessage> messages(String queue) {
        return queues.computeIfAbsent(queue, name -> new LinkedHashMap<>());
    }

    private synchronized List<StoredMessage> peek(String queue, int count) {
        List<StoredMessage> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (StoredMessage message : messages(queue).values()) {
            if (result.size() < count && message.nextVisibleTime <= now) {
                result.add(message);
            }
        }
        return result;
    }

    private synchronized List<StoredMessage> receive(String queue, int count) {
        List<StoredMessage> result = peek(queue, count);
        long now = System.currentTimeMillis();
        for (StoredMessage message : result) {
            message.nextVisibleTime = now + visibilityTimeoutMs;
            message.firstDequeueTime = message.dequeueCount++ == 0 ? now : message.firstDequeueTime;
            message.receiptHandle = UUID.randomUUID().toString();
        }
        return result;
    }

    private void delete(HttpExchange exchange, String queue) throws Exception {
        NodeList handles = parse(exchange).getElementsByTagName("ReceiptHandle");
        StringBuilder errors = new StringBuilder();
        synchronized (this) {
            Map<String, StoredMessage> stored = messages(queue);
            for (int i = 0; i < handles.getLength(); i++) {
                String handle = handles.item(i).getTextContent();
                if (!stored.values().removeIf(message -> handle.equals(message.receiptHandle))) {
                    errors.append("<Error><ErrorCode>ReceiptHandleError</ErrorCode><ErrorMessage>The receipt handle is invalid or expired.</ErrorMessage><ReceiptHandle>")
                            .append(handle).append("</ReceiptHandle></Error>");
                }
            }
        }
        if (errors.length() == 0) {
            PassportServer.send(exchange, 204, "");
        } else {
            answer(exchange, 404, "<Errors xmlns=\"" + NS + "\">" + errors + "</Errors>");
        }
    }

    private void answerMessages(HttpExchange exchange, List<StoredMessage> messages, boolean received) throws IOException {
        if (messages.isEmpty()) {
            error(exchange, 404, "MessageNotExist", "Message not exist.");
            return;
        }
        StringBuilder xml = new StringBuilder("<Messages xmlns=\"" + NS + "\">");
        for (StoredMessage message : messages) {
            xml.append("<Message><MessageId>").append(message.id).append("</MessageId>");
            if (received) {
                xml.append("<ReceiptHandle>").append(message.receiptHandle).append("</ReceiptHandle>");
                xml.append("<NextVisibleTime>").append(message.nextVisibleTime).append("</NextVisibleTime>");
            }
            xml.append("<MessageBody>").append(escape(message.body)).append("</MessageBody>")
                    .append("<MessageBodyMD5>").append(message.md5).append("</MessageBodyMD5>")
                    .append("<EnqueueTime>").append(message.enqueueTime).append("</EnqueueTime>")
                    .append("<FirstDequeueTime>").append(message.firstDequeueTime).append("</FirstDequeueTime>")
                    .append("<DequeueCount>").append(message.dequeueCount).append("</DequeueCount>")
                    .append("<Priority>").append(message.priority).append("</Priority></Message>");
        }
        answer(exchange, 200, xml.append("</Messages>").toString());
    }

    private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        answer(exchange, status, "<Error xmlns=\"" + NS + "\"><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>http://127.0.0.1:" + getPort() + "</HostId></Error>");
    }

    private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.getResponseHeaders().set("x-mns-request-id", UUID.randomUUID().toString());
        PassportServer.send(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    private static Document parse(HttpExchange exchange) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
    }

    private static String text(Element element, String name, String absent) {
        NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() == 0 ? absent : nodes.item(0).getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }

    public static void main(String[] args) throws IOException {
        long visibilitySeconds = args.length > 1 ? Long.parseLong(args[1]) : 30;
        MnsServer server = new MnsServer(Integer.parseInt(args[0]), visibilitySeconds * 1000);
        System.out.println("MNS stand-in on 127.0.0.1:" + server.getPort());
    }
}
