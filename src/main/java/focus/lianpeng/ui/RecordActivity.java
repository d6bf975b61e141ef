/*
 * onCreate adds the fragment returned by createFragment. Subclasses such as RankActivity override
 * that method to show other content in the same layout.
 */
package focus.lianpeng.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import focus.lianpeng.R;

/**
 * 统计: hosts TimeDataFragment under a back button.
 */
public class RecordActivity extends BaseActivity {

    protected Fragment createFragment() {
        return TimeDataFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupStatusBar();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // After recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragment()).commit();
        }
    }
}
