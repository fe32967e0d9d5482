/*
 * Keeps each array in one synchronized SparseArray, keyed by a rising counter, until it is read
 * once.
 */
package com.alnelia.nuan3.core;

import android.util.SparseArray;

/**
 * Hands a large byte array between activities in this process: only the int code travels in the Intent.
 */
public class ResultIPC {
	private static ResultIPC instance;
	private final SparseArray<byte[]> largeData = new SparseArray<>();
	private int sync = 0;

	public static synchronized ResultIPC get() {
		if (instance == null) {
			instance = new ResultIPC();
		}
		return instance;
	}

	public synchronized int setLargeByteArray(byte[] data) {
		// Codes start at 1, so -1 and 0 never name stored data.
		largeData.put(++sync, data);
		return sync;
	}

	public synchronized byte[] getLargeByteArray(int sync) {
		byte[] data = largeData.get(sync);
		// Reading removes the entry, so reading the same code a second time gives null.
		largeData.remove(sync);
		return data;
	}
}
