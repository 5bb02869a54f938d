package com.calnelor.apollo.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance around one ObjectMapper, for reading and writing JSON.
 */
public class JacksonUtil {
    private final static Logger log = LoggerFactory.getLogger(JacksonUtil.class);
    private final static JacksonUtil instance = new JacksonUtil();
    private final ObjectMapper mapper = new ObjectMapper();

    public static JacksonUtil getInstance() {
        return instance;
    }

    /**
     * With default settings, a JSON property that has no matching public field makes this throw.
     */
    public <T> T fromJson(String json, Class<T> type) throws JsonProcessingException {
        return mapper.readValue(json, type);
    }

    public String toJson(Object value) throws JsonProcessingException {
        return mapper.writeValueAsString(value);
    }
}
