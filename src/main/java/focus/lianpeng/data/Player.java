/*
 * A plain ranking row that Gson fills by field name from the list that rank/history returns.
 */
package focus.lianpeng.data;

/**
 * One player's row in the ranking of one day (updateDate, epoch ms); trainTime in minutes.
 */
public class Player {
    public long updateDate;
    public String nickname;
    public String motto;
    public String avatar;
    public int trainTime;
}
