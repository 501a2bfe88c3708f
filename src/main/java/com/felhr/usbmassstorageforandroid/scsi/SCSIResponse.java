/*
 * Base type for parsed SCSI replies, each exposing its content as a Bundle.
 */
package com.felhr.usbmassstorageforandroid.scsi;

import android.os.Bundle;

public abstract class SCSIResponse {

    public abstract Bundle getReadableResponse();

}
