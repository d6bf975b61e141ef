/*
 * Draws a row of equally wide tabs over a rounded indicator that marks the selected one. The view
 * holds two children: an indicator image added first, so it is drawn beneath, and a horizontal
 * container of TabItems on top. A tap goes from the tab's click listener to setPosition, which
 * slides the indicator with one shared animator, stores selectedIndex and recolours the tabs; the
 * listener is called after that. Each layout pass calls moveIndicatorTo for selectedIndex, which
 * sizes the indicator to that tab and places it there, because tab sizes and positions exist only
 * after layout.
 */
package focus.lianpeng.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.animation.AnimationUtils;

import focus.lianpeng.R;

public class TabView extends FrameLayout {

    private LinearLayout tabContainer;
    private ImageView indicatorView;

    private ShapeDrawable indicatorDrawable;
    Context context;

    private ValueAnimator indicatorAnimator;
    private TabSelectedListener listener;
    /**
     * Position of the selected tab inside tabContainer. moveIndicatorTo and updateTabColors both
     * read it, so it must stay below the tab count once tabs exist.
     */
    private int selectedIndex = 0;
    /**
     * 1 slides the indicator with indicatorAnimator, 2 leaves it where it is, and any other value
     * jumps it straight to the new tab (see setPosition).
     */
    private int indicatorMode = 1;
    private float indicatorInsetLeft = 0, indicatorInsetRight = 0, indicatorInsetTop = 0, indicatorInsetBottom = 0;

    public TabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void applyTabIcon(int iconRes, TabItem item) {
        // mutate() gives this tab its own drawable state, so tinting it in updateTabColors does
        // not change other users of the same resource. Wrapping lets DrawableCompat tint it.
        Drawable drawable = context.getDrawable(iconRes).mutate();
        drawable = DrawableCompat.wrap(drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        item.setCompoundDrawables(null, drawable, null, null);
        // The top padding centres the icon vertically and needs the tab's laid-out height, which
        // is why addTab posts this call. Example: a tab height of 120 and an icon height of 48
        // give (120 - 48) / 2 = 36.
        item.setPadding(0, (item.getHeight() - drawable.getIntrinsicHeight()) / 2, 0, 0);
    }

    private void onTabClick(TabItem item, View v) {
        int index = tabContainer.indexOfChild(item);
        // The selection and indicator are updated before the listener runs. Tapping the tab that
        // is already selected still notifies the listener, because setPosition only returns early.
        this.setPosition(index);
        if (this.listener != null) {
            this.listener.onTabSelected(item, index);
        }
    }

    private void updateTabColors() {
        // Every tab is recoloured on each call. The selected one gets "#ffffff" and all others get
        // "#9ba1b5", applied to the text and as a tint to each non-null compound drawable. The
        // cast holds because addTab only adds TabItems.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabItem tab = (TabItem) tabContainer.getChildAt(i);
            String color = "#9ba1b5";
            if (i == selectedIndex) {
                color = "#ffffff";
            }
            Drawable[] drawables = tab.getCompoundDrawables();
            Log.d("TabView", "updateDrableColor: " + i + "==" + color);
            for (int j = 0; j < drawables.length; j++) {
                if (drawables[j] != null) {
                    DrawableCompat.setTint(drawables[j], Color.parseColor(color));
                }
            }
            tab.setTextColor(Color.parseColor(color));
        }
    }

