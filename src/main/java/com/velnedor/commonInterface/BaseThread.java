/*
 * Declares one method, shutdown, taking an int reason code, nothing more.
 */
package com.velnedor.commonInterface;

/**
 * A worker thread that can be told to stop, with the reason code it reports back.
 */
public interface BaseThread
{
	void shutdown(int reasonCode);
}
