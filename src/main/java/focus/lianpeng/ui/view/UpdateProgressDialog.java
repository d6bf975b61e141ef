/*
 * Shows an update dialog with a title, a scrollable detail text, a positive button, an optional
 * negative button and a progress bar. The bar's labels show values as megabytes and as a whole
 * percent. Progress setters called before onCreate store their values in fields, and onCreate
 * inflates the layout and replays those values onto the ProgressBar; later calls go straight to
 * the bar and refresh the labels. The nested builder holds the texts and click listeners, which
 * onCreate reads through the builder field. show() hides the system bars the same way as
 * ImmersiveDialog.
 */
package focus.lianpeng.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import focus.lianpeng.R;

public class UpdateProgressDialog extends Dialog {
    /**
     * The fields from max to indeterminate hold settings made before onCreate, while progressBar
     * is still null.
     */
    private int max;
    private int progress;
    private int secondaryProgress;
    /**
     * Increments made before onCreate are summed here and applied in one step. Example: three
     * calls with 1024 give 3072.
     */
    private int pendingProgressIncrement;
    private int pendingSecondaryIncrement;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private boolean indeterminate;
    public Button negativeButton;
    private ProgressBar progressBar;
    private TextView progressNumber;
    private TextView progressPercentage;
    private String progressFormat;
    private NumberFormat percentFormat;
    private ViewGroup container;
    public TextView positiveButton;
    View contentView;
    UpdateProgressDialogBuilder builder;

    public UpdateProgressDialog(UpdateProgressDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        this.initFormatters();
    }

    private void initFormatters() {
        // Two megabyte values with two decimals each, progress over max, for example
        // "5.00M/10.00M".
        this.progressFormat = "%1.2fM/%2.2fM";
        this.percentFormat = NumberFormat.getPercentInstance();
        // The percent text has no fractional digits, so a ratio of 0.456 shows as 46 percent in
        // the locale's format.
        this.percentFormat.setMaximumFractionDigits(0);
    }

