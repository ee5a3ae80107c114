package com.torrolio.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.torrolio.framework.ModalProgressDialog;
import com.torrolio.framework.StorageManager;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Unzip
{
	public enum AssetExtractState {
		UNZIP_SUCCESS,
		UNZIP_FAILED,
		UNZIP_CANCELLED
	};
	
	public interface IUnzip
	{
		void ExtractionProgress( int filesExtracted, int sizeLeft );
		void AssetsExtracted( AssetExtractState success, long inflatedSize, String errorMessage );
		AssetManager getAssetManager();
	}

	private ModalProgressDialog mProgressDialog;
	private String _assetsFile;
	private String _location;
	private IUnzip _interface;
	private String _zipFile;
	private int _numberOfFiles;
	private int _uncompressedSize;
	private int _lastFile;
	private int _currentSize;
	private int _skipNumber;
	private int _sizeLeft;
	private byte[] _buffer;
	private String _message;
	private String _title;

	private static final int BUFFER_SIZE = 8 * 1024;

	private static final String LOG_TAG = "Unzip";
	
	
	public Unzip( String assetsFile, String title, String message, String location, int skipNumber, int sizeLeft, IUnzip callbacks )
	{
		_assetsFile = assetsFile;
		_location = location;
		_buffer = new byte[BUFFER_SIZE];
		_message = message;
		_title = title;
		_interface = callbacks;
		_skipNumber = skipNumber;
		_sizeLeft = sizeLeft;
	}
	
	/**
	 * Besides returning the entry count, this sets _uncompressedSize, which Extract reads right
	 * after for the dialog maximum.
	 */
	private int NumberOfEntries() throws IOException
	{
		int len;
		ZipFile zipFile = new ZipFile(_assetsFile);
		if( zipFile != null )
		{
			_uncompressedSize = 0;
			len = zipFile.size();
			Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
			while( zipEnum.hasMoreElements() )
			{
				ZipEntry ze = zipEnum.nextElement();
				_uncompressedSize += ze.getSize();
			}
			zipFile.close();
		}
		else
			len = 0;
		
		return len;
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private long getAvailableStorage( String location) throws IllegalArgumentException
	{
        long availableSpace = 0L;
        try 
        {
            StatFs stat = new StatFs(location);
            int version = Build.VERSION.SDK_INT;

            long lblockSize = 0;
            long lavailableBlocks = 0;

            // The long getters exist from API 18; older devices fall back to the int versions.
            if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                lblockSize = stat.getBlockSizeLong();
                lavailableBlocks = stat.getAvailableBlocksLong();
            } else {
                lblockSize = stat.getBlockSize();
                lavailableBlocks = stat.getAvailableBlocks();
            }

            // Example: 1000 free blocks of 4096 bytes give 4,096,000 bytes.
            availableSpace = lavailableBlocks * lblockSize;

        } catch(IllegalArgumentException e){
        	Log.e(LOG_TAG, "getAvailableStorage( \"" + location + "\" ) failed.");
        }

		return availableSpace;
	}
	
	public void Extract( Context context ) throws IOException
	{
		setupProgressDialog(context);		
		
		// Did we receive a zip file or a URL?
		if( _assetsFile.endsWith(".zip") )
		{
			_numberOfFiles = NumberOfEntries();
			_zipFile = _assetsFile;
			// Example: 3,500,000 bytes / 1048576 = 3.34, which is shown as a maximum of 4 MiB.
			mProgressDialog.setMax( (int)Math.ceil(_uncompressedSize / 1048576.0) ); // in megabytes
			
			new UnzipTask().execute( _zipFile, _location );
		}
		else
		{
			// Let's ask for the real zip file URL.
			AsyncHttpGet get = new AsyncHttpGet(_assetsFile);
			AsyncHttpClient.getDefaultInstance().executeJSONObject(get, new AsyncHttpClient.JSONObjectCallback()
			{
				@Override public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result)
				{
					if( e != null )
					{
						mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
						e.printStackTrace();
						_interface.AssetsExtracted( AssetExtractState.UNZIP_FAILED, 0, "assets_download_error_message" );
					}
					else
					{
						try {
							// Update values from the server response.
							_zipFile = result.getString("assetsUrl");
							_uncompressedSize = result.getInt("uncompressedSize");
							_numberOfFiles = result.getInt("NumberOfEntries");
							mProgressDialog.setMax( (int)Math.ceil(_uncompressedSize / 1048576.0) ); // in megabytes								
							
							new UnzipTask().execute( _zipFile, _location );
						} catch (JSONException e1) {
							mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
							Log.e(LOG_TAG, "JSON error in: " + result);
							_interface.AssetsExtracted( AssetExtractState.UNZIP_FAILED, 0, "assets_download_error_message" );
						}
					}
				}
			});
		}
	}
	
	private class UnzipTask extends AsyncTask<String, Integer, Boolean>
	{
		private Boolean bResult = true;
		private String sErrorText = "assets_extraction_error_message";
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// A value of zero or less means no earlier partial run, so the whole uncompressed size
			// is required.
			if( _sizeLeft <= 0 )
				_sizeLeft = _uncompressedSize;

			// _sizeLeft must be strictly below the free bytes. getAvailableStorage returns 0 for a
			// path StatFs rejects, so this check then fails with the size error text.
			if( _sizeLeft < getAvailableStorage(_location) )
			{
				try {
					extract();
				} catch (Exception e) {
					// onPostExecute reports the failure, with sErrorText's extraction error message.
					mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
					return false;
				}
			}
			else
			{
				mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
				bResult = false;
				sErrorText = "assets_extraction_error_message_size";
			}
			
			return bResult;
		}
		
		@Override
		protected void onProgressUpdate( Integer... p ) {
			int curFile = p[0].intValue();
			int sizeLeft = p[1].intValue();
			int curSize = p[2].intValue();
			int extractingFile = p[3].intValue();
			// Integer division floors to whole MiB, while setMax rounds up. For example, 2,621,440
			// bytes shows 2 of a maximum of 3.
			mProgressDialog.setProgress( (curSize / 1048576) ); // in megabytes
			
			// The fourth value is 1 when an entry has been finished and 0 mid-entry. Callers only
			// hear about finished entries past the skipped ones.
			if( curFile > _skipNumber && extractingFile > 0 )
			{
		        _interface.ExtractionProgress( curFile, sizeLeft );
			}
	    }		
		
		@Override
		protected void onPreExecute() {
			if( _skipNumber <= 0 )
			{
				// Installed files are wiped only on a fresh run. A resumed run keeps them so the
				// skip logic can find them.
				StorageManager.instance.deleteInstalledFiles(); // Remove previously installed files
			}
			// An empty name makes dirChecker create _location itself.
			dirChecker("");
		}

		@Override
		protected void onPostExecute( Boolean bSuccess )
		{
			mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
			_interface.AssetsExtracted( (bSuccess?AssetExtractState.UNZIP_SUCCESS:AssetExtractState.UNZIP_FAILED), _uncompressedSize, sErrorText );
		}
		
		@Override
		protected void onCancelled()
		{
			mProgressDialog.dismiss(); // this pops up from a thread that isn't the GUI thread... seems to work fine.
			_interface.AssetsExtracted( AssetExtractState.UNZIP_CANCELLED, _uncompressedSize, "assets_extraction_error_message" );
		}
		
		private void extract()
		{
			InputStream 	fin = null;
			ZipInputStream 	zin = null;
			URLConnection   urlin = null;
			OutputStream	out = null;
			ZipEntry 		ze = null;
			File outputFile = new File(_location);
			String last_directory = "";
			String current_directory;
			String fname = null;
			File   tmpfile = null;

			if( _zipFile.startsWith("http") )
			{
				// Create an open connection to attempt downloading the ZIP file from the URL
	            try 
	            {
	                urlin = (new URL(_zipFile)).openConnection();
	                
	                urlin.getContentLength();

	                // Open the stream for reading.
	                zin = new ZipInputStream(urlin.getInputStream());
	            } 
	            catch (MalformedURLException e) {
	                Log.e(LOG_TAG,"Invalid URL \"" + _zipFile + "\"");
	            } 
	            catch (IOException e) {
	                Log.e(LOG_TAG,"Connection error \"" + _zipFile + "\"");
	            }
			}
			else
			{
	            try 
	            {
	    			fin = new FileInputStream(_zipFile);
	            	zin = new ZipInputStream(fin);
	            } 
	            catch (FileNotFoundException e) {
	                Log.e(LOG_TAG,"Invalid assets file \"" + _zipFile + "\"");
	            } 
	            catch (IOException e) {
	                Log.e(LOG_TAG,"Invalid assets file \"" + _zipFile + "\"");
	            }					
			}
			
			_lastFile = 0;
			_currentSize = 0;
			int size = 0;
			int lsize = 0;
			
			try
			{
				while( (ze = zin.getNextEntry()) != null )
				{
					// A rejected entry throws IOException, which becomes a RuntimeException below,
					// so doInBackground returns false and nothing past this entry is written.
					checkEntryPath(ze.getName());

					if( ze.isDirectory() )
					{
						dirChecker(ze.getName());
					}
					else
					{
						current_directory = (new File(ze.getName())).getParent();
						// mkdirs is only called when the parent differs from the previous entry's,
						// which spares repeated calls for consecutive entries in one directory.
						if( current_directory != null && !last_directory.equals(current_directory) )
						{
							dirChecker(current_directory);
							last_directory = current_directory;
						}
						
						// _location is joined by plain concatenation, so it must end with a
						// separator or files land beside the target directory.
						fname = _location + ze.getName();
						
						tmpfile = new File(fname); 
						
						// This trick fakes progress on first installation if partially already extracted
						if( _lastFile < _skipNumber && tmpfile.exists() )
						{
							++_lastFile;
							_currentSize += ze.getSize();
							publishProgress(	_lastFile, 
												_sizeLeft,
												_currentSize,
												1 );
							tmpfile = null;
							continue;
						}
						
						out = new BufferedOutputStream(new FileOutputStream(tmpfile));

						int nread;
						
						// Bytes written for the current entry, and the amount at the last progress report
						size = 0;
						lsize = 0;
						while( (nread = zin.read(_buffer, 0, BUFFER_SIZE)) != -1)
						{
							out.write(_buffer, 0, nread);
							size += nread;
							
							// Reports at most once per MiB written. With the 8 KiB buffer, that is
							// about every 128 reads.
							if( size >= lsize+(1024*1024) )
							{
								lsize = size;
								publishProgress(	_lastFile, 
													_sizeLeft,
													_currentSize+size,
													0 );
							}
						}

						zin.closeEntry();						
						out.close();
						out = null;						
						tmpfile = null;
					}

					// Make sure we stop trying if the task is being asked to quit
					if( isCancelled() )
					{
						bResult = false;
						break;
					}

					// Update UI if necessary
					++_lastFile;
					_currentSize += ze.getSize();
					// Skipped entries do not reduce _sizeLeft; only entries written in this run
					// do.
					_sizeLeft -= ze.getSize();
					publishProgress( 	_lastFile, 
										_sizeLeft,
										_currentSize,
										1 );
				}
				
				// Close input stream
				zin.close();
				zin = null;

				// Leave a file at the installed file flag
				fname = _location + _assetsFile.substring( _assetsFile.lastIndexOf('/')+1 );
				new File(fname).createNewFile();
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG,"Failed to extract: " + fname);
				Log.e(LOG_TAG,"Exception", e);
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			finally
			{
				// Make sure we clean out the output file;
				if( tmpfile != null )
				{
					// tmpfile is non-null only while an entry is part-written, because finished
					// and skipped entries clear it. So only a partial file is removed.
					try {
						tmpfile.delete();
					} catch (Exception e) {
					}
				}
				
				if( out != null )
				{
					try {
						out.close();
					} catch (Exception e) {
					}
				}
				
				if( zin != null )
				{
					try {
						zin.close();
					} catch (Exception e) {
					}
				}
				
				if( fin != null )
				{
					try {
						fin.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	private void setupProgressDialog( Context context )
	{
		mProgressDialog = new ModalProgressDialog(context);
		mProgressDialog.setTitle(_title);
		mProgressDialog.setMessage( _message ); 
		mProgressDialog.setProgressStyle(ModalProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgressNumberFormat( "%d MiB / %d MiB" );
		mProgressDialog.setProgress(0);
		mProgressDialog.setIndeterminate(true);	
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	private void dirChecker( String dir )
	{
		File f = new File(_location + dir);
		if( !f.isDirectory() )
		{
			if( !f.mkdirs() )
			{
				Log.e(LOG_TAG,"Failed to create directory " + f.toString());
			}
		}
	}

	/**
	 * Both paths are made canonical so that ".." segments and symlinks are resolved before
	 * comparing. The separator is appended to the prefix so that a sibling such as "/data/app2"
	 * does not pass as inside "/data/app". An empty _location is checked against the current
	 * directory.
	 */
	private void checkEntryPath( String name ) throws IOException
	{
		File base = new File(_location.length() > 0 ? _location : ".").getCanonicalFile();
		File target = new File(_location + name).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if( !target.equals(base) && !target.getPath().startsWith(prefix) )
		{
			throw new IOException("Zip entry outside of target directory: " + name);
		}
	}

	public void copyStream(InputStream is, OutputStream os, byte[] buffer, int bufferSize) throws IOException
	{
		int count = 0;
		while ((count = is.read(buffer, 0, bufferSize)) != -1)
		{
			os.write(buffer, 0, count);
		}
	}
}
