package com.velnedor.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs timerJob once on the main thread when the timer ends, unless cancelTimer comes first.
 */
public abstract class BaseTimerHandler
{
	public static final int DEFAULT_TIMER_TIMEOUT = 30000;
	
	private Handler timerHandler = new Handler(Looper.getMainLooper());
	
	private Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			timerJob();
		}
	};
	
	protected abstract void timerJob();
	
	public void setTimer()
	{
		this.setTimer(DEFAULT_TIMER_TIMEOUT);
	}
	
	public void setTimer(int timeout)
	{
		this.timerHandler.removeCallbacks(this.timerRunnable);
		this.timerHandler.postDelayed(this.timerRunnable, timeout);
	}
	
	public void cancelTimer()
	{
		this.timerHandler.removeCallbacks(this.timerRunnable);
	}
}