    private void onNegativeClick(View v) {
        Log.d("UpdaterDialog", "onClick: 取消");
        // Only reachable when a negative listener was set, because onCreate wires this click only
        // in that case.
        this.builder.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    private void onPositiveClick(View v) {
        // The positive button always gets this handler, so a missing listener is checked here.
        if (this.builder.positiveListener != null) {
            Log.d("UpdaterDialog", "onClick: 确定");
            this.builder.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

        }
    }

    private void refreshLabels() {
        // Progress and max are treated as bytes and divided by 1024 twice. Example: progress
        // 5,242,880 and max 10,485,760 give 5.00 and 10.00, shown as "5.00M/10.00M" and "50%".
        // Only primary progress feeds the labels.
        double progress = this.progressBar.getProgress() / 1024d / 1024d;
        double max = this.progressBar.getMax() / 1024d / 1024d;
        if (this.progressFormat != null) {
            this.progressNumber.setText(String.format(this.progressFormat, progress, max));
        } else {
            this.progressNumber.setText("");
        }

        if (this.percentFormat != null) {
            // With a max of 0 the ratio is NaN or infinite, and the percent format prints its NaN
            // or infinity symbol instead of throwing.
            SpannableString percentText = new SpannableString(this.percentFormat.format(progress / max));
            // The bold span covers the whole percent text.
            percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.progressPercentage.setText(percentText);
        } else {
            this.progressPercentage.setText("");
        }
    }

    /**
     * Before onCreate the bar is null, so increments accumulate in pendingProgressIncrement.
     * Afterwards the bar adds them, keeping progress within 0 to max, and the labels are
     * refreshed.
     */
    public void incrementProgress(int diff) {
        if (this.progressBar != null) {
            this.progressBar.incrementProgressBy(diff);
            this.refreshLabels();
        } else {
            this.pendingProgressIncrement += diff;
        }

    }

    public void incrementSecondaryProgress(int diff) {
        if (this.progressBar != null) {
            this.progressBar.incrementSecondaryProgressBy(diff);
            this.refreshLabels();
        } else {
            this.pendingSecondaryIncrement += diff;
        }

    }

    /**
     * Unlike the numeric values, the stored flag is always applied in onCreate, including false.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }

    }

    public void setIndeterminateDrawable(Drawable d) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }

    }

    /**
     * setMax, setProgress and setSecondaryProgress share one pattern. Once the bar exists they
     * apply the value and refresh the labels; before that they overwrite the stored field, so only
     * the last call before onCreate counts.
     */
    public void setMax(int max) {
        if (this.progressBar != null) {
            this.progressBar.setMax(max);
            this.refreshLabels();
        } else {
            this.max = max;
        }

    }

    public void setProgress(int value) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(value);
            this.refreshLabels();
        } else {
            this.progress = value;
        }

    }

    public void setProgressDrawable(Drawable d) {
        if (this.progressBar != null) {
            this.progressBar.setProgressDrawable(d);
        } else {
            this.progressDrawable = d;
        }

    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (this.progressBar != null) {
            this.progressBar.setSecondaryProgress(secondaryProgress);
            this.refreshLabels();
        } else {
            this.secondaryProgress = secondaryProgress;
        }

    }

    /**
     * Needs onCreate to have run, because container is null until then. It reveals the progress
     * area and hides the positive button.
     */
    public void showProgress() {
        this.container.setVisibility(View.VISIBLE);
        this.positiveButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        this.contentView = inflater.inflate(R.layout.dialog_update_progress, null);
        this.container = this.contentView.findViewById(R.id.llParent);
        this.progressBar = this.container.findViewById(R.id.pb);
        this.progressNumber = this.container.findViewById(R.id.tv_progress);
        this.progressPercentage = this.container.findViewById(R.id.tv_percent);
        this.setContentView(this.contentView);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The transparent window fills the screen and the layout centres the content.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        // Replay order matters: max is set before progress because the bar clamps progress to its
        // current max. Only values above 0 are replayed, so a stored 0 or negative value leaves
        // the bar as the layout defines it.
        if (this.max > 0) {
            this.setMax(this.max);
        }

        if (this.progress > 0) {
            this.setProgress(this.progress);
        }

        if (this.secondaryProgress > 0) {
            this.setSecondaryProgress(this.secondaryProgress);
        }

        // Pending increments are added on top of the replayed values. Example: setProgress(100)
        // and then incrementProgress(50) before creation end at 150, as far as max allows.
        if (this.pendingProgressIncrement > 0) {
            this.incrementProgress(this.pendingProgressIncrement);
        }

        if (this.pendingSecondaryIncrement > 0) {
            this.incrementSecondaryProgress(this.pendingSecondaryIncrement);
        }

        if (this.progressDrawable != null) {
            this.setProgressDrawable(this.progressDrawable);
        }

        if (this.indeterminateDrawable != null) {
            this.setIndeterminateDrawable(this.indeterminateDrawable);
        }

        TextView tv;
        // The title and detail text are replaced only when non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(this.builder.message)) {
            tv = this.contentView.findViewById(R.id.tv_title);
            tv.setText(this.builder.message);
        }

        if (!TextUtils.isEmpty(this.builder.detailMessage)) {
            tv = this.contentView.findViewById(R.id.tv_message);
            tv.setText(this.builder.detailMessage);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        }


        this.negativeButton = this.contentView.findViewById(R.id.negativeBtn);
        // Without a negative listener the button is hidden, so onNegativeClick never runs with a
        // null listener.
        if (this.builder.negativeListener != null) {
            this.negativeButton.setText(this.builder.negativeText);
            this.negativeButton.setOnClickListener((v) -> {
                this.onNegativeClick(v);
            });
        } else {
            this.negativeButton.setVisibility(View.GONE);
        }
        this.positiveButton = this.contentView.findViewById(R.id.positiveBtn);
        // The positive button is always shown and wired. If setPositiveButton was never called its
        // text is null, which displays as empty.
        this.positiveButton.setText(this.builder.positiveText);
        this.positiveButton.setOnClickListener((v) -> {
            this.onPositiveClick(v);
        });


        this.setIndeterminate(this.indeterminate);
        this.refreshLabels();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Same focus handling as ImmersiveDialog: unfocusable while showing, immersive flags on
        // the decor view, then focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window dialogWindow = getWindow();

            dialogWindow.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static final class UpdateProgressDialogBuilder {
        private Context context;
        private DialogInterface.OnClickListener negativeListener;
        private String detailMessage;
        private String negativeText;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public UpdateProgressDialogBuilder(Context context) {
            this.context = context;
        }
        /**
         * The dialog keeps this builder and reads its texts and listeners in onCreate, so builder
         * changes made before the first show still take effect. Back presses and outside touches
         * cannot dismiss it.
         */
        public UpdateProgressDialog create() {
            UpdateProgressDialog dialog = new UpdateProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * A null listener here hides the negative button in onCreate, whatever the text.
         */
        public UpdateProgressDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            this.negativeText = text;
            return this;
        }

        public UpdateProgressDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            this.positiveText = text;
            return this;
        }

        public UpdateProgressDialogBuilder setDetailMessage(String detailMessage) {
            this.detailMessage = detailMessage;
            return this;
        }

        public UpdateProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
