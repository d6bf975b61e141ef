/*
 * Shows a ranking history list. When the view is created, it builds a window from midnight 30 days
 * ago to the end of today and requests ranked players for it off the main thread. It splits the
 * returned rows into runs that share an updateDate and hands those runs to a RecyclerView adapter.
 * Each run becomes one card titled with its date, holding one inflated row per player in list
 * order. rangeStart and rangeEnd are the shared state, and loadRecentRange must set them before
 * loadRankHistory reads them.
 */
package focus.lianpeng.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import focus.lianpeng.R;
import focus.lianpeng.adapter.SimpleRecyclerAdapter;
import focus.lianpeng.data.Player;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.ResponseList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RankFragment extends Fragment {

    /**
     * Epoch milliseconds bounding the requested window; loadRecentRange writes both and
     * loadRankHistory reads them.
     */
    long rangeStart, rangeEnd;
    RecyclerView recyclerView = null;
    /**
     * Raw-typed adapter whose items are player groups; it is created in onViewCreated, so the load
     * callback depends on the view already existing.
     */
    SimpleRecyclerAdapter adapter;

    private String mParam1;

    /**
     * The attached bundle is empty, so onCreate finds arguments but no value under its key and
     * mParam1 stays null.
     */
    public static RankFragment newInstance() {
        RankFragment fragment = new RankFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void loadRankHistory() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("RankFragment", "历史: " + sdf.format(new Date(rangeEnd))+"====="+ sdf.format(new Date(rangeStart)));
        // rangeEnd is passed first and rangeStart second, matching the order in the log line
        // above. The request runs on the io scheduler and results are delivered on the main
        // thread, where the adapter may be touched.
        Api.getInstance().rankHistory(rangeEnd, rangeStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseList<Player>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseList<Player> data) {
                        // errCode 0 means success; any other code is only logged and the adapter
                        // keeps its current groups.
                        if (data.errCode == 0) {
                            Log.d("RankFragment", "onNext: " + data.list.size());
                            // Grouping is by adjacency, not across the whole list: a player joins
                            // the last group when its updateDate matches that group's first
                            // player, otherwise it starts a new group. For dates A, A, B, A the
                            // result is [A, A], [B], [A], so the server's row order decides how
                            // the cards split.
                            List<List<Player>> groups = new ArrayList<>();
                            // Seeds one group so the loop always has a last group to read; the
                            // first player fills it through the size-zero branch.
                            groups.add(new ArrayList<>());
                            for (int i = 0; i < data.list.size(); i++) {
                                Player player = data.list.get(i);
                                List<Player> list = groups.get(groups.size() - 1);
                                if (list.size() == 0) {
                                    list.add(player);
                                } else {
                                    if (player.updateDate != list.get(0).updateDate) {
                                        list = new ArrayList<>();
                                        groups.add(list);
                                    }
                                    list.add(player);
                                }
                            }
                            // No rows leave no group at all, rather than one empty card.
                            adapter.setData(data.list.isEmpty() ? new ArrayList<>() : groups);
                        } else {
                            Log.d("RankFragment", "errCode: " + data.errCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the list keeps whatever it showed before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Example: called at 14:05 on day D, it sets rangeEnd to D 23:59:59 and rangeStart to D-30
     * 00:00:00. The window therefore covers 31 calendar days including today, and the method
     * finishes by starting the load.
     */
    public void loadRecentRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);

        this.rangeEnd = calendar.getTimeInMillis();
        // Steps back from the end-of-day instant first and only then resets the time fields, so
        // the start lands on midnight of that earlier day.
        calendar.add(Calendar.DATE, -30);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);

        this.rangeStart = calendar.getTimeInMillis();

        loadRankHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each item is one group, and bind reads data.get(0). It relies on the grouping never
        // producing an empty group, which the empty-list check in the load callback guarantees.
        adapter = new SimpleRecyclerAdapter<List<Player>>(R.layout.item_rank_history) {
            @Override
            public void bind(SimpleRecyclerAdapter.ViewHolder viewHolder, List<Player> data, int position) {
                Player player = data.get(0);
                // The card title is the first player's date, which the grouping makes common to
                // every player in the group.
                String title = new SimpleDateFormat("yyyy-MM-dd").format(player.updateDate);
                TextView titleView = viewHolder.itemView.findViewById(R.id.titleTextView);
                titleView.setText(title);

                ViewGroup parentLayout = viewHolder.itemView.findViewById(R.id.ranks);
                // The ViewHolder is reused across groups, so rows added for an earlier group must
                // be removed before this group's rows are appended.
                parentLayout.removeAllViews();

                for (int i = 0; i < data.size(); i++) {
                    // Each row is inflated anew on every bind, so no row state carries over; only
                    // the container is reused.
                    View item = LayoutInflater.from(view.getContext()).inflate(R.layout.rank_item,null,false);

                    Player oneModel = data.get(i);
                    String oneTitle = oneModel.nickname;
                    // Training time is shown as its plain string form, with no unit added.
                    String oneContent = oneModel.trainTime + "";
                    String oneAvatar = oneModel.avatar;

                    TextView rankText = item.findViewById(R.id.order);
                    // Index 0 shows the rank icon with empty text. Later rows show their 1-based
                    // rank; for example, i = 2 displays "3".
                    if (i == 0) {
                        Drawable drawable = RankFragment.this.getResources().getDrawable(R.drawable.rank_first);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        rankText.setCompoundDrawables(drawable, null, null, null); //设置左图标
                        rankText.setText("");
                    } else {
                        rankText.setCompoundDrawables(null, null, null, null); //清除左图标
                        rankText.setText((i + 1) + "");
                    }

                    TextView nameView = item.findViewById(R.id.title);

                    // A missing or empty nickname is shown as a double dash.
                    if (!TextUtils.isEmpty(oneTitle)) {
                        nameView.setText(oneTitle);
                    } else {
                        nameView.setText("--");
                    }

                    TextView motto = item.findViewById(R.id.motto);
                    // An empty motto sets the view to GONE so it takes no space in the row.
                    if (!TextUtils.isEmpty(oneModel.motto)) {
                        motto.setText(oneModel.motto);
                        motto.setVisibility(View.VISIBLE);
                    } else {
                        motto.setText("");
                        motto.setVisibility(View.GONE);
                    }

                    TextView contentView = item.findViewById(R.id.time);
                    contentView.setText(oneContent);

                    // With no avatar URL no image load starts, and the row keeps whatever the
                    // rank_item layout shows.
                    if (!TextUtils.isEmpty(oneAvatar)) {
                        ImageView imageView = item.findViewById(R.id.avatar);
                        Glide.with(RankFragment.this.getContext())
                                .load(oneAvatar)
                                .into(imageView);
                    }

                    parentLayout.addView(item);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        rangeEnd = System.currentTimeMillis();
        loadRecentRange();
    }

}
