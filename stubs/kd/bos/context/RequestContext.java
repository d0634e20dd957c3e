package kd.bos.context;

import java.util.UUID;

/** Stand-in for the host platform's request context: the current user, set by the host, and a trace id. */
public class RequestContext {
    /**
     * One context is shared by every thread in this stub, unlike the platform, which keeps a
     * separate context for each request thread.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private final String traceId = UUID.randomUUID().toString();
    private String userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getTraceId() {
        return traceId;
    }
}
