/*
 * Lets the user mark installed non-system apps as a whitelist, which the focus service reads from
 * the "app_list" preference to decide where no overlay is shown. doLoadApps collects the apps on
 * an io thread, and updateData then sets each app's whitelisted flag and sorts those apps first on
 * the main thread. A search box filters the list by label. Each switch toggle writes the whole
 * whitelist straight back to the preference through WhitelistStore.
 */
package focus.lianpeng.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import focus.lianpeng.R;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 白名单
 */
public class AppListActivity extends BaseActivity {
    RecyclerView recyclerView;

    EditText searchEdit;

    AppListAdapter adapter;

    /**
     * Kept so onDestroy can stop delivery of a load still in progress.
     */
    Disposable disposable;
    ImmersiveDialog loadingDialog;

    List<AppInfo> appList;

    private void loadData() {
        Log.d("AppListActivity", "loadData: " + PrefsHelper.getInstance().getString("app_list"));

        // The list is built on an io thread and delivered on the main thread. onSubscribe runs on
        // the calling main thread, so the loading dialog is shown there.
        Observable.create(this::doLoadApps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        loadingDialog.show();
                    }

                    @Override
                    public void onNext(List<AppInfo> appInfos) {
                        adapter.updateData(appInfos);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });
    }

    private void doLoadApps(ObservableEmitter<List<AppInfo>> emitter) throws Exception {
        PackageManager packageManager = getPackageManager();
        // With flags 0, the package list carries application info but no extra details.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        appList = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            String name = p.applicationInfo.loadLabel(getPackageManager()).toString();
            String pkgName = p.packageName;
            Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
            //该应用为系统应用
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // Apps with FLAG_SYSTEM are skipped, and so is this app, so the list holds only
                // user-installed apps.
                continue;
            }

            // 去除自己
            if (pkgName.equals(getPackageName())) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.label = name;
            appInfo.icon = icon;
            appInfo.packageName = pkgName;

            appList.add(appInfo);
        }

        // The whole list goes out as one item, then the stream completes, which closes the dialog.
        emitter.onNext(appList);
        emitter.onComplete();
    }

    private void onBackClicked(View v) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        setupStatusBar();

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // The dialog must exist before loadData, whose onSubscribe shows it.
        loadingDialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("加载中").build();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the RecyclerView so toggle events can check whether a layout pass is
        // running. Its constructor loads the saved whitelist.
        adapter = new AppListAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        searchEdit = findViewById(R.id.search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters from the full list again, so deleting characters widens the
                // result.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops the result from reaching the views of a destroyed activity, so the
        // loading dialog that onComplete would close is closed here.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * whitelisted mirrors the stored set. It is set in updateData and changed by the switch.
     */
    static class AppInfo {
        String label;
        Drawable icon;
        String packageName;
        boolean whitelisted;
    }

    /**
     * allApps holds the full sorted list and visibleApps what is shown. Both are the same list
     * after updateData, until a non-empty filter replaces visibleApps.
     */
    static class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {
        private List<AppInfo> allApps = new ArrayList<>();
        private List<AppInfo> visibleApps = new ArrayList<>();
        WhitelistStore whitelist;
        private RecyclerView recyclerView;

        public AppListAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;

            whitelist = new WhitelistStore();
            whitelist.loadPackages();
        }

        /**
         * Binding calls setChecked while a recycled holder still has the listener of its previous
         * item. That fires inside layout, so the isComputingLayout check drops it rather than
         * flipping the previous app's whitelist entry.
         */
        private void onWhitelistChanged(AppInfo appInfo, CompoundButton buttonView, boolean isChecked) {
            // 计算过程中
            if (recyclerView.isComputingLayout()) {
                Log.d("AppListActivity", "onBindViewHolder: ");
                return;
            }
            if (isChecked) { // 写入文件中
                appInfo.whitelisted = true;
                whitelist.addPackage(appInfo.packageName);
                Log.d("AppListActivity", "添加白名单:" + appInfo.label + "==" + appInfo.packageName);
            } else {
                appInfo.whitelisted = false;
                whitelist.removePackage(appInfo.packageName);
                Log.d("AppListActivity", "删除白名单:" + appInfo.label + "==" + appInfo.packageName);
            }
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {

            AppInfo item = visibleApps.get(position);
            holder.icon.setImageDrawable(item.icon);
            holder.label.setText(item.label);
            // The state is set before the new listener is attached, so it cannot fire this item's
            // listener.
            holder.toggle.setChecked(item.whitelisted);
            holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // 判断当前呢状态
                onWhitelistChanged(item, buttonView, isChecked);
            });
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_list, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // This is a case-sensitive substring match on the label. An empty keyword
                    // shares allApps itself instead of copying it. This runs on a worker thread,
                    // so only publishResults hands the result to visibleApps.
                    String keyword = constraint.toString();
                    List<AppInfo> filtered;
                    if (keyword.isEmpty()) {
                        filtered = allApps;
                    } else {
                        List<AppInfo> list = new ArrayList<>();
                        for (int i = 0; i < allApps.size(); i++) {
                            // 过滤应用名
                            if (allApps.get(i).label.contains(keyword)) {
                                list.add(allApps.get(i));
                            }
                        }
                        filtered = list;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filtered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps in the filtered list and redraws every row. The full list in allApps
                    // is left unchanged.
                    visibleApps = (List<AppInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return visibleApps.size();
        }

        public void updateData(List<AppInfo> appList) {
            // The flags are set before sorting, since a single app is never handed to the
            // comparator, which then only reads them.
            for (AppInfo info : appList) {
                info.whitelisted = whitelist.containsPackage(info.packageName);
            }
            // 根据已保存的包排序
            Collections.sort(appList, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    // Whitelisted apps go first, and Collections.sort is stable, so each group
                    // keeps the order the package manager gave. Example: [A no, B yes, C no]
                    // becomes [B, A, C].
                    boolean o1Exist = o1.whitelisted;
                    boolean o2Exist = o2.whitelisted;
                    // o1存在白名单里,返回-1让o1前移
                    // o1不在白名单里，返回1让o1后置
                    if (o1Exist ^ o2Exist) {
                        return o1Exist ? -1 : 1;
                    }
                    return 0;
                }
            });
            allApps = appList;
            visibleApps = appList;
            notifyDataSetChanged();
        }

        /**
         * Keeps an in-memory set that mirrors the "app_list" preference. loadPackages must run
         * before any other call, since packages is null until then. Each add or remove rewrites
         * the whole preference.
         */
        static class WhitelistStore {
            Set<String> packages;

            public void addPackage(String packageName) {
                packages.add(packageName);
                savePackages();
            }

            public boolean containsPackage(String packageName) {
                return packages.contains(packageName);
            }

            public Set<String> loadPackages() {
                String saved = PrefsHelper.getInstance().getString("app_list");
                // An empty saved string splits to a single "", which is skipped and leaves an
                // empty set. Duplicate names collapse in the HashSet.
                String[] parts = saved.split(",");
                packages = new HashSet<>();
                for (int i = 0; i < parts.length; i++) {
                    if (TextUtils.isEmpty(parts[i])) {
                        continue;
                    }
                    packages.add(parts[i]);
                }
                return packages;
            }

            public void removePackage(String packageName) {
                packages.remove(packageName);
                savePackages();
            }


            /**
             * Joins the set with commas and trims the trailing one, so {"a.b","c.d"} is saved as
             * "a.b,c.d" in HashSet order. An empty set is saved as "".
             */
            public void savePackages() {
                String saved = "";
                if (packages.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (String p : packages) {
                        buffer.append(p);
                        buffer.append(",");
                    }
                    saved = buffer.substring(0, buffer.length() - 1);
                }
                PrefsHelper.getInstance().putString("app_list", saved)
                        .commit();
            }
        }

        static class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            SwitchCompat toggle;

            public AppViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                label = itemView.findViewById(R.id.label);
                toggle = itemView.findViewById(R.id.toggle);
            }
        }
    }
}
