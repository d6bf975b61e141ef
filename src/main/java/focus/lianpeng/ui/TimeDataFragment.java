/*
 * Shows focus-session statistics for a day, week, month or year selected by tabs, with previous
 * and next buttons to step between periods. shiftRange derives rangeStart and rangeEnd for the
 * current periodType, updates the labels and calls loadTrains. When loadTrains gets a list,
 * updateTrainStats fills a line chart of minutes per bucket for completed versus other sessions,
 * plus a pie chart and hand-built legend of completed minutes per tag. onCreateView must bind the
 * views and set up both charts before the first shiftRange, because that call and the load
 * callbacks write to them. Pending loads are cancelled when the view is destroyed.
 */
package focus.lianpeng.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import focus.lianpeng.R;
import focus.lianpeng.data.Train;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.ResponseList;
import focus.lianpeng.ui.view.TabView;
import focus.lianpeng.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeDataFragment extends Fragment {

    View rootView;
    /**
     * Tab position doubles as periodType: 0 day, 1 week, 2 month, 3 year.
     */
    private String[] tabTitles = new String[]{"日", "周", "月", "年"};
    TextView rangeText, focusTimeLabel, totalDurationText, sessionCountText;
    LineChart lineChart;
    PieChart pieChart;
    ViewGroup legendContainer;
    View placeholderView;
    /**
     * Selects the period unit in shiftRange and the bucket layout in updateTrainStats; only the
     * values 0 to 3 are handled.
     */
    private int periodType = 0;

    /**
     * Epoch-millisecond bounds of the shown period. rangeStart is also the anchor the next shift
     * moves from.
     */
    private long rangeStart = 0, rangeEnd = 0;

    private String mParam1;
    private String mParam2;

    /** The loads in flight, stopped with the view so that none reaches a detached fragment. */
    private final CompositeDisposable loads = new CompositeDisposable();

    /**
     * Moves one period back, keeping the current period type.
     */
    private void onPrevClick(View v) {
        Log.d("TimeDataFragment", "上一个");
        shiftRange(-1);
    }

    private void onNextClick(View v) {
        Log.d("TimeDataFragment", "下一个");
        shiftRange(1);
    }

    public static TimeDataFragment newInstance() {
        TimeDataFragment fragment = new TimeDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Touch, drag and zoom are all off, so the chart is display-only.
     */
    public void initLineChart() {
        lineChart = rootView.findViewById(R.id.line_chart);
        lineChart.getDescription().setEnabled(false);

        lineChart.setHighlightPerTapEnabled(false);  // 关闭高亮的覆盖显示

        lineChart.setScaleEnabled(false);  // 缩放
        lineChart.setTouchEnabled(false);  // 关闭触摸事件
        lineChart.setDragEnabled(false);
        lineChart.setPinchZoom(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  // 设置X轴位置，底部显示
        xAxis.setTextSize(10f);  // 设置X轴字体大小
        xAxis.setGridColor(Color.parseColor("#F0F0F0"));



        // The 0 to 60 range only applies until the first fillLineChart, which resets both y axes
        // from the data.
        YAxis axisRight = lineChart.getAxisRight();
        // 需要计算最大值
        axisRight.setAxisMaximum(60f);
        axisRight.setAxisMinimum(0f);

        axisRight.setTextSize(10f);  // 设置Y轴字体大小
        axisRight.setGridColor(Color.parseColor("#F0F0F0"));



        Legend legend = lineChart.getLegend();  // 获取图例
        legend.setEnabled(false);  // 关闭图例
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);  // 设置图例水平排列
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);  // 设置图例水平居中
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);  // 设置图例垂直在顶部显示
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setYOffset(16f);
        legend.setXEntrySpace(20f);
    }

    /**
     * Tapping highlights a slice and the chart can be rotated. The built-in legend is turned off
     * because updateTrainStats builds its own rows in legendContainer.
     */
    public void initPieChart() {
        pieChart = rootView.findViewById(R.id.pie_chart);
        // 不显示百分比
        pieChart.setUsePercentValues(false);
        // 设置描述
        pieChart.getDescription().setEnabled(false);
        // 是否支持旋转
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setDrawCenterText(true);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setDragDecelerationFrictionCoef(0.35f);
        pieChart.setRotationAngle(120f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setEntryLabelColor(Color.parseColor("#3461C3"));

        pieChart.setExtraOffsets(10, 10, 10, 10);

        Legend mLegend = pieChart.getLegend();  // 设置比例图标示
        mLegend.setEnabled(false);  // 关闭比例图标示
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        mLegend.setDrawInside(false);
    }

    /**
     * Fetches sessions between rangeStart and rangeEnd on the io scheduler and handles the result
     * on the main thread. The status strings set here appear only where a chart has nothing to
     * draw.
     */
    public void loadTrains() {
        Api.getInstance().getTrainList(rangeStart, rangeEnd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseList<Train>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d("TimeDataFragment", "onSubscribe: ");
                        // Registers the subscription as soon as it starts, so tearing down the
                        // view mid-request disposes it before the callbacks below can run.
                        loads.add(d);
                        lineChart.setNoDataText("数据加载中...");
                        pieChart.setNoDataText("数据加载中...");
                    }

                    @Override
                    public void onNext(ResponseList<Train> data) {
                        // errCode 0 means success. On any other code only the status text changes,
                        // and the charts keep their previous data.
                        if (data.errCode == 0) {
                            Log.d("TimeDataFragment", "onNext: " + data.list.size());
                            if (data.list.size() == 0) {
                                lineChart.setNoDataText("暂无数据");
                                pieChart.setNoDataText("暂无数据");
                            } else {
                                lineChart.setNoDataText("加载完成");
                                pieChart.setNoDataText("加载完成");
                            }
                            // Runs for an empty list too, so the charts and totals are reset
                            // instead of keeping the previous period's figures.
                            updateTrainStats(data.list);
                        } else {
                            Log.d("TimeDataFragment", "errCode: " + data.errCode);
                            lineChart.setNoDataText("加载失败");
                            pieChart.setNoDataText("加载失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("TimeDataFragment", "onError: " );
                        e.printStackTrace();
                        lineChart.setNoDataText("加载失败");
                        pieChart.setNoDataText("加载失败");
                    }

                    @Override
                    public void onComplete() {
                        Log.d("TimeDataFragment", "onComplete: ");
                    }
                });
    }

    /**
     * Builds the line chart for the current periodType, then aggregates only sessions with status
     * 1 into the totals, the pie slices and the legend rows. Sessions with any other status appear
     * only in the line chart's second series.
     */
    public void updateTrainStats(List<Train> trains) {
        // lineChart
        switch (periodType) {
            // 日视图
            case 0:
                // Hour labels are zero-padded; for example, k = 5 gives "05:00" and k = 14 gives
                // "14:00".
                String[] labels = new String[24];
                for (int k = 0; k < 24; k++) {
                    labels[k] = (k < 10 ? "0" : "") + k + ":00";
                }
                fillLineChart(trains, labels, Calendar.HOUR_OF_DAY);
                break;
            // 周视图
            case 1:
                // Labels run Monday first; fillLineChart shifts Calendar's Sunday-first numbering
                // to match.
                fillLineChart(trains, new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}, Calendar.DAY_OF_WEEK);
                break;
            // 月视图
            case 2:
                // Label count follows the month containing rangeStart; for example, February in a
                // non-leap year gives 28 labels.
                Calendar tmpCalendar = new GregorianCalendar();
                tmpCalendar.setTime(new Date(rangeStart));
                int daysInMonth = tmpCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                String[] dayLabels = new String[daysInMonth];
                for (int i = 0; i < daysInMonth; i++) {
                    dayLabels[i] = (i+1) + "日";
                }
                fillLineChart(trains, dayLabels, Calendar.DAY_OF_MONTH);
                break;
            case 3:
                // 年视图
                String[] monthLabels = new String[12];
                for (int j = 0; j < 12; j++) {
                    monthLabels[j] = (j+1) + "月";
                }
                // Calendar.MONTH counts from 0, so bucket 0 is labelled "1月".
                fillLineChart(trains, monthLabels, Calendar.MONTH);
                break;
        }

        // pieChart
        List<PieEntry> values = new ArrayList<>();
        PieEntry oneData;
        PieDataSet dataSet;
        int allDuration = 0, allCount = 0;

        int[] colors;

        // 根据Tag进行统计
        Map<String, TagStat> pieStats = new HashMap<>();
        for (int i = 0; i < trains.size(); i++) {
            Train train = trains.get(i);
            if (train.status == 1) {
                allDuration += train.duration;
                allCount += 1;
                // Tag must hold a colour and a name separated by '|'. For example, "#3461C3|Read"
                // gives colour "#3461C3" and name "Read"; parts after a second '|' are ignored.
                String[] tagValues = train.tag.split("\\|");
                String tagColor = tagValues[0];
                String tag = tagValues[1];
                // Stats are keyed by name alone, so a later session with the same name but a
                // different colour keeps the colour from the first one seen.
                if (pieStats.containsKey(tag)) {
                    TagStat oneStat = pieStats.get(tag);
                    oneStat.count += 1;
                    oneStat.totalDuration += train.duration;
                } else {
                    TagStat oneStat = new TagStat();
                    oneStat.color = tagColor;
                    oneStat.count = 1;
                    oneStat.tag = tag;
                    oneStat.totalDuration = train.duration;
                    pieStats.put(tag, oneStat);
                }
            }
        }

        totalDurationText.setText(allDuration + "分钟");
        sessionCountText.setText( "共" + allCount + "次");
        // Colours are filled in the same loop and order as the pie entries, so slice i gets
        // colors[i]. HashMap iteration order is unspecified, yet pie and legend share it within
        // one call.
        colors = new int[pieStats.size()];
        int j = 0;
        // Clears the previous period's legend rows so reloads don't stack them.
        legendContainer.removeAllViews();
        for (String oneTag : pieStats.keySet()) {
            TagStat oneStat = pieStats.get(oneTag);
            // The colour text must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
            // throws IllegalArgumentException.
            int oneColor = Color.parseColor(oneStat.color);
            oneData = new PieEntry(oneStat.totalDuration, oneTag);
            values.add(oneData);
            colors[j] = oneColor;
            j++;

            // 填充图标示
            View statsItem = View.inflate(getContext(), R.layout.item_pie_stats, null);
            TextView tagText = statsItem.findViewById(R.id.tag);
            TextView textTimes = statsItem.findViewById(R.id.times);
            TextView textTime = statsItem.findViewById(R.id.duration);

            // 修改tagText颜色
            Drawable[] colorDrawables = tagText.getCompoundDrawables();
            for (int k = 0; k < colorDrawables.length; k++) {
                if (colorDrawables[k] != null) {
                    GradientDrawable gDrawable = (GradientDrawable) colorDrawables[k].mutate();
                    gDrawable.setColor(Color.parseColor(oneStat.color));
                }
            }

            tagText.setText(oneStat.tag);
            textTime.setText(oneStat.totalDuration + "分钟");
            textTimes.setText("共" + oneStat.count + "次");

            legendContainer.addView(statsItem);
        }

        dataSet = new PieDataSet(values, "");

        dataSet.setSliceSpace(3.0f);
        dataSet.setSelectionShift(6.0f);

        dataSet.setColors(colors);
        dataSet.setValueTextSize(5f);
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.3f);
        dataSet.setValueLinePart2Length(0.6f);
        dataSet.setValueLineColor(Color.BLACK);
        // Both the value and the tag name are drawn outside each slice, joined by value lines
        // using the part offsets and lengths set above.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        ChartData<IPieDataSet> data = new PieData(dataSet);
        // Slice values are whole minutes; for example, 25.0 is shown as "25分钟".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (int)value + "分钟";
            }
        });
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        pieChart.invalidate();
        // The setData and invalidate calls above switch the chart to the new data; the Y animation
        // then grows it in over 500 ms.
        pieChart.animateY(500, Easing.EaseInOutQuad);  // 设置动画

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_time_data, container, false);

        rangeText = rootView.findViewById(R.id.time);
        legendContainer = rootView.findViewById(R.id.legend);


        focusTimeLabel = rootView.findViewById(R.id.focus_label_time);
        totalDurationText = rootView.findViewById(R.id.total_duration);
        sessionCountText = rootView.findViewById(R.id.session_count);

        placeholderView = rootView.findViewById(R.id.placeholder);

        // init chart
        initLineChart();
        initPieChart();

        // Tabs are added in the same order as tabTitles, so the position received below indexes
        // that array and becomes periodType directly.
        TabView tabView = rootView.findViewById(R.id.tabView);
        tabView.addTextTab(tabTitles[0]);
        tabView.addTextTab(tabTitles[1]);
        tabView.addTextTab(tabTitles[2]);
        tabView.addTextTab(tabTitles[3]);
        tabView.setOnTabSelected(new TabView.TabSelectedListener() {
            @Override
            public void onTabSelected(TabView.TabItem item, int position) {
                Log.d("TimeDataFragment", "onTabSelected: " + tabTitles[position]);
                periodType = position;
                // Switching tab goes back to the period containing today; shiftRange(0) snaps to
                // the bounds TimeUtil returns for the new type and reloads.
                rangeStart = TimeUtil.getDayStart(System.currentTimeMillis());
                shiftRange(0);
            }
        });

        View btnPrev = rootView.findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(v -> onPrevClick(v));
        View btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(v -> onNextClick(v));

        // Starts on today with the default periodType 0, the day view.
        rangeStart = TimeUtil.getDayStart(System.currentTimeMillis());
        shiftRange(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending loads but leaves the composite usable, so a recreated view in
        // this same fragment can add new loads.
        loads.clear();
        super.onDestroyView();
    }

    /**
     * Gives each label one bucket and sums session minutes into a completed series (status 1) and
     * a series for every other status. The largest bucket across both series sets the y-axis top.
     */
    public void fillLineChart(List<Train> trains, String[] labels, int field) {
        List<Integer> valuesSuccess = new ArrayList<>(labels.length);
        List<Integer> valuesFail = new ArrayList<>(labels.length);
        for (int i = 0; i < labels.length; i++) {
            valuesSuccess.add(0);
            valuesFail.add(0);
        }

        int maxValue = 0;
        Train oneTrain;
        Calendar tmpCalendar = Calendar.getInstance();
        for (int i = 0; i < trains.size(); i++) {
            oneTrain = trains.get(i);
            // Every field used by updateTrainStats has a case; a field without one would leave
            // every session in bucket 0.
            int bucket = 0;
            tmpCalendar.setTime(new Date(oneTrain.beginTime));
            switch (field) {
                case Calendar.DAY_OF_WEEK:
                    // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 2 maps
                    // Monday to 0 and Saturday to 5, and Sunday's -1 is moved to 6 to match the
                    // Monday-first labels.
                    int day = tmpCalendar.get(Calendar.DAY_OF_WEEK) - 2;
                    if (day < 0) {
                        day = 6;
                    }
                    bucket = day;
                    break;
                case Calendar.MONTH:
                    bucket = tmpCalendar.get(Calendar.MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    bucket = tmpCalendar.get(Calendar.HOUR_OF_DAY);
                    break;
                case Calendar.DAY_OF_MONTH:
                 // Day of month starts at 1, so the 1st goes to bucket 0.
                 bucket = tmpCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                 break;
            }

            if (oneTrain.status == 1) {
                // Relies on each beginTime falling inside the shown period. A bucket at or past
                // labels.length, such as day 31 in a 30-day month, would make List.get throw.
                int oldValue = valuesSuccess.get(bucket);
                oldValue += oneTrain.duration;
                valuesSuccess.set(bucket, oldValue);
                if (oldValue > maxValue) {
                    maxValue = oldValue;
                }
            } else {
                int oldValue = valuesFail.get(bucket);
                oldValue += oneTrain.duration;
                valuesFail.set(bucket, oldValue);
                if (oldValue > maxValue) {
                    maxValue = oldValue;
                }
            }
        }

        // 设置左侧y轴的值
        int remainder = maxValue % 10;
        if (remainder != 0) {
            int roundedUp = maxValue + 10 - remainder;
            roundedUp = roundedUp + 10;
            maxValue = roundedUp;
        } else {
            maxValue += 10;
        }
        lineChart.getAxisLeft().setAxisMaximum(maxValue);
        lineChart.getAxisRight().setAxisMaximum(maxValue);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMinimum(0f);
        lineChart.getXAxis().setAxisMinimum(0f);

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The modulo keeps the label index in range for axis positions at or past the
                // label count; with 24 labels, 24 maps back to "00:00".
                return labels[(int)value % labels.length];
            }
        };
        lineChart.getXAxis().setValueFormatter(formatter);



        ArrayList<Entry> valuesComingSuccess = new ArrayList<Entry>();
        ArrayList<Entry> valuesComingFail = new ArrayList<Entry>();
        // An entry's x is its bucket index, which the formatter above turns back into a label.
        for(int i = 0; i < valuesSuccess.size(); ++i) {
            valuesComingSuccess.add(new Entry(i, valuesSuccess.get(i)));
            valuesComingFail.add(new Entry(i, valuesFail.get(i)));
        }

        // 创建一个数据集,并给它一个类型
        LineDataSet setComingSuccess = new LineDataSet(valuesComingSuccess, "成功");
        // 设置折线的颜色
        setComingSuccess.setColor(Color.parseColor("#4382E2"));
        setComingSuccess.setLineWidth(3f);
        setComingSuccess.setDrawFilled(true);
        setComingSuccess.setDrawCircleHole(false);
        setComingSuccess.setDrawCircles(false);


        // 创建一个数据集,并给它一个类型
        LineDataSet setComingFail = new LineDataSet(valuesComingFail, "失败");
        // 设置折线的颜色
        setComingFail.setColor(Color.parseColor("#04DB62"));
        setComingFail.setLineWidth(3f);
        setComingFail.setDrawFilled(false);
        setComingFail.setDrawCircleHole(false);

        ChartData<ILineDataSet> data = new LineData(setComingSuccess, setComingFail);
        // Zero buckets get no value text, so empty hours or days stay unlabelled; for example,
        // 12.0 is shown as "12" and 0.0 as "".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int valueInt = (int)value;
                if (valueInt == 0) {
                    return "";
                } else {
                    return valueInt + "";
                }
            }
        });

        lineChart.setData(data);
        lineChart.invalidate();
        lineChart.animateX(500, Easing.EaseInOutQuad);
    }

    /**
     * Per-tag running totals for completed sessions; color keeps the raw colour text from the tag.
     */
    static class TagStat {
        public String tag;
        public String color;
        public int count;
        public int totalDuration;
    }

    /**
     * offset counts in whole periods: -1 previous, 0 current, 1 next. The result is snapped
     * to the period's start and end, so any instant inside the period works as rangeStart. Always
     * ends by reloading the data.
     */
    public void shiftRange(int offset) {
        // For each type, the matching TimeUtil add call moves the anchor, then the start and end
        // calls snap to that period's bounds and the label is set. An unknown type keeps the old
        // range but still updates the text and reloads.
        switch (periodType) {
            case 0:
                // 日
                long day = TimeUtil.addDays(rangeStart, offset);
                rangeStart = TimeUtil.getDayStart(day);
                rangeEnd = TimeUtil.getDayEnd(day);
                focusTimeLabel.setText("今日专注时长");
                break;
            case 1:
                // 周
                long week = TimeUtil.addWeeks(rangeStart, offset);
                rangeStart = TimeUtil.getWeekStart(week);
                rangeEnd = TimeUtil.getWeekEnd(week);
                focusTimeLabel.setText("本周专注时长");
                break;
            case 2:
                // 月
                long month = TimeUtil.addMonths(rangeStart, offset);
                rangeStart = TimeUtil.getMonthStart(month);
                rangeEnd = TimeUtil.getMonthEnd(month);
                focusTimeLabel.setText("本月专注时长");
                break;
            case 3:
                // 年
                long year = TimeUtil.addYears(rangeStart, offset);
                rangeStart = TimeUtil.getYearStart(year);
                rangeEnd = TimeUtil.getYearEnd(year);
                focusTimeLabel.setText("本年专注时长");
                break;
            default:
                break;
        }

        // The header text is formatted from rangeStart and the period type only.
        String dateStr = TimeUtil.formatRange(rangeStart, periodType);
        rangeText.setText(dateStr);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Log.d("TimeDataFragment", "updateTimeRange: " + sdf.format(new Date(rangeStart)) + "=====" + sdf.format(new Date(rangeEnd)));

        // 获取数据
        loadTrains();
    }
}
