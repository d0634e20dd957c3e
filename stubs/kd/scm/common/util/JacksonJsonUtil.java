package kd.scm.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Stand-in for the SCM JSON helpers: Jackson. */
public class JacksonJsonUtil {

    public static <T> T fromJson(final String json, final Class<T> type) throws IOException {
        return new ObjectMapper().readValue(json, type);
    }
}
