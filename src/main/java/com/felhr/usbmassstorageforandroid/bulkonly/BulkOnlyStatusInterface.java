/*
 * Callbacks for a bulk-only operation's start result, the data it delivers and its final command
 * status.
 */
package com.felhr.usbmassstorageforandroid.bulkonly;

import commandwrappers.CommandStatusWrapper;

public interface BulkOnlyStatusInterface {

	public void onOperationStarted(boolean inSuccess);
	public void onDataToHost(byte[] inData);
	public void onOperationCompleted(CommandStatusWrapper inCsw);
}
