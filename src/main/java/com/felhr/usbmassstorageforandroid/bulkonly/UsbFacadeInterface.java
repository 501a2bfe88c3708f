/*
 * Callbacks for data to the host, status bytes, a data-from-host length and a result code.
 */
package com.felhr.usbmassstorageforandroid.bulkonly;

public interface UsbFacadeInterface {

	public void dataToHost(byte[] inData);
	public void cswData(byte[] inData);
	public void dataFromHost(int inLength);
	public void cbwResponse(int resultCode);
	
}
