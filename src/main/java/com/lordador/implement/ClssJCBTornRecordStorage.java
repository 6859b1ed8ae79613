/*
 * Process-wide singleton that keeps at most one JCB torn record in memory: add replaces it, read
 * returns it or null, and clearAll drops it.
 */
package com.lordador.implement;

import com.lordador.clsskernel.ClssJCBTornCallback;

/*****************************************************************
 * ClssJCBTornRecordStorage类
 */
public class ClssJCBTornRecordStorage extends ClssJCBTornCallback {
	private static volatile ClssJCBTornRecordStorage instance = null;
	private byte[] torn_record = null;

	public static ClssJCBTornRecordStorage getInstance() {
		synchronized (ClssJCBTornRecordStorage.class) {
			if (instance == null)
				instance = new ClssJCBTornRecordStorage();
		}

		return instance;
	}

	@Override
	public boolean add(byte[] record)
	{
		// Always reports success; each add overwrites the earlier record rather than queuing it.
		this.torn_record =record;
		return true;
	}

	@Override
	public byte[] read()

	{
		return this.torn_record;
	}
	@Override
	public void clearAll()
	{
		torn_record = null;
	}
}
