package com.velnedor.socrates.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.socrates.interfaceDef.CommonInterface;
import com.velnedor.timer.BaseTimerHandler;
import com.velnedor.utils.CommonLogger;

/**
 * Timer callback: when the timer fires, timerJob posts messageCode to the main-thread handler and
 * logs a timeout.
 */
public class CommonTimerHandler extends BaseTimerHandler implements CommonInterface {
	// Constants
	public static final int DEFAULT_TIMEOUT = 30000;
	
	// member variables
	private Handler mainThreadHandler;
	private String timerType = "";
	private int messageCode;

	public CommonTimerHandler(Handler mainThreadHandler, int msgCode) {
		this.mainThreadHandler = mainThreadHandler;
		messageCode = msgCode;
	}
	
	protected void timerJob() {
		Message msg = mainThreadHandler.obtainMessage(messageCode);
		mainThreadHandler.sendMessage(msg);
		// For any code other than MSG_CONNECT_TIMER_STOP or MSG_BIND_TIMER_STOP, timerType keeps its
		// earlier value, which starts empty, so the log has no prefix.
		if (messageCode == MSG_CONNECT_TIMER_STOP)
			timerType = "Connect";
		if (messageCode == MSG_BIND_TIMER_STOP)
			timerType = "Bind";
		CommonLogger.log(getClass().getSimpleName(), timerType + " process is stopped due to timeout!");
	}
}
