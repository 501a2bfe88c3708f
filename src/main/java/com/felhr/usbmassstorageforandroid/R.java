package com.felhr.usbmassstorageforandroid;

/**
 * Wrapper for resource identifier constants.
 */
public final class  R {

    private R() {}

    public static final class string{
    	public final static int app_name = 0x7f050000;

    	private string() {}
    }
    
    public static final class drawable{
    	public final static int ic_launcher = 0x7f030000;

    	private drawable() {}
    }
}
