/*
 * Encodes bytes as a DataMatrix symbol in the native library, then paints the returned module grid
 * black onto a new ARGB bitmap framed by a margin on every side. The enum choices reach native
 * code as their declaration positions, so the order of constants matters. The static synchronized
 * method lets only one encode run at a time.
 */
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

public class LWPrintDataMatrix {
	
    static {
        System.loadLibrary("LWPrint");
    }
	public enum ShapeType
	{
		Square,
		Rectangle,
	}
	
	public enum PrefixType
	{
		None,
		FNC1,
		ReaderProgramming,
		Macro05,
		Macro06,
	}
	
    /**
     * Create DataMatrix
     * @param code_data	data
     * @param shape	ShapeType
     * @param prefix PrefixType
     * @param module_size	margin added on each side
     * @return Datamatrix bitmap, or null on error.
     */
    public static synchronized Bitmap makeCode(byte[] code_data, ShapeType shape, PrefixType prefix, int module_size){
    
    	// A null shape or prefix gives index -1.
    	int native_shape = Arrays.asList(ShapeType.values()).indexOf(shape);
    	int native_prefix = Arrays.asList(PrefixType.values()).indexOf(prefix);
    	
    	// Decodes with the platform default charset; a null array throws NullPointerException
    	// here.
    	LWPrintLogger.d("DataMatrix param: code:" + new String(code_data));
    	LWPrintLogger.d("DataMatrix param: shape:" + native_shape + " prefix:"+native_prefix);
    	
    	// As read below: [0] error code, where 30 means a further detail in [3]; [1] columns; [2]
    	// rows.
    	long[] info = new long[4];

    	byte[] bitmap = nativeGenerateDataMatrix(code_data, native_shape, native_prefix, info);
    	if (bitmap == null) {
    		LWPrintLogger.d("makeCode: encode error");
    		return null;
    	}
    	else if (info[0] != 0) {
    		if (info[0] ==30)
    			LWPrintLogger.w("DataMatrix encode other error:" + info[3]);
    		else
    			LWPrintLogger.w("DataMatrix encode parameter error:"+info[0]);
    		return null;
    	}

    	int nDestinationCol = (int)info[1];
    	int nDestinationRow = (int)info[2];
    	LWPrintLogger.d("DataMatrix: nDestinationCol:" + nDestinationCol + " nDestinationRow:" + nDestinationRow);

    	//Bitmapに戻す
    	Bitmap b = Bitmap.createBitmap(nDestinationCol + module_size * 2 , nDestinationRow + module_size * 2, Bitmap.Config.ARGB_8888);

		// A 10x10 grid with module_size 2 yields a 14x14 bitmap; pixels not drawn keep the new
		// bitmap's initial transparent value.
		Canvas canvas = new Canvas(b);
		
		float offset_x = module_size;
		float offset_y = module_size;
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setDither(true);
		p.setStyle(Paint.Style.FILL);
		for (int j = 0; j < nDestinationRow; j++) {
			  for (int i = 0; i < nDestinationCol; i++) {
			    // The grid is row-major, one byte per module: row 1, column 3 of 10 columns is
			    // index 13, drawn as one pixel at (offset+3, offset+1).
			    int b1 = bitmap[j * (nDestinationCol) + i] & 0xFF;
			    if (b1 != 0)
			    {
					canvas.drawRect(offset_x + i, offset_y + j, offset_x + i + 1, offset_y + j + 1, p);
			    }
			  }
			}
		
		return b;

    }
    
    // --------------------- native method --------------------
    
    private static native byte[]
	    nativeGenerateDataMatrix(
	    	final byte[] code,
	      int shape_type,
	      int prefix_type,
	      long[] arrayOut);
}
