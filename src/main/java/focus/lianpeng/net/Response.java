/*
 * Gson fills these fields by name, and data stays null when the body has none.
 */
package focus.lianpeng.net;

/**
 * The server's answer: errCode 0 is success, errMsg a message to show, data the payload.
 */
public class Response<T> {
    public int errCode;
    public String errMsg;
    public T data;
}
