/*
 * Default callback for inbound messages: MCFactory calls onMessage once per decoded frame on its
 * single Netty event-loop thread, so a slow override delays every later frame.
 */
package com.calnelor.apollo;

import com.calnelor.apollo.msg.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Called for each message that the server sends; it logs it. Extend it to do more.
 */
public class MessageListener {
    private final static Logger log = LoggerFactory.getLogger(MessageListener.class);

    public void onMessage(SealedMessage message) {
        log.info("received {} message {}", message.header.type, message.header.msgId);
    }
}
