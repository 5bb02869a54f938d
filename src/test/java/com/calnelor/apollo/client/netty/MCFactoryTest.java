package com.calnelor.apollo.client.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnelor.apollo.MessageListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.stub.MessageServerStub;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MCFactoryTest {
    @Test
    void listenerGetsAnAckForEachMessageAndSendFailsAfterClose() throws Exception {
        MessageServerStub stub = new MessageServerStub(0);
        MCFactory factory = MCFactory.getInstance("test-app", "127.0.0.1", stub.getPort());
        // Carries acks from the Netty event-loop thread, where onMessage runs, to the test thread.
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        factory.registerListener(new MessageListener() {
            @Override
            public void onMessage(SealedMessage message) {
                acks.add(message.header.type + " " + message.header.msgId);
            }
        });
        for (String msgId : List.of("first", "second")) {
            factory.sendMessage(message(msgId));
            // Sending one message and waiting for its ack before sending the next ties each ack to
            // its message; poll returns null after 5 seconds, which fails the assert.
            assertEquals("ack " + msgId, acks.poll(5, TimeUnit.SECONDS));
        }
        factory.close();
        // The closed channel fails the write, and sync rethrows that failure.
        assertThrows(Exception.class, () -> factory.sendMessage(message("third")));
    }

    @Test
    void getInstanceThrowsWhereNothingListens() throws Exception {
        int port;
        // Binds to a free loopback port and closes it at once, so the port is very likely unused
        // when getInstance connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertThrows(ConnectException.class, () -> MCFactory.getInstance("test-app", "127.0.0.1", port));
    }

    /**
     * Only msgId is set; type, the other header fields and payload stay null, which the stub
     * accepts because it copies only msgId into the ack.
     */
    private static SealedMessage message(String msgId) {
        SealedMessage message = new SealedMessage();
        message.header = new SealedMessage.Header();
        message.header.msgId = msgId;
        return message;
    }
}
