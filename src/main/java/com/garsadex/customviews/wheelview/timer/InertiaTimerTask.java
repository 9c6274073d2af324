/*
 * Runs one tick of a fling on a WheelView each time the timer fires. Each run shifts the view's
 * total scroll offset by one velocity step, slows the speed by 20 toward zero, and posts handler
 * message 1000. Once the speed is 20 or less, it cancels the view's scheduled future and posts
 * message 2000 instead.
 */
package com.garsadex.customviews.wheelview.timer;

import com.garsadex.customviews.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    private final WheelView mWheelView;
    private final float mFirstVelocityY;

    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks the velocity as not yet set, so the first run seeds it from the
        // fling velocity.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // The start speed is capped at ±2000: 3500 becomes 2000, so the first step is 2000/100
            // = 20 units, and the next is 1980/100, which truncates to 19.
            if (Math.abs(mFirstVelocityY) > 2000F) {
                if (mFirstVelocityY > 0) {
                    mCurrentVelocityY = 2000F;
                } else {
                    mCurrentVelocityY = -2000F;
                }
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        int velocityDistance = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - velocityDistance);
        if (!mWheelView.isLoop()) {

            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Without looping, scrolling is held between the first and last item. On reaching
            // either end, the offset is pinned there and the velocity is reset to ±40. The next
            // decrement leaves 20, which ends the fling on the following run.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top){
                top = mWheelView.getTotalScrollY() + velocityDistance;
            }else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom){
                bottom = mWheelView.getTotalScrollY() + velocityDistance;
            }
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY += 20.0F;
        } else {
            mCurrentVelocityY -= 20.0F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
