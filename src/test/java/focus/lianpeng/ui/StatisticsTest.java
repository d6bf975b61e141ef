/*
 * Tests the statistics screen (RecordActivity) and the ranking screen (RankActivity) against
 * trains seeded with addTrain. Chart values are not hard-coded: expected() recomputes each bucket
 * from the same trains JSON the server was seeded with, and line() reads the chart's first data
 * set. The two are compared by polling, since data arrives asynchronously. root must be set to the
 * screen's decor view before text, line or tab are used.
 */
package focus.lianpeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import focus.lianpeng.AppTest;
import focus.lianpeng.R;
import focus.lianpeng.util.PrefsHelper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StatisticsTest extends AppTest {
    /**
     * at() and expected() convert with the same zone, so a train placed at 9:00 local time lands
     * back in hour bucket 9.
     */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private final LocalDate today = LocalDate.now();
    private View root;

    private long at(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZONE).toInstant().toEpochMilli();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Minutes of u1's completed trains in the period (first day to last day) per bucket of field. */
    private float[] expected(LocalDate first, LocalDate last, ChronoField field, int buckets) {
        float[] values = new float[buckets];
        for (JsonElement element : trains) {
            JsonObject train = element.getAsJsonObject();
            LocalDateTime begin = LocalDateTime.ofInstant(Instant.ofEpochMilli(train.get("beginTime").getAsLong()), ZONE);
            // Counts only u1's trains with status 1 whose local begin date lies from first to
            // last, both ends included.
            if (train.get("userName").getAsString().equals("u1") && train.get("status").getAsInt() == 1
                    && !begin.toLocalDate().isBefore(first) && !begin.toLocalDate().isAfter(last)) {
                // HOUR_OF_DAY runs 0 to 23 and indexes as is; the other fields start at 1, so a
                // Sunday train (DAY_OF_WEEK 7) goes to index 6 and a December one to 11.
                values[begin.get(field) - (field == ChronoField.HOUR_OF_DAY ? 0 : 1)] += train.get("duration").getAsInt();
            }
        }
        return values;
    }

    private float[] line(int buckets) {
        IDataSet set = ((LineChart) root.findViewById(R.id.line_chart)).getData().getDataSets().get(0);
        float[] values = new float[buckets];
        // Values are copied only when the set has exactly buckets entries; any other count leaves
        // all of them 0, so a chart still showing another period does not match.
        for (int i = 0; i < buckets && set.getEntryCount() == buckets; i++) {
            values[i] = set.getEntryForIndex(i).getY();
        }
        return values;
    }

    /**
     * tabView's child 1 is the row of tabs and child 0 the indicator; after the click the chart
     * must reach the given buckets, then the indicator must have the selected tab's width and
     * height and be translated to its x.
     */
    private void tab(int index, float[] buckets) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.tabView)).getChildAt(1);
        tabs.getChildAt(index).performClick();
        await(() -> java.util.Arrays.equals(line(buckets.length), buckets));
        // the indicator lies under the selected tab, at its size
        View indicator = ((ViewGroup) root.findViewById(R.id.tabView)).getChildAt(0);
        View selected = tabs.getChildAt(index);
        assertEquals(selected.getWidth() + "x" + selected.getHeight() + "@" + selected.getX(),
                indicator.getWidth() + "x" + indicator.getHeight() + "@" + indicator.getTranslationX());
    }

    @Test
    public void statisticsPerPeriodAndTag() throws Exception {
        // Each train tests one rule: c has status 0, d belongs to u2, e is yesterday, and f to i
        // sit at hours 6 to 8 on this week's Monday and Sunday and on the first days of the month
        // and year, for the week, month and year tabs.
        addTrain("a", "u1", 1, 25, "#3461C3|学习", at(today, 9));
        addTrain("b", "u1", 1, 50, "#04DB62|工作", at(today, 10));
        addTrain("c", "u1", 0, 30, "#3461C3|学习", at(today, 11));
        addTrain("d", "u2", 1, 99, "#3461C3|学习", at(today, 9));
        addTrain("e", "u1", 1, 20, "#3461C3|学习", at(today.minusDays(1), 8));
        addTrain("f", "u1", 1, 7, "#3461C3|学习", at(today.with(java.time.DayOfWeek.MONDAY), 7));
        addTrain("g", "u1", 1, 11, "#3461C3|学习", at(today.with(java.time.DayOfWeek.SUNDAY), 7));
        addTrain("h", "u1", 1, 13, "#3461C3|学习", at(today.withDayOfMonth(1), 6));
        addTrain("i", "u1", 1, 17, "#3461C3|学习", at(today.withDayOfYear(1), 6));
        start();
        PrefsHelper.getInstance().putString("token", "t1").commit();
        root = Robolectric.buildActivity(RecordActivity.class).setup().get().getWindow().getDecorView();

        float[] day = expected(today, today, ChronoField.HOUR_OF_DAY, 24);
        await(() -> java.util.Arrays.equals(line(24), day));
        // The second data set holds train c, the 30-minute status-0 session at 11:00, which the
        // first set leaves out.
        assertEquals(30, ((LineChart) root.findViewById(R.id.line_chart)).getData().getDataSets().get(1)
                .getEntryForIndex(11).getY(), 0);
        assertEquals(today.toString(), text(R.id.time));
        // a at 9, b at 10 and nothing completed at 11 give 25 + 50 + 0, shown as 75分钟.
        String total = (int) (day[9] + day[10] + day[11]) + "分钟";
        await(() -> text(R.id.total_duration).equals(total));
        ViewGroup legend = root.findViewById(R.id.legend);
        int rows = legend.getChildCount();
        assertEquals(2, rows);
        for (int i = 0; i < rows; i++) {
            TextView tag = legend.getChildAt(i).findViewById(R.id.tag);
            boolean study = tag.getText().toString().equals("学习");
            // The study row sums the status-1 trains at 9 and 11 (25 minutes), the work row b's
            // 50; each row's dot takes the color before | in the tag.
            int minutes = (int) (study ? day[9] + day[11] : day[10]);
            assertEquals(minutes + "分钟", ((TextView) legend.getChildAt(i).findViewById(R.id.duration)).getText().toString());
            assertEquals(Color.parseColor(study ? "#3461C3" : "#04DB62"),
                    ((GradientDrawable) tag.getCompoundDrawables()[0]).getColor().getDefaultColor());
        }
        assertEquals(2, ((PieChart) root.findViewById(R.id.pie_chart)).getData().getEntryCount());

        // Prev and next move the day tab by one day, and the line must follow each step.
        root.findViewById(R.id.btn_prev).performClick();
        float[] yesterday = expected(today.minusDays(1), today.minusDays(1), ChronoField.HOUR_OF_DAY, 24);
        await(() -> java.util.Arrays.equals(line(24), yesterday));
        assertEquals(today.minusDays(1).toString(), text(R.id.time));
        root.findViewById(R.id.btn_next).performClick();
        await(() -> text(R.id.time).equals(today.toString()) && java.util.Arrays.equals(line(24), day));

        LocalDate monday = today.with(java.time.DayOfWeek.MONDAY);
        tab(1, expected(monday, monday.plusDays(6), ChronoField.DAY_OF_WEEK, 7));
        // The week label joins Monday's ISO date and Sunday's MM-dd with a tilde.
        assertEquals(monday + " ~ " + monday.plusDays(6).format(DateTimeFormatter.ofPattern("MM-dd")), text(R.id.time));
        LocalDate first = today.withDayOfMonth(1);
        // The month tab has one bucket per day of the current month, 28 to 31, and the year tab
        // one per month.
        tab(2, expected(first, first.with(TemporalAdjusters.lastDayOfMonth()), ChronoField.DAY_OF_MONTH,
                today.lengthOfMonth()));
        tab(3, expected(today.withDayOfYear(1), today.with(TemporalAdjusters.lastDayOfYear()), ChronoField.MONTH_OF_YEAR, 12));

        // On the year tab next moves to the following year, which has no trains: total and count
        // read zero, the pie shows its no-data text and the legend is empty.
        root.findViewById(R.id.btn_next).performClick();
        await(() -> text(R.id.time).equals((today.getYear() + 1) + "年"));
        await(() -> text(R.id.total_duration).equals("0分钟"));
        assertEquals("共0次", text(R.id.session_count));
        assertEquals("暂无数据", ((PieChart) root.findViewById(R.id.pie_chart)).getNoDataText());
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.legend)).getChildCount());
    }

    /**
     * The activity is only created and started, then stopped and destroyed before the answer comes
     * back; after settle the chart must still have no data, so a late answer is not applied.
     */
    @Test
    public void leavingStatisticsWhileLoadingDropsTheAnswer() throws Exception {
        addTrain("a", "u1", 1, 25, "#3461C3|学习", at(today, 9));
        start();
        PrefsHelper.getInstance().putString("token", "t1").commit();
        ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class).create().start();
        LineChart chart = record.get().findViewById(R.id.line_chart);
        record.stop().destroy();
        settle();
        assertNull(chart.getData());
    }

    @Test
    public void rankingShowsOneCardPerDateWithPlayersInOrder() throws Exception {
        // Train d, forty days back, gets no card, since only two cards appear.
        addTrain("a", "u1", 1, 30, "#3461C3|学习", at(today, 9));
        addTrain("b", "u2", 1, 50, "#3461C3|学习", at(today, 10));
        addTrain("c", "u1", 1, 20, "#3461C3|学习", at(today.minusDays(1), 9));
        addTrain("d", "u2", 1, 99, "#3461C3|学习", at(today.minusDays(40), 9));
        start();
        // An empty nickName must show as -- with the motto view hidden.
        user("u2").addProperty("nickName", "");
        PrefsHelper.getInstance().putString("token", "t1").commit();
        root = Robolectric.buildActivity(RankActivity.class).setup().get().getWindow().getDecorView();
        RecyclerView cards = root.findViewById(R.id.recyclerView);
        await(() -> cards.getChildCount() == 2);

        // Cards run from yesterday to today; in today's card u2's 50 outranks u1's 30, first place
        // shows a drawable at its start, and second place shows the number 2 without one, with
        // u1's nickname and motto.
        assertEquals(today.minusDays(1).toString(), ((TextView) cards.getChildAt(0).findViewById(R.id.titleTextView)).getText());
        assertEquals(1, ((ViewGroup) cards.getChildAt(0).findViewById(R.id.ranks)).getChildCount());
        assertEquals(today.toString(), ((TextView) cards.getChildAt(1).findViewById(R.id.titleTextView)).getText());
        ViewGroup ranks = cards.getChildAt(1).findViewById(R.id.ranks);
        View first = ranks.getChildAt(0), second = ranks.getChildAt(1);
        assertNotNull(((TextView) first.findViewById(R.id.order)).getCompoundDrawables()[0]);
        assertEquals("--", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.motto).getVisibility());
        assertEquals("50", ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertEquals("2", ((TextView) second.findViewById(R.id.order)).getText().toString());
        assertNull(((TextView) second.findViewById(R.id.order)).getCompoundDrawables()[0]);
        assertEquals("甲", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("m1", ((TextView) second.findViewById(R.id.motto)).getText().toString());
    }

    /**
     * With no trains the list stays empty after settle.
     */
    @Test
    public void rankingWithoutSessionsShowsNoCard() throws Exception {
        start();
        PrefsHelper.getInstance().putString("token", "t1").commit();
        root = Robolectric.buildActivity(RankActivity.class).setup().get().getWindow().getDecorView();
        settle();
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getChildCount());
    }
}
