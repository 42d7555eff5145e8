package com.velnedor.timer;

import com.velnedor.commonInterface.BaseThread;

/**
 * A timer that ends at once: it stops the given thread as stopped by the user, off the calling
 * (UI) thread, since stopping may wait on the network.
 */
public class FakeTimerExecutor extends Thread
{
	public static final int STOP_BY_USER = 82101;
	
	private BaseThread baseThread;
	
	public FakeTimerExecutor(BaseThread baseThread)
	{
		this.baseThread = baseThread;
		this.start();
	}
	
	@Override
	public void run()
	{
		this.baseThread.shutdown(STOP_BY_USER);
	}
}
