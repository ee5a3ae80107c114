/*
 * Checks a license by downloading a JSON file named in the app's resources. initialize stores the
 * listener, reports success and reads the "licenser" resource, which is the JSON key to look up.
 * For that reason initialize has to run before checkLicense. checkLicense starts a Download with
 * no dialog. When it completes, the file is read, deleted and parsed, and the boolean stored under
 * that key becomes the result. A failed download is reported as unlicensed. Either way the
 * listener gets onLicenseChecked followed by onLicenseCheckEnd, and the download's receiver is
 * unregistered.
 */
package com.torrolio.framework;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class JBGLicenseManager implements ILicenseManager
{
	private static final String LOG_TAG = "JBGLicenseManager";

	private String sSku;
	/**
	 * JSON key whose boolean value decides the result, e.g. {"store": true} with key "store"
	 * passes.
	 */
	private String sLicenser;
	private ILicenseListener mListener;
	/**
	 * Kept so the completion callbacks can unregister its receiver.
	 */
	private Download mDownload;

	public JBGLicenseManager()
	{

	}

	@Override
	public void initialize(ILicenseListener listener)
	{
		mListener = listener;
		mListener.onInitializeComplete(true);
		sLicenser = ResourceManager.instance.getResourceString("licenser");
	}

	@Override
	public void unInitialize()
	{
		if( mListener != null)
		{
			mListener.onUninitializeComplete();
			mListener = null;
		}
	}

	@Override
	public void checkLicense(String sku)
	{
		sSku = sku;
		
		IDownload downloadListener = new IDownload()
		{
			@Override
			public void onCompleted(String filename, long bytes_current, long bytes_total)
			{
				String sJson = readTextFile(filename);
				boolean success = false;
				try
				{
					JSONObject jsonOject = new JSONObject(sJson);
					// A missing key gives false.
					success = jsonOject.optBoolean(sLicenser);
				}
				catch (JSONException e)
				{
					// An empty file or malformed JSON leaves success false, so the check is
					// reported as failed.
					e.printStackTrace();
				}

				if (mListener != null)
				{
					mListener.onLicenseChecked(sSku, success, "");
					mListener.onLicenseCheckEnd();
				}
				else
				{
					Log.e(LOG_TAG,"Error: License Listener is null!");
				}
				mDownload.onDestroy();
			}
			@Override
			public void onFailed(String filename, long bytes_current, long bytes_total, String reason, String text)
			{
				if (mListener != null)
				{
					mListener.onLicenseChecked(sSku, false, "");
					mListener.onLicenseCheckEnd();
				}
				else
				{
					Log.e(LOG_TAG,"Error: License Listener is null!");
				}
				mDownload.onDestroy();
			}
			// Interim states such as paused, progress and pending are ignored, and only completion
			// or failure ends the check.
			@Override
			public void onPaused(String filename, long bytes_current, long bytes_total, String reason)
			{
			}
			@Override
			public void onProgress(String filename, long bytes_current, long bytes_total)
			{
			}
			@Override
			public void onPending(String filename)
			{
			}
		};
		
		// Empty title, description and pause label, with the dialog turned off, so the check runs
		// without any UI.
		mDownload = new Download(ResourceManager.instance.getResourceString("license_url"),  ResourceManager.instance.getResourceString("license_file"), downloadListener, "", "", "", false);
	}

	@Override
	public void setListener(ILicenseListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean IsSupported()
	{
		return true;
	}

	/**
	 * Returns the whole file as one string, or "" if it cannot be opened or read.
	 */
	private String readTextFile(String filename)
	{
		String ret = "";

		try
		{
			File inputFile = new File(filename);
			if ( inputFile != null )
			{
				InputStream inputStream = new FileInputStream(inputFile);
				if ( inputStream != null ) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String receiveString = "";
					StringBuilder stringBuilder = new StringBuilder();
					// readLine drops line breaks, so lines are joined with no separator, which
					// still gives valid JSON.
					while ( (receiveString = bufferedReader.readLine()) != null ) {
						stringBuilder.append(receiveString);
					}
					ret = stringBuilder.toString();
					inputStream.close();
				}
				// The file is deleted only after a full read, because an exception jumps past this
				// line.
				inputFile.delete();
			}
		}
		catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e(LOG_TAG, "Can not read file: " + e.toString());
		}
		return ret;
	}
}
