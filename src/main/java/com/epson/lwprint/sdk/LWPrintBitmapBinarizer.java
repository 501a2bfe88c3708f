package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

/**
 * All settings are static, so they are shared by every caller in the process, and a change affects
 * later conversions from any thread.
 */
public class LWPrintBitmapBinarizer { 
    static {
        System.loadLibrary("LWPrint");
    }
 
    /**
     * Use the default look up table (lut) when it is true.
     */
    public static Boolean useDefaultTable = true;
    
    /**
     * use default lut low speed when it is true
     */
    public static Boolean isLowSpeed = false;
    
    /**
     * tape width for the lut (when useDefaultTable is false)
     */
    public static int tapeWidth = 5;
    
    /**
     * tape kind for the lut (when useDefaultTable is false)
     */
    public static int tapeKind = 0;
    

    
    /**
     * Binarize method. (ARGB8888 to ARGB8888)
     * @param src  Source bitmap data.
     * @param dstwidth   Size of destination width.
     * @param dstheight  Size of destination height.
     * @param thValue    Threshold value.
     * @param ThMethod   Threshold method.
     * @return Destination bitmap data.
     */
    public static Bitmap convertByThreshold(Bitmap src, int dstwidth, int dstheight, int thValue, int ThMethod){
        // This path uses no lookup table; only the dither and screen paths call setLut. Returns
        // null when the native step reports failure.
        Bitmap dest = convertBitmapSize(src, dstwidth, dstheight);
    	if(!nativeConvertByThreshold(dest, thValue, ThMethod)) {
    		return null;
    	}
    	return dest;
    }
    
    /**
     * Binarize method. (ARGB8888 to ARGB8888)
     * @param src  Source bitmap data.
     * @param dstwidth   Size of destination width.
     * @param dstheight  Size of destination height.
     * @param thValue    Threshold value
     * @return Destination bitmap data.
     */
    public static Bitmap convertByDither(Bitmap src, int dstwidth, int dstheight, int thValue) {
        // The table is rebuilt on every call from the current static settings, so those settings
        // must be in place before converting.
        setLut();
        Bitmap dest = convertBitmapSize(src, dstwidth, dstheight);
        if(!nativeConvertByDither(dest, thValue, lookUpTable)) {
    		return null;
    	}
        return dest;
    }
    
    /**
     * Binarize method. (ARGB8888 to ARGB8888)
     * @param src  Source bitmap data.
     * @param dstwidth   Size of destination width.
     * @param dstheight  Size of destination height.
     * @param thValue    Threshold value
     * @return Destination bitmap data.
     */
    public static Bitmap convertByScreen(Bitmap src, int dstwidth, int dstheight, int thValue) {
        setLut();
        Bitmap dest = convertBitmapSize(src, dstwidth, dstheight);
        if(!nativeConvertByScreen(dest, thValue, lookUpTable)) {
    		return null;
    	}
        return dest;
    }

    /**
     * Scale source bitmap onto a white canvas of the given size.
     * @param bm source bitmap
     * @return convert bitmap, or null if a size is 0
     */
    private static Bitmap convertBitmapSize(Bitmap bm, int dstwidth, int dstheight){
        if (dstwidth == 0 || dstheight == 0) {
            return null;
        }
        RectF dstRectF = new RectF(0.0f, 0.0f, bm.getWidth(), bm.getHeight());
        RectF rectF = new RectF(0.0f, 0.0f, dstwidth, dstheight);        
        Matrix matrix = new Matrix();
        // FILL stretches each axis separately and ignores aspect ratio: 100x50 drawn onto 200x200
        // scales width by 2 and height by 4.
        matrix.setRectToRect(dstRectF, rectF, Matrix.ScaleToFit.FILL);
        Bitmap canvasbm = Bitmap.createBitmap(dstwidth, dstheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasbm);
        // Transparent parts of the source come out white, not transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, matrix, new Paint());
        return canvasbm;
    }
    
    /**
     * Set lookup table for color convert
     * @param customLUT lookup table
     */
    public static void setLookupTable(byte[] customLUT){
        // Ignored while useDefaultTable is true, so set that to false first.
        if(!(useDefaultTable)) {
            customLookUpTable = customLUT;
        }
    }
    
    // --------------------- native method --------------------
    
    
    /**
     * Binarizing by threshold method.
     * @param bitmapData Conversion of bitmap data
     * @param thData Binarize threshold value.
     * @param thMethod Binarization method.
     */
    private native static boolean nativeConvertByThreshold(Bitmap bitmapData,
                                 int thData, int thMethod);

    /**
     * Binarizing by matrix method.
     * @param bitmapData Conversion of bitmap data
     * @param thData Binarize threshold value.
     * @param lutData Lookup table
     */
    private native static boolean nativeConvertByDither(Bitmap bitmapData,
                               int thData, byte[] lutData);

    /**
     * Binarizing by screen method.
     * @param bitmapData Conversion of bitmap data
     * @param thData Binarize threshold value.
     * @param lutData Lookup table
     */
    private native static boolean nativeConvertByScreen(Bitmap bitmapData,
                               int thData, byte[] lutData);
        
    
    private static byte[] lookUpTable = null;
    
    private static byte[] customLookUpTable = null;
    
    private static int modelNumber = 1001; //default value: used when setModelNumber is not called or setModelNumberFromUsbmdl fails.
    
    /**
     * モデル番号を指定します。 <br>
     * モデル番号を指定しない場合 (本メソッド、もしくはsetModelNumberFromUsbmdlを呼び出さない場合) 1001 が指定されます。 
     * @param number
     */
    public static void setModelNumber(int number) {
    	modelNumber = number;
    }
    
    /**
     * usbmdlで機器情報を読み込み、モデル番号を指定します。
     * 読み込みに失敗した場合は、モデル番号を設定しません。
     * @param usbmdl
     */
    public static void setModelNumberFromUsbmdl(String usbmdl) {
    	
    	LWPrintProductInformation printerinfo = new LWPrintProductInformation();
    	Map<String, String> info = printerinfo.getInformation(usbmdl);
    	// An unknown model leaves modelNumber unchanged, and so does a Model Number entry that is
    	// not a number.
    	if (info == null || info.size() == 0) {
    		return;
    	}
    	
    	String modelNumberString = info.get("Model Number");
    	if (modelNumberString != null) {
			try {
				modelNumber = Integer.parseInt(modelNumberString);
			}
			catch (NumberFormatException e) {
				// keep the current model number
			}
		}
    }
    
    private static void setLut() {
        // When useDefaultTable is false, the table given to setLookupTable is used, or without one
        // the table for the tape parameters. Otherwise the default table for modelNumber and
        // isLowSpeed is used.
        if(!useDefaultTable && customLookUpTable != null){
            lookUpTable = customLookUpTable;
        } else if(!useDefaultTable){
            lookUpTable = LWPrintLookUpTable.getLutWithParameters(modelNumber, isLowSpeed, tapeKind, tapeWidth);
        } else {
        	lookUpTable = LWPrintLookUpTable.getLut(modelNumber, isLowSpeed);
        }
    }

}
