package com.sy277.app.core.data.model;

/**
 * The envelope of every answer of the API: {state, msg, data}. Subclasses declare their data.
 */
public class BaseVo {
    public String state;
    public String msg;

    public boolean isStateOK() {
        return "ok".equals(state);
    }
}
