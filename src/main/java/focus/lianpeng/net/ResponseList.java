/*
 * Like Response, but the payload arrives under list, which Gson leaves null when it is absent.
 */
package focus.lianpeng.net;

import java.util.List;

/**
 * The server's answer to a list call: errCode 0 is success, list the rows.
 */
public class ResponseList<T> {
    public int errCode;
    public String errMsg;
    public List<T> list;
}
