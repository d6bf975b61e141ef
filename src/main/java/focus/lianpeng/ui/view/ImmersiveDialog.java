/*
 * Shows a loading dialog that hides the status and navigation bars when it appears. The nested
 * builder inflates the loading layout, then fills in or hides the message and applies the cancel
 * settings before it returns the dialog.
 */
package focus.lianpeng.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import focus.lianpeng.R;

public class ImmersiveDialog extends Dialog {
    public ImmersiveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The window is made unfocusable before showing, so it does not take focus while the
        // system bars are still visible. The flag is cleared once the immersive flags are set, so
        // the dialog can take focus and input again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // System UI flags go on the decor view after super.show(), once the window exists. The
        // version check matches the API level at which IMMERSIVE_STICKY is available.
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

    public static class ImmersiveDialogBuilder {
        private Context context;
        private String message;
        private boolean messageVisible = true;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public ImmersiveDialogBuilder(Context context) {
            this.context = context;
        }

        public ImmersiveDialog build() {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View loadingView = inflater.inflate(R.layout.dialog_loading, null);
            ImmersiveDialog dialog = new ImmersiveDialog(this.context, R.style.LoadingDialog);

            TextView textView = loadingView.findViewById(R.id.dialog_message);
            // When the message is hidden, the text view is GONE and takes no space. When it is
            // shown but no message was set, the text is null, which a TextView displays as empty.
            if (messageVisible) {
                textView.setText(message);
            } else {
                textView.setVisibility(View.GONE);
            }
            dialog.setContentView(loadingView);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            return dialog;
        }

        public ImmersiveDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