    private void moveIndicatorTo(int index) {
        // With no tabs yet, for example on the first layout, there is nothing to measure, so the
        // indicator stays where it is.
        if (tabContainer.getChildCount() == 0) {
            return;
        }
        // index must refer to an existing tab, because getChildAt returns null otherwise and the
        // size reads below depend on it.
        View tab = tabContainer.getChildAt(index);
        // The offset is the tab's x within the container plus the container's x within this view,
        // minus the left padding. The padding is subtracted because FrameLayout already places the
        // indicator at the padding edge. Example: padding 16, container x 16 and tab x 200 give 16
        // - 16 + 200 = 200.
        float tx = tabContainer.getX();
        tx -= this.getPaddingLeft();
        tx += tab.getX();
        // The drawable takes the tab's full size, so the indicator covers the whole tab, with the
        // same corner radii as the background.
        this.indicatorDrawable.setIntrinsicHeight(tab.getHeight());
        this.indicatorDrawable.setIntrinsicWidth(tab.getWidth());
        this.indicatorDrawable.setBounds(new Rect(0, 0, this.indicatorDrawable.getIntrinsicWidth(), this.indicatorDrawable.getIntrinsicHeight()));
        // The indicator was measured before the drawable had a size, so it is measured and laid
        // out again whenever its size differs from the tab's.
        if (indicatorView.getWidth() != tab.getWidth() || indicatorView.getHeight() != tab.getHeight()) {
            indicatorView.measure(MeasureSpec.makeMeasureSpec(tab.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tab.getHeight(), MeasureSpec.EXACTLY));
            indicatorView.layout(indicatorView.getLeft(), indicatorView.getTop(),
                    indicatorView.getLeft() + tab.getWidth(), indicatorView.getTop() + tab.getHeight());
        }
        this.indicatorView.setTranslationX(tx);
        this.updateTabColors();
    }

