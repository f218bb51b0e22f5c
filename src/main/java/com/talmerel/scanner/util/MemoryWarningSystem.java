package com.talmerel.scanner.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

/**
 * Watches the heap. It holds a reserve of memory that an OutOfMemoryError handler gives back with
 * {@link #freeHedgeData()}, so the handler can still report and clean up.
 */
public final class MemoryWarningSystem {

	private static final int HEDGE_SIZE = 4 * 1024 * 1024;

	private static final MemoryWarningSystem INSTANCE = new MemoryWarningSystem();

	private byte[] hedgeData = new byte[HEDGE_SIZE];

	private final MemoryPoolMXBean tenuredPool = findTenuredPool();

	private MemoryWarningSystem() {
	}

	public static MemoryWarningSystem getInstance() {
		return INSTANCE;
	}

	public synchronized void freeHedgeData() {
		hedgeData = null;
	}

	/**
	 * @param fraction a share of the maximum memory, e.g. 0.8
	 * @return true when the tenured pool (or, without one, the heap) uses at least that share of its maximum
	 */
	public boolean hasUsageThresholdLevel(double fraction) {
		long used;
		long max;
		MemoryUsage usage = tenuredPool != null ? tenuredPool.getUsage() : null;
		if (usage != null && usage.getMax() > 0) {
			used = usage.getUsed();
			max = usage.getMax();
		}
		else {
			Runtime runtime = Runtime.getRuntime();
			used = runtime.totalMemory() - runtime.freeMemory();
			max = runtime.maxMemory();
		}
		return used >= fraction * max;
	}

	/**
	 * @return the heap pool that supports a usage threshold (the tenured or old generation), or null
	 */
	private static MemoryPoolMXBean findTenuredPool() {
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
				return pool;
			}
		}
		return null;
	}
}
