/* Stand-in of Kanas's task event (action, params, details, session, status, type), from its callers. */
package com.kwai.kanas.event;

public final class TaskEvent {
    public final String action;
    public final String params;
    public final String details;
    public final String sessionId;
    public final int status;
    public final int type;

    private TaskEvent(Builder b) {
        action = b.action;
        params = b.params;
        details = b.details;
        sessionId = b.sessionId;
        status = b.status;
        type = b.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "TaskEvent{" + action + ", type=" + type + ", status=" + status + ", session=" + sessionId
                + ", params=" + params + ", details=" + details + "}";
    }

    public static final class Builder {
        private String action;
        private String params;
        private String details;
        private String sessionId;
        private int status;
        private int type;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public TaskEvent build() {
            return new TaskEvent(this);
        }
    }
}
