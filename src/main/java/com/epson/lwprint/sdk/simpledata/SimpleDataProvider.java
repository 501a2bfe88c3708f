/*
 * Serves a one-page print job. It reads a form template from the app's assets and replaces each
 * placeholder key in replaceMap with its value. It then hands the text to the renderer as an
 * in-memory UTF-8 stream. getStringContentData answers the content placeholder with contentData.
 * Margins get a default in the constructor. The last stream built is held in formDataInputStream
 * until the next page request or closeStreams releases it.
 */
package com.epson.lwprint.sdk.simpledata;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.epson.lwprint.sdk.LWPrintDataProvider;
import com.epson.lwprint.sdk.LWPrintLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * SimpleDataProvider
 */
public class SimpleDataProvider implements LWPrintDataProvider {

	private final String TAG = this.getClass().getSimpleName();
	
	/** AssetManager */
	protected AssetManager assetManager;
	
	/** 帳票フォームのファイル作成された帳票ファイルを指定するためのキー。 */
	static final String CONTENT_KEY = "__Content__";
	
	/** 余白のファイル作成された余白ファイルを指定するためのキー。 */
	static final String MARGINS_KEY = "__Margins__";
	
	/** 帳票フォームのファイル */
	protected String formData = "LWFormDataString.plist";

	/** 帳票 */
	protected String contentData = "Content";

	// プレースホルダ
	protected Map<String, String> replaceMap;
	
	// FormData
	protected InputStream formDataInputStream;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public SimpleDataProvider(Context context) {
		assetManager = context.getApplicationContext().getAssets();
		replaceMap = new HashMap<String, String>();
		// Margins start with a default, so a margins substitution happens even if setMargins is
		// never called.
		setReplaceData(MARGINS_KEY, "LWMarginsStandard");
	}

	/**
	 * 帳票ファイルを取得します。
	 * @return 帳票ファイル
	 */
	public String getContentData() {
		return contentData;
	}

	/**
	 * 帳票ファイルを設定します。
	 * @param contentData 帳票ファイル
	 */
	public void setContentData(String contentData) {
		this.contentData = contentData;
	}

	/**
	 * 余白ファイルを取得します。
	 * @return 余白ファイル
	 */
	public String getMargins() {
		if (replaceMap == null) return null;
		return replaceMap.get(MARGINS_KEY);
	}

	/**
	 * 余白ファイルを設定します。
	 * @param margins 余白ファイル
	 */
	public void setMargins(String margins) {
		// A null value is ignored, which keeps the earlier margins.
		if (margins == null) return ;
		replaceMap.put(MARGINS_KEY, margins);
	}

	/**
	 * 作成された帳票フォームデータのプレースホルダにデータを設定しているマップにデータを設定する。
	 * @param key プレースホルダ
	 * @param value プレースホルダに設定する値（ファイル）
	 */
	protected void setReplaceData(String key, String value) {
		if (replaceMap == null) replaceMap = new HashMap<String, String>();
		replaceMap.put(key, value);
	}
	
	/**
	 * Closes the stream from the last getFormDataForPage call. A close failure is only logged, and
	 * the field is cleared either way.
	 */
	public void closeStreams() {
		// FormData
		if (formDataInputStream != null) {
			try {
				formDataInputStream.close();
			} catch (IOException e) {
				LWPrintLogger.e(TAG, e.toString(), e);
			}
			formDataInputStream = null;
		}
	}
	
	/**
	 * @see LWPrintDataProvider#startOfPrint()
	 */
	@Override
	public void startOfPrint() {
		LWPrintLogger.d(TAG, "startOfPrint");
	}

	/**
	 * @see LWPrintDataProvider#endOfPrint()
	 */
	@Override
	public void endOfPrint() {
		LWPrintLogger.d(TAG, "endOfPrint");
	}

	/**
	 * @see LWPrintDataProvider#startPage()
	 */
	@Override
	public void startPage() {
		LWPrintLogger.d(TAG, "startPage");
	}

	/**
	 * @see LWPrintDataProvider#endPage()
	 */
	@Override
	public void endPage() {
		LWPrintLogger.d(TAG, "endPage");
	}

	/**
	 * @see LWPrintDataProvider#getNumberOfPages()
	 */
	@Override
	public int getNumberOfPages() {
		LWPrintLogger.d(TAG, "getNumberOfPages");
		// Reports one page whatever the content is.
		return 1;
	}

	/**
	 * @see LWPrintDataProvider#getFormDataForPage(int)
	 */
	@Override
	public InputStream getFormDataForPage(int pageIndex) {
		LWPrintLogger.d(TAG, "getFormDataForPage: pageIndex=" + pageIndex);
		// 帳票フォームファイルを読み込み、文字列置換を行った後、変換してレンダラーが読み込めるようにInputStreamを返す
		if (formDataInputStream != null) {
			try {
				formDataInputStream.close();
			} catch (IOException e) {
				LWPrintLogger.e(TAG, e.toString(), e);
			}
			formDataInputStream = null;
		}
		try (InputStream is = assetManager.open(formData);
				BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without their line breaks, so the template's newlines are gone
			// before substitution.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			String str = sb.toString();

			// プレースホルダに実際の値を設定する
			for (Map.Entry<String, String> e : replaceMap.entrySet()) {
				// replaceAll reads each key as a regular expression and each value as a
				// replacement pattern, where $ and \ have meaning. For example, with the default
				// entry, every occurrence of __Margins__ becomes LWMarginsStandard.
				str = str.replaceAll(e.getKey(), e.getValue());
			}

			// InputStreamに変換
			formDataInputStream = new ByteArrayInputStream(str.getBytes("utf-8"));
			LWPrintLogger.d(TAG, "getFormDataForPage: " + formData + "=" + formDataInputStream.available());
		} catch (IOException e) {
			LWPrintLogger.e(TAG, e.toString(), e);
		}
		return formDataInputStream;
	}

	/**
	 * @see LWPrintDataProvider#getStringContentData(String, int)
	 */
	@Override
	public String getStringContentData(String contentName, int pageIndex) {
		LWPrintLogger.d(TAG, "getStringContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);
		// Only the content placeholder name is answered. Any other name, including null, gets
		// null.
		if (CONTENT_KEY.equals(contentName)) {
			return contentData;
		}
		return null;
	}

	/**
	 * @see LWPrintDataProvider#getBitmapContentData(String, int)
	 */
	@Override
	public Bitmap getBitmapContentData(String contentName, int pageIndex) {
		LWPrintLogger.d(TAG, "getBitmapContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);
		// No images are supplied for any content name.
		return null;
	}

}
