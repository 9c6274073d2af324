/*
 * Runs a callback at a fixed rate on a daemon Timer thread and lets it be paused and resumed
 * without losing its place in the cycle. Public calls move the state between INIT, RUNNING and
 * PAUSE, and a call made from the wrong state is only logged. Pause records the time since the
 * last run, and resume waits only for what remains.
 */
package com.garsadex.ssl.common;

import com.garsadex.bugreport.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleTimer {

	private static final String TAG = "RecordTimer";

	public static final int INIT	= 0;
	public static final int RUNNING = 1;
	public static final int PAUSE	= 2;
	public static final int CANCLE	= 3;


	private Timer			mTimer;
	private TimerTask		mTimerTask;

	private ScheduleTimerTask mScheduleTimerTask;

	private long	mDelay;
	private long	mPeriod;
	private int		mTimerState;

	private long	mTimerRunTime = 0;
	private long	mActiveTime = 0;
	boolean mTimerActived;

	public ScheduleTimer() {

		setTimerActiveTime(0);
		mTimerState = INIT;
	}

	public void start(ScheduleTimerTask task, long delay, long period) {
		if (mTimerState != INIT) {
			Log.error(TAG, "can not start an timer when it at state : "
					+ mTimerState);
			return;
		}
		mScheduleTimerTask = task;
		start(delay, period);
	}

	private void start(long delay, long period) {
		// A cancelled Timer cannot be reused, so each start discards the old one and
		// startTimerTask builds a fresh Timer.
		cancleTimerAndTask();
		startTimerTask(delay, period);
		mTimerState = RUNNING;
	}

	public void resume() {
		if (mTimerState != PAUSE) {
			Log.info(TAG, "can not resume an timer when it at state : "
					+ mTimerState);
			return;
		}
		startTimerTask(getTimerResumeDelay(), mPeriod);
		mTimerState = RUNNING;
	}

	public void pause() {
		if (mTimerState != RUNNING) {
			Log.error(TAG, "can not pause an timer when it at state : "
					+ mTimerState);
			return;
		}

		cancleTimerAndTask();
		updateTimerRunTime();
		mTimerState = PAUSE;
	}

	public void cancel() {
		cancleTimerAndTask();
		setTimerActiveTime(0);
		mTimerActived = false;
		mTimerState = INIT;
	}

	public void changeTimerIntervalTime(long delay, long period) {
		if (mTimerState == INIT) {
			Log.debug(TAG, "must start timer at first");
			return;
		}
		// cancel returns the state to INIT, so the private start reschedules the same callback
		// even when paused, leaving the timer RUNNING.
		cancel();
		start(delay, period);
	}

	public int getState() {
		return mTimerState;
	}

	public interface ScheduleTimerTask {
		void run();
	}

	private void cancleTimerAndTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void startTimerTask(long delay, long period) {
		mDelay = delay;
		mPeriod = period;
		// After a firing, resume passes delay = period - elapsed, so period - delay backdates by
		// the elapsed time: with period 1000, a pause 300 ms after a run resumes with delay 700
		// and active time now - 300, so later pauses still measure from that run.
		setTimerActiveTime(System.currentTimeMillis() - (mTimerActived ? mPeriod - delay : 0));

		mTimer = new Timer(true);
		mTimerTask = new ExecTimerTask();
		// A negative delay or a non-positive period schedules nothing and only logs.
		if (delay >= 0 && period > 0) {
			mTimer.scheduleAtFixedRate(mTimerTask, delay, period);
			Log.info(TAG, "set interval time : " + delay + "|" + period);
		} else {
			Log.error(TAG, "illegal interval time : " + delay + "|" + period);
		}
	}

	private class ExecTimerTask extends TimerTask {

		@Override
		public void run() {
			mScheduleTimerTask.run();
			// Stamped after the callback returns, so elapsed time counts from the end of the
			// callback.
			setTimerActiveTime(System.currentTimeMillis());
			mTimerActived = true;
		}
	}

	private synchronized void setTimerActiveTime(long activeTime) {
		if (activeTime > 0) {
			mActiveTime = activeTime;
		} else {
			mActiveTime = 0;
			mTimerRunTime = 0;
		}
	}

	/**
	 * update the run time of the task
	 */
	private synchronized void updateTimerRunTime() {
		mTimerRunTime = System.currentTimeMillis() - mActiveTime;
	}

	private synchronized long getTimerResumeDelay() {
		long resumeDelay = 0;

		if (mTimerActived) {
			// timer is active that completed at least one task
			resumeDelay = mPeriod - mTimerRunTime;
		} else {
			resumeDelay = mDelay - mTimerRunTime;
		}

		// Overdue time resumes immediately: period 1000 with 1200 ms elapsed gives 0.
		return (resumeDelay < 0) ? 0 : resumeDelay;
	}
}
