/*
 * Stand-in for cn.bingoogolapple:bga-alertcontroller 1.0.1 (not served): a modal alert built on the
 * platform Dialog. It shows the title and the message, then one button per addAction, stacked
 * vertically in the order they were added. A tap closes the alert, then runs the action's delegate.
 * Not cancelable until the caller calls setCancelable(true).
 */
package cn.bingoogolapple.alertcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class BGAAlertController extends Dialog {

    public enum AlertControllerStyle { Alert }

    private final LinearLayout mActionsLayout;

    public BGAAlertController(Activity activity, String title, String message, AlertControllerStyle style) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        content.addView(messageView);

        mActionsLayout = new LinearLayout(activity);
        mActionsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(mActionsLayout);

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        setContentView(scroll);
    }

    public void addAction(final BGAAlertAction action) {
        Button button = new Button(getContext());
        button.setText(action.mTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                action.mDelegate.onClick();
            }
        });
        mActionsLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
