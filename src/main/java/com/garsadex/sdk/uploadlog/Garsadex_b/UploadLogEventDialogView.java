/*
 * Builds the upload-log prompt card as a vertical LinearLayout with a header image that has
 * rounded top corners, a title and message in a scroll area, a one-pixel divider, and a row
 * holding cancel and allow buttons. Button taps go to the listener passed to
 * setUploadLogEventListener; while none is set, taps are logged and ignored. After every measure
 * pass, fixScrollHeight caps the scroll area's height based on screen height. It then asks the
 * owning dialog's window to re-lay out so the new height takes effect.
 */
package com.garsadex.sdk.uploadlog.Garsadex_b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.RoundRectDrawable;
import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public  class UploadLogEventDialogView extends LinearLayout {
    /**
     * Host dialog whose window fixScrollHeight re-lays out after changing the scroll height; when
     * null, only the layout params change.
     */
    private Dialog   mDialog;
    private Context mContext;
    /**
     * Package-private and null until setUploadLogEventListener receives a non-null listener; both
     * click handlers check it on every tap.
     */
    UploadLogEventListener mUploadLogEventListener;
    private ImageView mImageView;
    private  Button mAllowButton;
    private Button mCancelButton;
    private TextView mMessageView;
    private LinearLayout mContentLayout;
    private ScrollView mScrollView;

    /**
     * Wrapper around mScrollView; fixScrollHeight caps the height of this view, not of the
     * ScrollView.
     */
    private LinearLayout mScrollLayout;
    public UploadLogEventDialogView(Dialog dialog, Context context, String title, String message) {
        super(context);
        mDialog = dialog;
        mContext = context;
        // 创建垂直方向的线性布局
        this.setOrientation(LinearLayout.VERTICAL);
        // 设置布局参数，填充父布局
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 32dp side margins keep the card inset from the dialog edges.
        params.setMargins(UIHelper.dp2px(context,32), 0, UIHelper.dp2px(context,32), 0);
        this.setLayoutParams(params);
        LinearLayout imageLayout =  new LinearLayout(context);
        LayoutParams imageLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageLayoutParam.setMargins(0, 0,0,0);
        imageLayout.setLayoutParams(imageLayoutParam);
        imageLayout.setOrientation(VERTICAL);

       // 创建并配置 ImageView
        mImageView = new ImageView(context);
        // The 142.5dp params are built last in the try block. If loading or decoding the asset
        // throws, imageLayoutParam keeps the MATCH_PARENT by WRAP_CONTENT params from above, the
        // failure is logged, and construction goes on.
        try {
            // 定义图片的文件名
            final String imageName = "uploadbg.png";

            // 调用 loadBitmapFromAssets 方法来加载图片
            Bitmap bitmap = UIHelper.loadBitmapFromAssets(context, imageName);

            // 将加载的图片设置到 ImageView 中
            mImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

            // 设置 ImageView 的缩放类型为 FIT_XY，保证图片适应 ImageView 大小
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // 配置背景，设置顶部左上角和顶部右上角的圆角
            mImageView.setBackground(new RoundRectDrawable(
                    android.graphics.Color.WHITE,
                    UIHelper.dp2px(context,8),  // top-left corner
                    UIHelper.dp2px(context,8), // top-right corner
                    0,  // bottom-left corner
                    0   // bottom-right corner
            ));

            // 配置 ImageView 的布局参数，设置宽高
            imageLayoutParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    UIHelper.dp2px(context, 142.5f) // 高度为 142.5 dp

            );

        } catch (Exception e) {
            // 捕获并记录异常
            SFLogN.warn("UploadLogEventDialogVie", "loadBitmapFromAssets failed, imageName: uploadbg.png", e);
        }
        // Applies to whichever params object survived the try block, so the image view gets params
        // in both outcomes.
        imageLayoutParam.setMargins(0, 0, 0, 0);

        mImageView.setLayoutParams(imageLayoutParam);


        imageLayout.addView(mImageView);
        this.addView(imageLayout);

        // 创建内容布局
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentLayout.setLayoutParams(contentParams);
        // 创建并设置标题视图
        TextView mTitleView = new TextView(context);
        mTitleView.setText(title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTextColor(Garsadex_f.Garsadex_b.Garsadex_vL);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 24), UIHelper.dp2px(context, 16));
        mTitleView.setLayoutParams(titleParams);
        mContentLayout.addView(mTitleView);

        // 创建消息视图并将其放入滚动视图
        mScrollView =  new ScrollView(context);
        // Title and message both live in mContentLayout, which is the ScrollView's single child,
        // so the title scrolls together with the message.
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mScrollView.setScrollBarSize(UIHelper.dp2px(context,8));
        // setVerticalScrollbarThumbDrawable exists only from API 30. Older devices keep the
        // default thumb but still use the 8dp bar size.
        if(Build.VERSION.SDK_INT>=30)
        mScrollView.setVerticalScrollbarThumbDrawable(
                new RoundRectDrawable(
                        Garsadex_f.Garsadex_b.Garsadex_e5, // Scrollbar thumb color
                        UIHelper.dp2px(context, 10)                // Scrollbar radius
                )
        );

        // The 4dp right padding leaves room for the scrollbar thumb beside the text.
        mScrollView.setPadding(0,0,UIHelper.dp2px(context,4),0);
        mMessageView = new TextView(context);
        LayoutParams messageParams = new LayoutParams( LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(
                UIHelper.dp2px(context, 24), // Start margin
                0,  // Top margin
                UIHelper.dp2px(context, 24), // Right margin
                UIHelper.dp2px(context, 24)  // Bottom margin
        );
        mMessageView.setLayoutParams(messageParams);
        mMessageView.setText(message);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setTextColor(Garsadex_f.Garsadex_b.Garsadex_wM);
        mContentLayout.addView(mMessageView);
        mScrollView.addView(mContentLayout);

        mScrollView.setBackgroundColor(Color.WHITE);

        mScrollLayout = new LinearLayout(context);
        LayoutParams scrollLayoutParams =     new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);


        if(mMessageView.getMeasuredHeight()>UIHelper.dp2px(context,400)) {
            scrollLayoutParams.height =
                    UIHelper.dp2px(context, 400);
        }
        // The scroll wrapper starts at WRAP_CONTENT; the real cap is applied in fixScrollHeight
        // once measured sizes are known.
        mScrollLayout.setLayoutParams(scrollLayoutParams);
        mScrollLayout.setOrientation(LinearLayout.VERTICAL);

        mScrollLayout.addView(mScrollView);
        mScrollLayout.setBackgroundColor(Color.WHITE);
        this.addView(mScrollLayout);

        View divider = new View(context);
        this.addView(divider);
        // The height of 1 is in raw pixels, not dp, so the divider stays one physical pixel thick
        // on any density.
        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        int dividerColor = Garsadex_f.Garsadex_b.Garsadex_d6;
        divider.setBackgroundColor(dividerColor);

        LinearLayout buttonLayout =
                new LinearLayout(context);
        buttonLayout.setBackground(new RoundRectDrawable(
                Color.TRANSPARENT,
                0,  // top-left corner
                0, // top-right corner
                UIHelper.dp2px(context,8),  // bottom-left corner
                UIHelper.dp2px(context,8)   // bottom-right corner
        ));
        this.addView(buttonLayout);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The 48dp button row has a fixed height; both buttons use width 0 with weight 1.0, so
        // they split the width left over after the 1px divider equally.
        LayoutParams buttonLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dp2px(context,48)
        );
        buttonLayout.setLayoutParams(buttonLayoutParams);

        mCancelButton = new Button(context);
        buttonLayout.addView(mCancelButton);
        mCancelButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        mCancelButton.setBackgroundColor(Color.TRANSPARENT);
        mCancelButton.setGravity(Gravity.CENTER);
        mCancelButton.setAllCaps(false);
        mCancelButton.setText(Garsadex_f.Garsadex_c.L2);
        mCancelButton.setTextColor(Garsadex_f.Garsadex_b.Garsadex_uK);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The two buttons get the same drawable colour, but the 8dp value sits in a different
        // argument position for each, mirroring their backgrounds.
        ButtonBackgroundDrawable buttonBgDrawable = new ButtonBackgroundDrawable(Garsadex_f.Garsadex_b.Garsadex_xN, 0, 0, 0, UIHelper.dp2px(context,8));
        mCancelButton.setBackground(buttonBgDrawable);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set is logged and dropped, so the card stays open
                // with no effect.
                if (mUploadLogEventListener == null) {
                    SFLogN.warn2("UploadLogEventDialogVie", "upload cancel event ignored",
                            "mUploadLogEventListener is null");
                    return;
                }
                mUploadLogEventListener.onCancelUpload();
            }
        });

        View dividerButton = new View(context);
        buttonLayout.addView(dividerButton);
        dividerButton.setBackgroundColor(dividerColor);
        // The vertical separator between the buttons is 1px wide and uses the same colour as the
        // horizontal divider.
        dividerButton.setLayoutParams(new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        mAllowButton = new Button(context);
        buttonLayout.addView(mAllowButton);
        mAllowButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        mAllowButton.setBackgroundColor(Color.TRANSPARENT);
        mAllowButton.setGravity(Gravity.CENTER);
        mAllowButton.setAllCaps(false);
        mAllowButton.setTextColor(Garsadex_f.Garsadex_b.Garsadex_rH);
        mAllowButton.setText(Garsadex_f.Garsadex_c.K2);
        mAllowButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonBgDrawable = new ButtonBackgroundDrawable(Garsadex_f.Garsadex_b.Garsadex_xN, 0, 0, UIHelper.dp2px(context,8), 0);
        mAllowButton.setBackground(buttonBgDrawable);
        mAllowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadLogEventListener == null) {
                    SFLogN.warn2("UploadLogEventDialogVie", "allow upload event ignored",
                            "mUploadLogEventListener is null");
                    return;
                }
                mUploadLogEventListener.onAllowUpload();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so the child measured heights read by fixScrollHeight are
        // current. Any exception from the resize is logged so the measure pass itself does not
        // fail.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            fixScrollHeight();
        } catch (Exception e) {
            SFLogN.warn("UploadLogEventDialogVie", "fixScrollHeight error happens", e);
        }
    }

    /**
     * 设置监听回调
     *
     * @param logEventListener 上传日志操作监听回调
     */
    public void setUploadLogEventListener(UploadLogEventListener logEventListener) {
        // A null argument is ignored, so an earlier listener stays in place and null cannot clear
        // it.
        if (logEventListener == null) {
            SFLogN.warn2("UploadLogEventDialogVie", "setUploadLogEventListener failed", "logEventListener is null");
            return;
        }
        mUploadLogEventListener = logEventListener;
    }
    /**
     * Chooses between two caps. On screens shorter than 640dp, the scroll area gets whatever
     * remains of 320dp after the image and button heights. Otherwise, content taller than 210dp is
     * cut to 210dp and scrolls.
     */
    private void fixScrollHeight() {
        ViewGroup.LayoutParams params = mScrollLayout.getLayoutParams();
        int scrollHeight = mScrollLayout.getMeasuredHeight();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Example at density 2.0: 640dp is 1280px, so a 1200px-tall screen takes this branch. With
        // a 285px image (142.5dp) and a 96px button, fixedHeight = 640 - 285 - 96 = 259px. This is
        // set even when the content is shorter than that.
        if (displayMetrics.heightPixels < UIHelper.dp2px(mContext,640)) {
            // set to min height
            SFLogN.info("UploadLogEventDialogVie", "screenHeight is to short, fix height now");
            int fixedHeight = UIHelper.dp2px(mContext,320) - mImageView.getMeasuredHeight() - mAllowButton.getMeasuredHeight();
            // setLayoutParams requests another layout, which calls onMeasure and this method
            // again. Returning when the height already matches stops that from repeating
            // endlessly.
            if (params.height == fixedHeight) {
                return;
            }
            params.height = fixedHeight;
            mScrollLayout.setLayoutParams(params);

            // updateViewLayout pushes the dialog window's current attributes so the window
            // re-measures around the new content height.
            if (mDialog != null) {
                mDialog.getWindow().getWindowManager().updateViewLayout(mDialog.getWindow().getDecorView(),
                        mDialog.getWindow().getAttributes());
            }
        } else if (scrollHeight > UIHelper.dp2px(mContext,210)) {
            // Example at density 3.0: 210dp is 630px, so a 900px scroll area is cut to 630px. On
            // the next pass the measured height is 630, not above it, so this branch is not
            // re-entered.
            SFLogN.info("UploadLogEventDialogVie", "scrollHeight is to high2, fix height now");
            params.height = UIHelper.dp2px(mContext,210);
            mScrollLayout.setLayoutParams(params);

            if (mDialog != null) {
                mDialog.getWindow().getWindowManager().updateViewLayout(mDialog.getWindow().getDecorView(),
                        mDialog.getWindow().getAttributes());
            }
        }
    }
    /**
     * 上传日志操作回调接口
     */
    public interface UploadLogEventListener {

        /**
         * 放弃点击
         */
        void onCancelUpload();

        /**
         * 允许上传
         */
        void onAllowUpload();
    }
}
