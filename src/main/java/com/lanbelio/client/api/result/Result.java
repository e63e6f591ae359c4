package com.lanbelio.client.api.result;

import java.io.Serializable;

/**
 * Base of every API answer: status 0 is success, msg the server's message.
 */
public class Result implements Serializable {
    public int status;
    public String msg;

    public Result() {
    }

    public Result(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
