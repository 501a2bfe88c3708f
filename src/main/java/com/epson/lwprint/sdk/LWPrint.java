/*
 * Connects an app to a label printer through a print controller. It keeps the printer information
 * and builds an LWPrintFormDraw from a data provider and the print settings. That object and the
 * current callback go to the controller before each print or preview; feed, resume and cancel pass
 * only the callback. Model-dependent values (resolution, model number, half cut, low speed, tape
 * kinds) are looked up by the "usbmdl" entry of the stored printer information, so
 * setPrinterInformation should come before printing, otherwise defaults apply. Status helpers read
 * single values from a status map fetched from the controller.
 */
package com.epson.lwprint.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.epson.lwprint.sdk.android.androidcore.PrintController;
import com.epson.lwprint.sdk.simpledata.SimpleDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LWPrint {
	
	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	// printer info
	Map<String, String> _printerInfo;
	// context
	Context context;
	// print control class
	PrintController _printController;
	// callback
	LWPrintCallback listener = null;
	// LWPrintDataProvider
	private LWPrintDataProvider provider = null;
	
	
	private boolean _cancelRequest = false;
	static {
	    // Runs once when the class is first initialized; if the native library cannot be found, an
	    // UnsatisfiedLinkError is thrown and the class cannot be used.
	    System.loadLibrary("LWPrint");
	}
	
	Map<String , Integer> mapPrinterStatus = null;
	/**
	* Get version of sdk.
	* @return version string.
	*/
	public final static String getVersion()
	{
	return LWPrintProductInformation.getVersion();
	}

	/**
	 * Constructor
	 */
	private LWPrint(){
        // The controller gets a back-reference to this instance; the constructor is private so
        // callers must go through the Context constructor.
        _printController = new PrintController();
        _printController.setCaller(this);
        Log.i("LW-Print SDK Ver." +getVersion(), "Copyright(C) Sample Vendor Inc. 2013-2019. All rights reserved.");
        
	}
	/**
	 * Constructor
	 * @param context Context
	 */
	public LWPrint(Context context) {
		// Chains to the private constructor, so the controller exists before the context is
		// stored.
		this();
        this.context = context;
    }
	/**
	 * Return Context delivered from constructor.
	 * @return Context
	 */
    public Context getContext(){
    	return this.context;
    }
    /**
     * Return Callback delivered from setCallback.
     * @return Callback
     */
    public LWPrintCallback getCallback(){
    	return this.listener;
    }
    /**
     * Set callback. This callback setting is valid until next setting.
     * @param listener
     */
    public void setCallback(LWPrintCallback listener) {
    	
    	this.listener = listener;
    	
    }

    /**
     * Progress of print. Used for polling.
     * @return Progress of print.
     */
    public float getProgressOfPrint(){
    	return _printController.getProgressOfPrint();
    }
	/**
     * Page number of printing.
     * @return page number
     */
    public int getPageNumberOfPrinting() {
        // This getter, fetchPrinterStatus and getDeviceInformation share the lock on this
        // instance; the print, preview, feed, resume and cancel calls do not take it.
        synchronized (this) {
            return _printController.getPageNumberOfPrinting();
        }
    }
    
    /**
     * Printer information of connected printer, as stored by "setPrinterInformation".
     * @return printerInformation Key-Value array.
     */
    public Map<String, String> getPrinterInformation(){
	return _printerInfo;
    }
    /**
     * Set printer information and store it.
     * 
     * @param printerInformation Key-Value array.
     */
    public void setPrinterInformation(Map<String, String> printerInformation){
    	_printController.setPrinterInformation(printerInformation);
    	
    	// The stored map is the one read back from the controller rather than the argument itself,
    	// and every model lookup below keys off its "usbmdl" entry.
    	_printerInfo = _printController.getPrinterInformation();
    	if (_printerInfo != null) {
	LWPrintLogger.d(TAG, "setPrinterInformation: " + _printerInfo.toString());
    	}
    }
    
    /**
     * Start print of label
     * @param provider LWPrintDataProvider
     * @param printInformation Key-Value array
     */
	public void doPrint(LWPrintDataProvider provider, Map<String, Object> printInformation) {
		doPrint(provider, printInformation, null);
	}
	
	/**
	 * Start print of bitmap
	 * @param bitmap Target bitmap for printing
	 * @param printInformation Key-Value array
	 */
	public void doPrint(Bitmap bitmap, Map<String, Object> printInformation) {
		doPrint(null, printInformation, bitmap);
	}
	
	/**
	 * Shared path for both public doPrint overloads: the provider supplies label content, and the
	 * bitmap, when given, is the image to print.
	 */
	public void doPrint(LWPrintDataProvider provider, Map<String, Object> printInformation, Bitmap bitmap) {
		
		// A null settings map or a print already in progress ends the call silently, with no
		// callback.
		if(printInformation == null)return;
		
	    if(_printController.isPrinting())return;
	    
	    if (provider == null) {
	    	// Without a provider, a SimpleDataProvider built from the stored context is used, so
	    	// the Context constructor must have received a usable context.
	    	provider = new SimpleDataProvider(getContext());
	    }
	    this.provider = provider;
	    
	    LWPrintFormDraw draw = new LWPrintFormDraw(provider);
	    
	    int tapeWidth = 0;
	    if (printInformation.containsKey("ParameterKeyTapeWidth")) {
	    	Object obj = printInformation.get("ParameterKeyTapeWidth");
	    	if (obj instanceof Integer) {
	    		tapeWidth = ((Integer)obj).intValue();
	    	}
	    }
	    draw.setTapeWidth(tapeWidth);
	    
	    // Tape width must be 1 to 7; a missing key, a non-Integer value or an out-of-range number
	    // such as 9 falls back to 5, while 3 is kept.
	    if (draw.getTapeWidth() < 1 || draw.getTapeWidth() > 7) {
	    	draw.setTapeWidth(5);
	    }
	    
	    draw.setResolution(getResolution());
	    draw.setModelNumber(getModelNumber());
	    
	    _printController.setDrawCallback(draw);
	    
	    // The callback is handed over on every call, so a setCallback made after this point only
	    // takes effect on the next operation.
	    _printController.setDelegate(listener);
	    
	    // With the "ParameterKeyHarrier" key present, whatever its value, the bitmap is passed on
	    // unrotated.
	    if (printInformation.containsKey("ParameterKeyHarrier")) {
	    	//Harrierの場合
	    	_printController.doPrint(printInformation, bitmap);
			return;
	    }
	    
	    Bitmap rotedBitmap = null;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// A positive angle turns the image clockwise, so a 100x40 bitmap becomes 40x100 with
			// filtering on.
			matrix.postRotate(90);
			rotedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	    
	    // The rotated bitmap stays null when printing from a provider.
	    _printController.doPrint(printInformation, rotedBitmap);
	    
	    return;
	}
	
	
	
	/**
	 * Create Image for preview function.
	 * @param provider LWPrintDataProvider
	 * @param printInformation Key-Value array
	 * @return Bitmap
	 */
	public Bitmap getLabelImage(LWPrintDataProvider provider, Map<String, Object> printInformation) {
		return getLabelImage(provider, printInformation, -1);
	}
	
	/**
	 * Create Image for preview function.
	 * @param provider LWPrintDataProvider
	 * @param printInformation Key-Value array
	 * @param maxPageNum page argument passed to the preview
	 * @return Bitmap
	 */
	public Bitmap getLabelImage(LWPrintDataProvider provider, Map<String, Object> printInformation, int maxPageNum) {
		// Unlike doPrint, this neither checks for a running print nor replaces a null provider,
		// and it swaps the controller's draw callback and delegate. The two-argument overload
		// passes -1 as the page argument.
		if(printInformation == null)return null;
	    
	    this.provider = provider;
	    
	    LWPrintFormDraw draw = new LWPrintFormDraw(provider);
	    
	    int tapeWidth = 0;
	    if (printInformation.containsKey("ParameterKeyTapeWidth")) {
	    	Object obj = printInformation.get("ParameterKeyTapeWidth");
	    	if (obj instanceof Integer) {
	    		tapeWidth = ((Integer)obj).intValue();
	    	}
	    }
	    draw.setTapeWidth(tapeWidth);	    
	    if (draw.getTapeWidth() < 1 || draw.getTapeWidth() > 7) {
	    	draw.setTapeWidth(5);
	    }
	    
	    draw.setResolution(getResolution());
	    draw.setModelNumber(getModelNumber());
	    
	    _printController.setDrawCallback(draw);
	    
	    _printController.setDelegate(listener);
	    
	    return _printController.getPreviewImage(maxPageNum);
	}
	
	/**
	 * Create Image for preview function.(all pages)
	 * @param provider LWPrintDataProvider
	 * @param printInformation Key-Value array
	 * @return Bitmap
	 */
	public List<Bitmap> getLabelImages(LWPrintDataProvider provider, Map<String, Object> printInformation) {
		// Same setup as getLabelImage, but the controller returns images for all pages.
		if(printInformation == null)return null;
	    
	    this.provider = provider;
	    
	    LWPrintFormDraw draw = new LWPrintFormDraw(provider);
	    
	    int tapeWidth = 0;
	    if (printInformation.containsKey("ParameterKeyTapeWidth")) {
	    	Object obj = printInformation.get("ParameterKeyTapeWidth");
	    	if (obj instanceof Integer) {
	    		tapeWidth = ((Integer)obj).intValue();
	    	}
	    }
	    draw.setTapeWidth(tapeWidth);	    
	    if (draw.getTapeWidth() < 1 || draw.getTapeWidth() > 7) {
	    	draw.setTapeWidth(5);
	    }
	    
	    draw.setResolution(getResolution());
	    draw.setModelNumber(getModelNumber());
	    
	    _printController.setDrawCallback(draw);
	    
	    _printController.setDelegate(listener);
	    
	    return _printController.getPreviewImages();
	}
	/**
	 * Tape feed.
	 * 
	 * @param distance feeding length 
	 */
	public void doTapeFeed(int distance) {

		// Feed, resume and cancel only refresh the callback, leaving the last draw callback in
		// place.
		_printController.setDelegate(listener);	
		_printController.doTapeFeed(distance);
		
		return;
	}
	
	/**
	 * Resume print.
	 */
	public void resumeOfPrint() {		

		_printController.setDelegate(listener);	
		_printController.resumeOfPrint();
		
		return;
	}
	
	/**
	 * Cancel print.
	 */
	public void cancelPrint() {

		_printController.setDelegate(listener);	
		_printController.cancelPrint();
		
		return;
	}
	
	/**
     * Get status data for the printer.
     * @return printerStatus Key-Value array.
     */
    public Map<String, Integer> fetchPrinterStatus(){
        synchronized (this) {
            return _printController.fetchPrinterStatus();
        }
    }
    
    /**
     * Get information data of printer.
     * @return printerInformation
     */   
    public Map<String, String> getDeviceInformation(){
        synchronized (this) {
            return _printController.getDeviceInformation();
        }
    }
    
    /**
     * Reads "StatusKeyTapeWidth". A missing map, key or value gives -2, which the range check
     * turns into 0; values from -1 to 11 pass, so 12 becomes 0 and -1 stays -1.
     */
    public int getTapeWidthFromStatus(Map<String, Integer> printerStatus){
    	
    	int tapeWidth;
    	if (printerStatus != null
    			&& printerStatus.containsKey("StatusKeyTapeWidth")
    			&& printerStatus.get("StatusKeyTapeWidth") != null) {
    		tapeWidth = printerStatus.get("StatusKeyTapeWidth");
    	}
    	else {
    		tapeWidth = -2;
    	}
    	if (tapeWidth < -1 || tapeWidth > 11) {
    		tapeWidth = 0;
    	}
    	
    	LWPrintLogger.d(TAG, "getTapeWidthFromStatus(): " + tapeWidth);
    	
    	return tapeWidth;
    }
    
    public int getTapeKindFromStatus(Map<String, Integer> printerStatus){
    	
    	int tapeKind;
    	if (printerStatus != null
    			&& printerStatus.containsKey("TR")
    			&& printerStatus.get("TR") != null) {
    		tapeKind = printerStatus.get("TR");
    	}
    	else {
    		tapeKind = 0;
    	}
    	if (tapeKind != 0) {
    		tapeKind = 0;
    	}
    	
    	LWPrintLogger.d(TAG, "getTapeKindFromStatus(): " + tapeKind);
    	
    	return tapeKind;
    }
    
    public int getDeviceErrorFromStatus(Map<String, Integer> printerStatus){
    	LWPrintLogger.d(TAG, "getDeviceErrorFromStatus(): " + _printController.getDeviceErrorFromStatus(printerStatus));
    	
    	return _printController.getDeviceErrorFromStatus(printerStatus);
    }
    
    /**
     * Parses the comma-separated "Kind of Tape" entry, so "1,2,x" gives [1, 2]; entries with
     * spaces such as " 2" fail to parse and are dropped, and no entry gives an empty list.
     */
    public List<Integer> getKindOfTape(){

    	String istrModelName = "";
    	if (_printerInfo != null
    			&& _printerInfo.containsKey("usbmdl")
    			&& _printerInfo.get("usbmdl") != null) {
    		istrModelName = _printerInfo.get("usbmdl");
    	}
    	
    	LWPrintProductInformation productinfo = new LWPrintProductInformation();
    	Map<String, String> info = productinfo.getInformation(istrModelName);
    	
    	String istrKindOfTape = null;
    	if (info != null) {
    		istrKindOfTape = info.get("Kind of Tape");
    	}

    	List<Integer> destList = new ArrayList<Integer>();
    	if (istrKindOfTape != null) {
    		String[] srcList = istrKindOfTape.split(",");
    		int count = srcList.length;
    		for(int i = 0; i<count; i++) {
    			try {
    				int value = Integer.parseInt(srcList[i]);
    				destList.add(value);
    			}
    			catch (NumberFormatException e) {
    				// skip entries that are not numbers
    			}
    		}
    	}
    	return destList;
    }
    
    public String getModelName(){
		// Null when no printer information has been set.
		return (_printerInfo != null ? _printerInfo.get("usbmdl") : null);
	}
    /**
     * Falls back to 360 when there is no information for the model, no "Resolution" entry, or a
     * non-numeric one.
     */
    public int getResolution(){
    	
    	String istrModelName = "";
    	if (_printerInfo != null
    			&& _printerInfo.containsKey("usbmdl")
    			&& _printerInfo.get("usbmdl") != null) {
    		istrModelName = _printerInfo.get("usbmdl");
    	}
    	LWPrintProductInformation printerinfo = new LWPrintProductInformation();
    	Map<String, String> info = printerinfo.getInformation(istrModelName);
		int intResolutionDefault =  360;
		int intResolution;
		if (info != null) {
			String istrResolution = info.get("Resolution");
			if (istrResolution != null) {
				try {
					intResolution = Integer.parseInt(istrResolution);
				}
				catch (NumberFormatException e) {
					intResolution = intResolutionDefault;
				}
			}
			else {
				intResolution = intResolutionDefault;
			}
		}
		else {
			intResolution = intResolutionDefault;
		}
		
		LWPrintLogger.d(TAG, "getResolution(): " + intResolution);
		
		return intResolution;
    }
    /**
     * True only when the model's "Halfcut" entry equals "YES" in any letter case.
     */
    public boolean isSupportHalfCut(){
    	
    	String istrModelName = "";
    	if (_printerInfo != null
    			&& _printerInfo.containsKey("usbmdl")
    			&& _printerInfo.get("usbmdl") != null) {
    		istrModelName = _printerInfo.get("usbmdl");
    	}
    	LWPrintProductInformation printerinfo = new LWPrintProductInformation();
    	Map<String, String> info = printerinfo.getInformation(istrModelName);
		boolean blnSupportHalfCut = false;
		if (info != null) {
			String istrHalfcut = info.get("Halfcut");
			if (istrHalfcut != null
					&& "YES".equalsIgnoreCase(istrHalfcut)) {
				blnSupportHalfCut = true;
			}
		}
		
		LWPrintLogger.d(TAG, "isSupportHalfCut(): " + blnSupportHalfCut);
		
		return blnSupportHalfCut;
    }
    /**
     * True only when the model's "LowSpeed" entry equals "YES" in any letter case.
     */
    public boolean isPrintSpeedSupport(){
    	
    	String istrModelName = "";
    	if (_printerInfo != null
    			&& _printerInfo.containsKey("usbmdl")
    			&& _printerInfo.get("usbmdl") != null) {
    		istrModelName = _printerInfo.get("usbmdl");
    	}
    	LWPrintProductInformation printerinfo = new LWPrintProductInformation();
    	Map<String, String> info = printerinfo.getInformation(istrModelName);
		boolean blnSupportPrintSpeed = false;
		if (info != null){
			String istrLowSpeed = info.get("LowSpeed");
			if (istrLowSpeed != null
					&& "YES".equalsIgnoreCase(istrLowSpeed)) {
				blnSupportPrintSpeed = true;
			}
		}
		
		LWPrintLogger.d(TAG, "isPrintSpeedSupport(): " + blnSupportPrintSpeed);
		
		return blnSupportPrintSpeed;
    }
    /**
     * Falls back to 1000 in the same three cases as getResolution; the result configures the form
     * drawing in doPrint and the previews.
     */
    private int getModelNumber(){
    	
    	String istrModelName = "";
    	if (_printerInfo != null
    			&& _printerInfo.containsKey("usbmdl")
    			&& _printerInfo.get("usbmdl") != null) {
    		istrModelName = _printerInfo.get("usbmdl");
    	}
    	LWPrintProductInformation printerinfo = new LWPrintProductInformation();
    	Map<String, String> info = printerinfo.getInformation(istrModelName);
		int intModelNumberDefault =  1000;
		int intModelNumber;
		if (info != null) {
			String istrModelNumber = info.get("Model Number");
			if (istrModelNumber != null) {
				try {
					intModelNumber = Integer.parseInt(istrModelNumber);
				}
				catch (NumberFormatException e) {
					intModelNumber = intModelNumberDefault;
				}
			}
			else {
				intModelNumber = intModelNumberDefault;
			}
		}
		else {
			intModelNumber = intModelNumberDefault;
		}
		
		LWPrintLogger.d(TAG, "getModelNumber(): " + intModelNumber);
		
		return intModelNumber;
    }
    
    
    

}
