/*
 * Opens one TCP connection per instance, sends the app id as its first frame, and then exchanges
 * SealedMessage JSON frames over it. Outbound strings pass StringEncoder and then
 * LengthFieldPrepender. Inbound bytes pass the frame decoder, then StringDecoder, then the last
 * handler, which parses the JSON and hands it to every registered listener on the one event-loop
 * thread. getInstance must return before sendMessage or registerListener can be called, and a
 * frame that arrives before any listener is registered reaches no listener. close ends the channel
 * and then the threads, and sends after it throw.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.MessageListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.fasterxml.jackson.core.JsonProcessingException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client to the message server over plain TCP. Frames both ways are a 4-byte big-endian length,
 * then that many bytes of UTF-8 text: first the app id, then one SealedMessage as JSON a frame.
 */
public class MCFactory {
    private final static Logger log = LoggerFactory.getLogger(MCFactory.class);
    // Daemon threads, so that they don't keep the JVM alive once main has ended or thrown.
    private final EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("mc-client", true));
    /**
     * Copy-on-write, so the event-loop thread can iterate while another thread registers;
     * iteration runs over a snapshot, and a listener added mid-dispatch sees only later frames.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Channel channel;

    private MCFactory(String appId, String host, int port) throws InterruptedException {
        // connect(...).sync() blocks the caller until the TCP connect ends and rethrows its
        // failure, for example ConnectException where nothing listens on the port.
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The length field sits at offset 0, is 4 bytes long, has no adjustment,
                        // and its 4 bytes are stripped: bytes 00 00 00 05 followed by hello reach
                        // StringDecoder as just hello.
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                                new LengthFieldPrepender(4),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new SimpleChannelInboundHandler<String>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, String frame) throws Exception {
                                        // Text that is not valid JSON for SealedMessage throws
                                        // here, so no listener is called for that frame.
                                        SealedMessage message = JacksonUtil.getInstance().fromJson(frame, SealedMessage.class);
                                        for (MessageListener listener : listeners) {
                                            listener.onMessage(message);
                                        }
                                    }
                                });
                    }
                })
                .connect(host, port).sync().channel();
        // The app id must be the first frame the server reads; sync makes the constructor wait for
        // the write and throw if it fails.
        channel.writeAndFlush(appId).sync();
        log.info("connected to {}:{} as {}", host, port, appId);
    }

    /**
     * Connects a new client and returns once it is connected and has sent its app id; a failed
     * connect throws.
     */
    public static MCFactory getInstance(String appId, String host, int port) throws InterruptedException {
        // Each call opens a separate connection with its own thread group, which only close
        // releases.
        return new MCFactory(appId, host, port);
    }

    public void registerListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Writes the message as JSON and returns once it is written; a failed write throws.
     */
    public void sendMessage(SealedMessage message) throws JsonProcessingException, InterruptedException {
        channel.writeAndFlush(JacksonUtil.getInstance().toJson(message)).sync();
    }

    /**
     * Both steps block until done; after this, sendMessage throws because the channel is closed.
     */
    public void close() throws InterruptedException {
        channel.close().sync();
        group.shutdownGracefully().sync();
    }
}
