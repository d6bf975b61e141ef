/*
 * A plain record that Gson fills by field name from the rows of train/list.
 */
package focus.lianpeng.data;

/**
 * One focus session: status 1 is completed, duration in minutes, tag "#RRGGBB|name", beginTime in
 * epoch ms.
 */
public class Train {
    public int status;
    public int duration;
    public String tag;
    public long beginTime;
}
