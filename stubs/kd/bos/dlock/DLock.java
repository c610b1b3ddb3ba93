/*
 * Stand-in for the host platform: a distributed lock, here an in-process lock per key.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
	
	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
	
	private final ReentrantLock lock;
	
	private DLock(ReentrantLock lock) {
		this.lock = lock;
	}
	
	public static DLock create(String key) {
		return new DLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
	}
	
	public boolean tryLock(long timeout) throws InterruptedException {
		return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Releases the lock; does nothing when this thread does not hold it.
	 */
	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
