package com.umeng.update;

/**
 * Stand-in for the Umeng update callback. updateStatus 0 = an update exists, 1 = none.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