    public void addTab(@DrawableRes int icon, String text) {
        TabItem tabItem = new TabItem(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        tabItem.setLayoutParams(layoutParams);
        tabItem.setGravity(Gravity.CENTER);
        this.tabContainer.addView(tabItem);
        // An icon of 0 means a text-only tab, as used by addTextTab. The icon is applied in a post
        // so it runs after the tab has a height for applyTabIcon's padding.
        if (icon != 0) {
            tabItem.post(() -> {
                applyTabIcon(icon, tabItem);
            });
        }
        // Empty or null text leaves the tab without text.
        if (!TextUtils.isEmpty(text)) {
            tabItem.setText(text);
        }
        tabItem.setOnClickListener((v) -> {
            this.onTabClick(tabItem, v);
        });
    }

    public void addTextTab(String text) {
        this.addTab(0, text);
    }

    public void animateIndicator(float start, float end) {
        // Cancelling first lets a tap during a slide restart the single shared animator from the
        // new start value.
        if (this.indicatorAnimator.isRunning()) {
            this.indicatorAnimator.cancel();
        }
        this.indicatorAnimator.setFloatValues(start, end);
        // The animator is reused, so old listeners are removed before new ones are added. Without
        // this, each call would stack another update listener.
        this.indicatorAnimator.removeAllUpdateListeners();
        this.indicatorAnimator.removeAllListeners();
        this.indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float x = (float) va.getAnimatedValue();
                // Each frame writes the animated value straight to translationX. Only the position
                // animates; the indicator keeps its current size until the next onLayout calls
                // moveIndicatorTo.
                TabView.this.indicatorView.setTranslationX(x);
            }
        });
        this.indicatorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        this.indicatorAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass, so the indicator follows size changes and picks up the first
        // real tab sizes.
        super.onLayout(changed, left, top, right, bottom);
        moveIndicatorTo(selectedIndex);
    }

    public void setOnTabSelected(TabSelectedListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        // With no tabs, or with the tab already selected, nothing changes: the animator,
        // selectedIndex and the colours stay as they are.
        if (this.tabContainer.getChildCount() == 0) {
            return;
        }
        if (this.selectedIndex == position) {
            return;
        }
        // Start and end are computed as in moveIndicatorTo (tab x plus container x minus left
        // padding), so the slide ends where a layout pass would place the indicator.
        float tabContainerOffset = this.tabContainer.getX();
        tabContainerOffset -= this.getPaddingLeft();
        View currentTab = this.tabContainer.getChildAt(this.selectedIndex);
        View newTab = this.tabContainer.getChildAt(position);
        if (this.indicatorMode == 1) {
            this.animateIndicator(currentTab.getX() + tabContainerOffset, newTab.getX() + tabContainerOffset);
        } else if (indicatorMode != 2) {
            this.moveIndicatorTo(position);
        }
        // selectedIndex is stored only after the start position has been read from the old tab.
        // updateTabColors then marks the new tab.
        this.selectedIndex = position;
        this.updateTabColors();
    }

    public interface TabSelectedListener {
        /**
         * Called only after a tap, with the tapped tab and its index. A call to setPosition from
         * code does not notify.
         */
        public void onTabSelected(TabItem tab, int index);
    }

    public static class TabItem extends AppCompatTextView {

        public TabItem(Context context) {
            super(context);
        }
    }

    /**
     * A non-zero common radius overrides the per-corner radii. RoundRectShape takes x/y pairs in
     * the order top-left, top-right, bottom-right, bottom-left.
     */
    public TabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Eight values, an x and a y radius for each corner, all 0 unless set below.
        float[] radiusSize = {0, 0, 0, 0, 0, 0, 0, 0};
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView);

        float commonRadius = typedArray.getDimension(R.styleable.TabView_tvRadius, 0);

        if (commonRadius != 0) {
            radiusSize[0] = commonRadius;
            radiusSize[1] = commonRadius;
            radiusSize[2] = commonRadius;
            radiusSize[3] = commonRadius;
            radiusSize[4] = commonRadius;
            radiusSize[5] = commonRadius;
            radiusSize[6] = commonRadius;
            radiusSize[7] = commonRadius;
        } else {
            // per-corner radii when no common radius is set
            float tl = typedArray.getDimension(R.styleable.TabView_tvRadiusTopLeft, 0);
            float tr = typedArray.getDimension(R.styleable.TabView_tvRadiusTopRight, 0);
            float br = typedArray.getDimension(R.styleable.TabView_tvRadiusBottomRight, 0);
            float bl = typedArray.getDimension(R.styleable.TabView_tvRadiusBottomLeft, 0);
            radiusSize[0] = tl;
            radiusSize[1] = tl;
            radiusSize[2] = tr;
            radiusSize[3] = tr;
            radiusSize[4] = br;
            radiusSize[5] = br;
            radiusSize[6] = bl;
            radiusSize[7] = bl;
        }

        // A colour of 0 counts as unset and leaves the view without a background drawable.
        int bgColor = typedArray.getColor(R.styleable.TabView_tvBackgroundColor, 0);
        if (bgColor != 0) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radiusSize, null, null));
            shapeDrawable.getPaint().setColor(bgColor);
            this.setBackground(shapeDrawable);
        }

        this.indicatorInsetLeft = typedArray.getDimension(R.styleable.TabView_tvIndicatorInsetLeft, 0);
        this.indicatorInsetRight = typedArray.getDimension(R.styleable.TabView_tvIndicatorInsetRight, 0);
        this.indicatorInsetTop = typedArray.getDimension(R.styleable.TabView_tvIndicatorInsetTop, 0);
        this.indicatorInsetBottom = typedArray.getDimension(R.styleable.TabView_tvIndicatorInsetBottom, 0);

        // Defaults to 0, a fully transparent indicator, when the attribute is missing. The typed
        // array is recycled only after its last read.
        int indicatorColor = typedArray.getColor(R.styleable.TabView_tvIndicatorColor, 0);
        typedArray.recycle();
        // The indicator reuses the background's corner radii, so both shapes match.
        this.indicatorDrawable = new ShapeDrawable(new RoundRectShape(radiusSize, null, null));
        this.indicatorDrawable.getPaint().setColor(indicatorColor);

        this.indicatorView = new ImageView(context);
        this.indicatorView.setImageDrawable(this.indicatorDrawable);
        this.indicatorView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added before the tab container, so FrameLayout draws it underneath the tabs.
        this.addView(this.indicatorView);

        this.tabContainer = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.tabContainer.setLayoutParams(layoutParams);
        this.tabContainer.setGravity(Gravity.CENTER);
        this.addView(this.tabContainer);

        // A single animator is reused by every animateIndicator call, running for 300 ms with a
        // fast-out-slow-in curve.
        this.indicatorAnimator = new ValueAnimator();
        this.indicatorAnimator.setInterpolator(AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
        this.indicatorAnimator.setDuration(300);
    }
}
