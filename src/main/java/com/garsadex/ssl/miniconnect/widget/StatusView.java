/*
 * Shows a two-part connection indicator made of two ImageViews from an inflated layout added to
 * this LinearLayout. setStatus shows coloured images for connected and grey ones for disconnected.
 * For connecting it runs an endless animation that shifts the highlight from the head image to the
 * tail through alpha and image changes. One ValueAnimator counting 0 to 200 serves the view's
 * whole life and is restarted or cancelled as the status changes.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.ssl.miniconnect.R;

public class StatusView extends LinearLayout {

    ImageView mHeadStatus;
    ImageView mTailStatus;

    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0,200);

    public static final int CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int DISCONNECTED = 2;

    public StatusView(Context context) {
        super(context);
        initViews(context);
    }

    public StatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = 21)
    public StatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context){

        // With a null parent the inflated root's own layout attributes are ignored; addView then
        // attaches it with default params.
        View statusView = LayoutInflater.from(context).inflate(R.layout.connect_status,null);

        mHeadStatus = (ImageView) statusView.findViewById(R.id.iv_connect_status1);
        mTailStatus = (ImageView) statusView.findViewById(R.id.iv_connect_status2);
        addView(statusView);
    }

    public void setStatus(int status){
        if (status == CONNECTING){
            // Returning while running keeps the loop from restarting at 0; it also skips
            // postInvalidate.
            if (mAnimator.isRunning()){
                return;
            }
            startConnectAnim();
        }else{
            if (mAnimator.isRunning()){
                // Any status other than CONNECTING stops the loop; a value matching neither
                // constant only cancels it and leaves the images as they are.
                mAnimator.cancel();
            }
            if (status == CONNECTED){
                mHeadStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state1_color));
                mTailStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state2_color));
            }else if (status == DISCONNECTED){
                mHeadStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state1_gray));
                mTailStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state2_gray));
            }
        }
        postInvalidate();
    }

    private void startConnectAnim(){

        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Clearing old listeners first stops each restart from stacking another listener on the
        // shared animator.
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Bands: below 10 the head is coloured at alpha 0.3 and the tail grey at full
                // alpha; 10 to 99 fades the head up, e.g. 50 gives 0.3 + 0.7 * 0.5 = 0.65; 100 to
                // 110 swaps to a grey head at full alpha and a coloured tail at 0.3; above 110
                // fades the tail up, e.g. 150 gives 0.65 and 200 gives 1.0.
                if (value != 0 && value >= 10){
                    if (value < 100){
                        mHeadStatus.setAlpha(0.3f + 0.7f * (value / 100f));
                    }else if (value <= 110){
                        mHeadStatus.setAlpha(1f);
                        mTailStatus.setAlpha(0.3f);
                        mHeadStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state1_gray));
                        mTailStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state2_color));
                    }else {
                        mTailStatus.setAlpha(0.3f + 0.7f * ((value - 100) / 100f));
                    }
                }else{
                    mHeadStatus.setAlpha(0.3f);
                    mTailStatus.setAlpha(1f);
                    mHeadStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state1_color));
                    mTailStatus.setImageDrawable(getResources().getDrawable(R.mipmap.connect_state2_gray));
                }
            }
        });
        mAnimator.start();
    }


}
