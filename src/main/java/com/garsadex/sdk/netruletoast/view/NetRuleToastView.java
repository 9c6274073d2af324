/*
 * Builds and runs a short-lived bottom popup that shows a blocked address as address:port. The
 * constructor fixes the order: it hooks decor-view layout changes, picks the toast type from the
 * SDK flags, builds either an inflated layout (SDK type) or a code-built one (other types), then
 * creates the fade animators, which need the popup and content view that initView made. show fades
 * the popup in and schedules a Timer task that, after dismissDelayMs, starts the fade-out on the
 * main thread; tapping cancel or share starts the same fade. The end of the fade-out dismisses the
 * popup, and the popup's dismiss listener cancels the timer, unhooks the layout listener and calls
 * the DismissCallback.
 */
package com.garsadex.sdk.netruletoast.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.netruletoast.SFSdkAppShareLogs;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class NetRuleToastView {

    private static final String TOAST_TYPE_SDK = "type_sdk";
    private static final String TOAST_TYPE_INJECT = "type_inject";
    private static final String TOAST_TYPE_UNKNOW = "type_unknow";
    private static final String TOAST_TAG = "PopupToast";

    /**
     * Delay in milliseconds between show and the automatic fade-out.
     */
    private int dismissDelayMs = 4000;
    private View contentView;
    /**
     * popupWindow, dismissTimer and hideAnimator are package-private because the static nested
     * listeners below reach them through their toastView reference.
     */
    ToastPopupWindow popupWindow;
    Timer dismissTimer = null;
    ObjectAnimator hideAnimator = null;
    private ObjectAnimator showAnimator = null;
    private String toastType = TOAST_TYPE_UNKNOW;
    private LinearLayout shareLogLayout;
    /**
     * Called once the popup has been dismissed; when it is null, nobody is told.
     */
    DismissCallback dismissCallback = null;
    private NetForbidInfo forbidInfo;
    private View decorView;
    private LayoutChangeListener layoutChangeListener;

    /**
     * The context is cast to Activity in listenLayoutChange, so any other Context throws
     * ClassCastException here.
     */
    public NetRuleToastView(Context context, NetForbidInfo forbidInfo) {
        this.forbidInfo = forbidInfo;
        listenLayoutChange(context);
        detectToastType();
        initView(context);
        initAnimators();
    }

    LinearLayout contentLayout;
    private String backgroundColor = "#1E232B";

    /**
     * Both fades run for 500 ms on contentView's alpha; only the hide animator has a listener, and
     * its end is what actually dismisses the popup. This must run after initView, which sets
     * popupWindow and contentView.
     */
    private void initAnimators() {
        popupWindow.setOnDismissListener(new DismissListener(this));
        hideAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        showAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        hideAnimator.setDuration(500);
        showAnimator.setDuration(500);
        hideAnimator.addListener(new HideAnimatorListener(this));
    }

    /**
     * A missing SDK yields the unknown type, which still gets the code-built view but may have its
     * share button hidden in show.
     */
    private void detectToastType() {
        SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        if (sdk == null) {
            toastType = TOAST_TYPE_UNKNOW;
        } else if ((sdk.getFlags() & 0x8000) != 0) {
            // flag bit 0x8000 marks the injected mode
            SFLogN.info(TOAST_TAG, "it's jnject");
            toastType = TOAST_TYPE_INJECT;
        } else {
            toastType = TOAST_TYPE_SDK;
        }
    }

    private void listenLayoutChange(Context context) {
        Activity activity = (Activity) context;
        // The listener is removed again only in DismissListener, when the popup is dismissed.
        decorView = activity.getWindow().getDecorView();
        layoutChangeListener = new LayoutChangeListener(this);
        decorView.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void initView(Context context) {
        // Reference comparison works because toastType is only ever assigned one of the three
        // constants; the unknown and inject types both take the code-built view.
        if (toastType == TOAST_TYPE_SDK) {
            initSdkView(context);
        }else {
            initInjectView(context);
        }
    }

    public void show() {
        // shareLogLayout exists only in the code-built view, so it is null for the SDK type; the
        // share button is hidden when the type is unknown and no share log manager is available.
        if(TextUtils.equals(toastType,TOAST_TYPE_UNKNOW) && null == SFSdkAppShareLogs.getInstance().getSdkShareLogManager()) {
            if(shareLogLayout!= null) {
                shareLogLayout.setVisibility(View.GONE);
            }
        }
        // Placed at the bottom of the screen and raised by dp2px(10) pixels from the bottom edge.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(10));
        showAnimator.start();
        // The timer runs DismissTask on its own thread after dismissDelayMs; DismissTask then
        // moves the work to the main thread.
        if (null == dismissTimer) {
            dismissTimer = new Timer();
        }
        DismissTask task = new DismissTask(this);
        SFLogN.info(TOAST_TAG, "toast show");
        dismissTimer.schedule(task, dismissDelayMs);
    }

    private void initSdkView(Context context) {
        DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();

        // Inflated with a null parent, so the layout's root params are not applied by the
        // inflater.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        LimitNewLineTextView textView = view.findViewById(R.id.toast_message);
        RelativeLayout cancelLayout = view.findViewById(R.id.toast_cancel_layout);
        contentLayout = view.findViewById(R.id.content_layout);

        com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(58f);
        ViewGroup.LayoutParams contentLpa = contentLayout.getLayoutParams();
        // Content width is capped at dp2px(532) when the screen is wider, otherwise it fills
        // the parent; LayoutChangeListener keeps this in sync later.
        if (displayMetric.widthPixels > com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532)) {
            // For example, if dp2px(532) is 1596, a 1080 px wide screen gets MATCH_PARENT and a
            // 2000 px wide one gets 1596.
            contentLpa.width = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532);
        } else {
            contentLpa.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentLayout.setLayoutParams(contentLpa);
        textView.setToastType(TOAST_TYPE_SDK);
        if(this.forbidInfo != null){
            textView.setMessage(forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort());
        }

        contentView = view;
        // WRAP_CONTENT lets the popup size itself from the contentLayout width chosen above.
        popupWindow = new ToastPopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cancel area only starts the fade-out; the popup is dismissed when that fade ends.
        cancelLayout.setOnClickListener(new CancelLayoutClickListener(this));
    }

    /**
     * Builds the same toast in code: a centred root holding one row with a cancel icon, the
     * message and a share-log button, drawn on a rounded, translucent background.
     */
    private void initInjectView(Context context) {
        DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();

        LinearLayout rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpaRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lpaRoot);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(context);
        int height = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(58f);
        LinearLayout.LayoutParams lpa;
        // Uses the same 532 dp width cap as the SDK view, but with a fixed 58 dp height and 10 dp
        // side margins.
        if (displayMetric.widthPixels > com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532)) {
            int width = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532);
            lpa = new LinearLayout.LayoutParams(width, height);
        } else {
            lpa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        int minShow = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(10);
        lpa.rightMargin = minShow;
        lpa.leftMargin = minShow;
        contentLayout.setLayoutParams(lpa);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(4f));
        gd.setColor(Color.parseColor(backgroundColor));
        // Alpha 0xe5 is 229 of 255, so the background is about 90% opaque.
        gd.setAlpha(0xe5);
        contentLayout.setBackground(gd);

        LinearLayout cancelLayout = new LinearLayout(context);
        // Width 0 with weights 1, 5 and 2 shares the row among the cancel, message and share
        // parts; a row 800 px wide splits into 100, 500 and 200 px.
        LinearLayout.LayoutParams lpa2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        cancelLayout.setLayoutParams(lpa2);
        cancelLayout.setOrientation(LinearLayout.HORIZONTAL);
        cancelLayout.setGravity(Gravity.LEFT);

        ImageView cancel = new ImageView(context);
        int cancelSize = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(18f);
        LinearLayout.LayoutParams lpa3 = new LinearLayout.LayoutParams(cancelSize, cancelSize);
        lpa3.setMargins((int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(8f), (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(8f), 0, 0);
        cancel.setLayoutParams(lpa3);
        // loadAssetBitmap returns null when the asset cannot be opened or decoded, which leaves
        // the icon empty.
        cancel.setImageBitmap(loadAssetBitmap(context, "toast_cancel3x.png"));

        RelativeLayout messageTextLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lpa4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5);
        messageTextLayout.setLayoutParams(lpa4);

        LimitNewLineTextView tv = new LimitNewLineTextView(context);
        RelativeLayout.LayoutParams lpa5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpa5.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(lpa5);
        tv.setToastType(TOAST_TYPE_INJECT);
        if(this.forbidInfo != null){
            tv.setMessage(forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort());
        }

        // Kept in a field so that show can hide it later.
        shareLogLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpa6 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        shareLogLayout.setLayoutParams(lpa6);
        shareLogLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLogLayout.setGravity(Gravity.CENTER);
        TextView shareLog = new TextView(context);
        LinearLayout.LayoutParams lpa7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpa7.leftMargin = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(10f);
        shareLog.setLayoutParams(lpa7);
        shareLog.setTextColor(Color.WHITE);
        shareLog.setGravity(Gravity.CENTER);
        // The size from sp2px is used as raw pixels, hence COMPLEX_UNIT_PX.
        shareLog.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.garsadex.sdk.randcodeui.utils.DensityUtils.sp2px(14f));
        shareLog.setText("分享日志");
        ImageView shareImg = new ImageView(context);
        shareImg.setLayoutParams(new LinearLayout.LayoutParams((int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(16f), (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(16f)));
        shareImg.setImageBitmap(loadAssetBitmap(context, "toast_share_log3x.png"));


        shareLogLayout.addView(shareLog);
        shareLogLayout.addView(shareImg);

        messageTextLayout.addView(tv);
        cancelLayout.addView(cancel);
        contentLayout.addView(cancelLayout);
        contentLayout.addView(messageTextLayout);
        contentLayout.addView(shareLogLayout);

        rootLayout.addView(contentLayout);

        contentView = rootLayout;
        popupWindow = new ToastPopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cancel icon and the share-log area both start the fade-out; sharing also opens the
        // log share from this activity.
        cancel.setOnClickListener(new CancelIconClickListener(this));
        shareLogLayout.setOnClickListener(new ShareLogClickListener(this, context));
    }

    /**
     * Keeps contentLayout's width cap in step with the decor view's width, for instance after a
     * rotation.
     */
    private static class LayoutChangeListener implements View.OnLayoutChangeListener {
        private final NetRuleToastView netRuleToastView;

        public LayoutChangeListener(final NetRuleToastView netRuleToastView) {
            this.netRuleToastView = netRuleToastView;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // v is the decor view, so newW is the window width rather than the screen width used
            // when the view was built.
            int newW = v.getWidth();
            if (null != netRuleToastView.contentLayout) {
                ViewGroup.LayoutParams lpParams = netRuleToastView.contentLayout.getLayoutParams();
                // Each branch changes the params only when the width crosses the threshold, so
                // ordinary relayouts do not trigger popup updates; update makes the shown popup
                // re-measure.
                if (newW <= com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532)) {
                    if (lpParams.width == (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532)) {
                        lpParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        netRuleToastView.contentLayout.setLayoutParams(lpParams);
                        if(netRuleToastView.popupWindow != null) {
                            netRuleToastView.popupWindow.update();
                        }
                    }
                } else {
                    if (lpParams.width != (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532)) {
                        lpParams.width = (int) com.garsadex.sdk.randcodeui.utils.DensityUtils.dp2px(532);
                        netRuleToastView.contentLayout.setLayoutParams(lpParams);
                        if(netRuleToastView.popupWindow != null) {
                            netRuleToastView.popupWindow.update();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread, so it posts the fade to the main handler instead of touching
     * animators or views itself.
     */
    private static class DismissTask extends TimerTask {
        private final NetRuleToastView toastView;

        public DismissTask(final NetRuleToastView toastView) {
            this.toastView = toastView;
        }

        @Override
        public void run() {
            SandboxManager.getMainHandler().post(new DismissRunnable(this));
        }

        private class DismissRunnable implements Runnable{
            private final DismissTask dismissTask;

            public DismissRunnable(final DismissTask dismissTask) {
                this.dismissTask = dismissTask;
            }

            @Override
            public void run() {
                SFLogN.info(TOAST_TAG, "popup dismiss");
                // Skips starting when a tap has already begun the fade-out, so the fade does not
                // restart.
                if (null != dismissTask.toastView.hideAnimator && !dismissTask.toastView.hideAnimator.isRunning()) {
                    dismissTask.toastView.hideAnimator.start();
                }
            }
        }
    }

    /**
     * Fires however the popup is dismissed. Cancelling the timer drops a pending DismissTask,
     * removing the layout listener stops updates against a popup that is gone, and the callback
     * lets the manager reopen its gate.
     */
    private static class DismissListener implements PopupWindow.OnDismissListener {
        private final NetRuleToastView netRuleToastView;

        public DismissListener(final NetRuleToastView netRuleToastView) {
            this.netRuleToastView = netRuleToastView;
        }

        @Override
        public void onDismiss() {
            if (null != netRuleToastView.dismissTimer) {
                netRuleToastView.dismissTimer.cancel();
            }
            if (null != netRuleToastView.decorView && null != netRuleToastView.layoutChangeListener) {
                netRuleToastView.decorView.removeOnLayoutChangeListener(netRuleToastView.layoutChangeListener);
            }
            if (netRuleToastView.dismissCallback != null) {
                netRuleToastView.dismissCallback.onDismiss();
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened (the IOException is logged) or cannot be
     * decoded; the finally block closes the stream again quietly, covering any exit before the
     * explicit close.
     */
    public Bitmap loadAssetBitmap(Context appContext, String fileName) {
        Bitmap bitmap = null;
        AssetManager am = appContext.getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            SFLogN.warn2(TOAST_TAG, "getImageFromAssetsFile is fail","open error:" +  fileName,e);
        } finally {
            com.garsadex.sdk.sso.Garsadex_o.StreamUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Handles the SDK layout's cancel area; the isRunning check keeps repeated taps from
     * restarting the fade.
     */
    private static class CancelLayoutClickListener implements View.OnClickListener {
        private final NetRuleToastView toastView;

        public CancelLayoutClickListener(final NetRuleToastView toastView) {
            this.toastView = toastView;
        }

        @Override
        public void onClick(View v) {
            if (null != toastView.hideAnimator && !toastView.hideAnimator.isRunning())
                toastView.hideAnimator.start();
            SFLogN.info(TOAST_TAG, "cancel popup");
        }
    }

    /**
     * Fades the toast and starts log sharing at the same time; the stored context must be the
     * Activity passed to the constructor.
     */
    private static class ShareLogClickListener implements View.OnClickListener {
        private final NetRuleToastView toastView;
        private final Context context;

        public ShareLogClickListener(final NetRuleToastView toastView, final Context context) {
            this.toastView = toastView;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (null != toastView.hideAnimator && !toastView.hideAnimator.isRunning()) {
                toastView.hideAnimator.start();
            }
            SFLogN.info(TOAST_TAG, "sharelog popup");
            SFSdkAppShareLogs.getInstance().shareFile((Activity) context);
        }
    }

    private static class CancelIconClickListener implements View.OnClickListener {
        private final NetRuleToastView toastView;

        public CancelIconClickListener(final NetRuleToastView toastView) {
            this.toastView = toastView;
        }

        @Override
        public void onClick(View v) {
            if (null != toastView.hideAnimator && !toastView.hideAnimator.isRunning())
                toastView.hideAnimator.start();
            SFLogN.info(TOAST_TAG, "cancel popup");
        }
    }

    /**
     * Turns the end of the fade-out into the popup dismissal, which in turn fires DismissListener.
     */
    private static class HideAnimatorListener extends AnimatorListenerAdapter {
        private final NetRuleToastView toastView;

        public HideAnimatorListener(final NetRuleToastView toastView) {
            this.toastView = toastView;
        }

        @Override
        public void onAnimationEnd(Animator animation, boolean isReverse) {
            super.onAnimationEnd(animation, isReverse);
            // The isShowing check guards against dismissing a popup that is already gone.
            if (toastView.popupWindow != null && toastView.popupWindow.isShowing()) {
                toastView.popupWindow.dismiss();
            }
        }

        @Override
        public void onAnimationStart(Animator animation, boolean isReverse) {
            super.onAnimationStart(animation, isReverse);
        }
    }

    /**
     * Must be set before the popup is dismissed for the dismissal to be reported;
     * NetRuleToastManager uses it to reopen its gate.
     */
    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Single hook that is called after the popup has been dismissed and the cleanup is done.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
