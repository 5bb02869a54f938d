// Stand-in for the message server that Main connects to, which can't be had here: it is not that
// server, only enough of it to run the client against on this machine.
package com.calnelor.apollo.stub;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1, a thread a connection. Frames both ways are a 4-byte big-endian length,
 * then that many bytes of UTF-8 text: it reads the app id, then each message, keeps it, prints a
 * line for it and answers with an ack carrying the same msgId.
 */
public class MessageServerStub {
    /** A message as received, with the app id of its connection. */
    public record Received(String appId, SealedMessage message) {
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    private final Thread acceptor;

    public MessageServerStub(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = start(this::accept);
    }

    public static void main(String[] args) throws Exception {
        MessageServerStub stub = new MessageServerStub(Integer.parseInt(args[0]));
        System.out.println("stand-in message server listening on 127.0.0.1:" + stub.getPort());
        stub.acceptor.join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private static Thread start(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                start(() -> serve(socket));
            }
        } catch (IOException e) {
            System.out.println("stand-in stopped: " + e);
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            String appId = read(in);
            while (true) {
                SealedMessage message = JacksonUtil.getInstance().fromJson(read(in), SealedMessage.class);
                received.add(new Received(appId, message));
                System.out.println(appId + " " + message.header.requestName + " " + message.header.msgId);
                SealedMessage ack = new SealedMessage();
                ack.header = new SealedMessage.Header();
                ack.header.msgId = message.header.msgId;
                ack.header.type = "ack";
                byte[] bytes = JacksonUtil.getInstance().toJson(ack).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            // The client has closed the connection, or broken the frames: this connection ends.
        }
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
