package com.calnelor.apollo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.stub.MessageServerStub;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void sendsTenCopiesOfTheSampleMessage() throws Exception {
        // Port 0 lets the OS choose a free port, which getPort reads back for the mc.port
        // property.
        MessageServerStub stub = new MessageServerStub(0);
        System.setProperty("mc.host", "127.0.0.1");
        System.setProperty("mc.port", String.valueOf(stub.getPort()));
        Main.main(new String[0]);
        // The stub records messages on its own threads, so this polls up to 50 times at 100 ms
        // intervals, about 5 seconds in all, and stops once ten have arrived.
        for (int wait = 0; wait < 50 && stub.received.size() < 10; wait++) {
            Thread.sleep(100);
        }
        assertEquals(10, stub.received.size());
        for (MessageServerStub.Received received : stub.received) {
            assertEquals("YOUR_APP_ID", received.appId());
            SealedMessage message = received.message();
            assertEquals("0496685a-2f56-4fc6-af8e-339d8cdbce6f_905", message.header.msgId);
            assertEquals(15, message.header.others.size());
            // payload.obj holds JSON text, so it is parsed a second time to count
            // sellerInvoiceDetails.
            assertEquals(8, new ObjectMapper().readTree(message.payload.obj).get("sellerInvoiceDetails").size());
        }
    }
}
