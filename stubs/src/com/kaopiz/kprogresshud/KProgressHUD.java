// Stand-in for KProgressHUD (com.kaopiz:kprogresshud): a progress dialog, written from this app's
// calls (create, setStyle, setLabel, setDetailsLabel, setCancellable, setAnimationSpeed,
// setDimAmount, show, dismiss, isShowing).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its dialog once, on the first show, from the values the setters stored up to then;
 * setters called afterwards change fields but not the shown dialog, whereas the library's setLabel
 * also updates a HUD already on screen.
 */
public class KProgressHUD {

    /** The only style the app uses: an indeterminate spinning wheel. */
    public enum Style { SPIN_INDETERMINATE }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label, detailsLabel;
    private boolean cancellable;
    private int animationSpeed = 1;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) { this.style = style; return this; }

    public KProgressHUD setLabel(String label) { this.label = label; return this; }

    public KProgressHUD setDetailsLabel(String detailsLabel) { this.detailsLabel = detailsLabel; return this; }

    public KProgressHUD setCancellable(boolean cancellable) { this.cancellable = cancellable; return this; }

    /** Kept for the callers (always 1, the normal speed); the platform wheel spins at its own pace. */
    public KProgressHUD setAnimationSpeed(int speed) { this.animationSpeed = speed; return this; }

    public KProgressHUD setDimAmount(float dimAmount) { this.dimAmount = dimAmount; return this; }

    public KProgressHUD show() {
        if (dialog == null) dialog = build();
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) dialog.dismiss();
    }

    /**
     * With SPIN_INDETERMINATE the only style here, the wheel is always indeterminate; the library
     * also offers determinate pie, annular and bar styles.
     */
    private Dialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * dp);
        box.setBackground(bg);
        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        box.addView(wheel);
        addText(box, label, 16);
        addText(box, detailsLabel, 13);

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(cancellable);
        Window w = d.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(dimAmount);
        return d;
    }

    private void addText(LinearLayout box, String text, int sp) {
        if (text == null) return;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int) (8 * context.getResources().getDisplayMetrics().density), 0, 0);
        box.addView(tv);
    }
}
