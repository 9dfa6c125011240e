package me.evtatia.iguitarenterprise.model;

/**
 * The server's reply envelope: error is 0 on success, msg explains a failure, data holds the
 * payload.
 */
public class APIResult<T> {
    /**
     * Check error before reading data; on a failure msg gives the reason.
     */
    private int error;
    private String msg;
    private T data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
