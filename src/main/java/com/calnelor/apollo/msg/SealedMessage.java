/*
 * Plain public-field data that the shared ObjectMapper maps to and from JSON by field name; a
 * property missing from the JSON leaves its field null.
 */
package com.calnelor.apollo.msg;

import java.util.Map;

/**
 * One message to or from the message server: a header, and a payload whose obj is kept as the
 * string it is in the JSON.
 */
public class SealedMessage {
    public Header header;
    public Payload payload;

    public static class Header {
        public String userId;
        public String requestName;
        public String payLoadId;
        public Map<String, String> others;
        public String msgId;
        public String createTime;
        public String type;
    }

    public static class Payload {
        /**
         * Must be a JSON string in the message, not a nested object; readers such as MainTest
         * parse it a second time.
         */
        public String obj;
    }
}
