/*
 * Only the fragment differs: RecordActivity's onCreate adds whatever createFragment returns, which
 * here is RankFragment.
 */
package focus.lianpeng.ui;

import androidx.fragment.app.Fragment;

/**
 * 排行榜: hosts RankFragment the way RecordActivity hosts its fragment.
 */
public class RankActivity extends RecordActivity {

    @Override
    protected Fragment createFragment() {
        return RankFragment.newInstance();
    }
}
