/*
 * Tells whether Runtime.maxMemory, the heap limit of this VM, is below 64 MiB.
 */
package com.velnedor.device;

public class SystemInfoUtils
{
	/**
	 * A VM whose heap may grow to less than this counts as low on heap.
	 */
	public static final long LOW_HEAP_SIZE = 64L * 1024 * 1024;
	
	public static boolean detectLowHeapSize()
	{
		return (Runtime.getRuntime().maxMemory() < LOW_HEAP_SIZE);
	}
}
