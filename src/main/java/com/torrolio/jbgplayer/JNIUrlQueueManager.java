/*
 * Queues HTTP GET and POST requests keyed by a numeric name id and runs at most four at a time
 * through the shared AsyncHttpClient. It reports each result, and changes in connectivity, to
 * native code. QueueUrl stores a request in the pending maps and, while online, calls
 * ProcessNextUrl, which moves entries into the processing maps and starts them. Each download
 * callback calls ResultUrl, which clears the entry, starts the next pending request and then
 * notifies native code. All state is static: mLockQueue guards the maps and mLockQueueConnection
 * guards the lost flag, and getInstance must run first because it creates them.
 */
package com.torrolio.jbgplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.http.body.StreamBody;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIUrlQueueManager
{

	private final static String LOG_TAG="JNIUrlQueueManager";
	public final static int URL_RESULT_COMPLETED=0;
	public final static int URL_RESULT_ERROR=1;
	public final static int URL_RESULT_CANCELLED=2;
	public final static int URL_RESULT_FORBIDDEN=3;
	public final static int URL_TYPE_GET=0;
	public final static int URL_TYPE_POST=1;
	public final static int URL_STATE_NONE=0;
	public final static int URL_STATE_PREEXECUTE=1;
	public final static int URL_STATE_DOINBACKGROUND=2;
	public final static int URL_STATE_POSTEXECUTE=3;
	public final static int URL_STATE_CANCELLED=4;
	/**
	 * Limit on the number of requests in the processing maps; ProcessNextUrl stops starting new
	 * ones once this count is reached.
	 */
	private final static int URL_MAXIMUM_CONCURRENT=4;
	private final static int URL_ERROR_RETRIES=3;
	public final static int URL_RETRIES=4;

	static Handler handler;
	static HandlerThread handlerThread;
	static Looper looper;
	private static JNIUrlQueueManager mInstance=null;
	private static int vUrlCounter;
	private static boolean bIsDownloading;
	/**
	 * Pending requests: these four maps share one key, the name id as a string, and are filled and
	 * emptied together under mLockQueue.
	 */
	private static HashMap<String, String> vUrlQueue;
	private static HashMap<String, byte[]> vUrlBodies;
	private static HashMap<String, Integer> vUrlType;
	private static HashMap<String, String[]> vUrlHeaders;
	/**
	 * In-flight requests, moved here from the pending maps by ProcessNextUrl and removed by
	 * ResultUrl.
	 */
	private static HashMap<String, String> vUrlProcessingQueue;
	private static HashMap<String, byte[]> vUrlProcessingBodies;
	private static HashMap<String, Integer> vUrlProcessingType;
	private static HashMap<String, String[]> vUrlProcessingHeaders;
	private static HashMap<String, Integer> vUrlProcessingState;
	private static HashMap<String, Long> vUrlProcessingTime;
	private static HashMap<String, Integer> vUrlErrorCounter;
	/**
	 * Future of each running download, kept so ResultUrl can cancel and drop it.
	 */
	private static HashMap<String, Future<ByteBufferList>> vUrlCompleted;
	private static ArrayList<String> vUrlErrorQueue;
	private static Object syncObject = new Object();
	private static Object syncObjectConnection = new Object();
	private static Object syncObjectError = new Object();
	private static ReentrantLock mLockQueue = new ReentrantLock();
	private static ReentrantLock mLockQueueError = new ReentrantLock();
	private static ReentrantLock mLockQueueConnection = new ReentrantLock();
	/**
	 * True while the network is reported lost; pending requests are not started until it turns
	 * false again.
	 */
	private static boolean bIsConnectionLost=false;
	/**
	 * Set once native code has been told about a lost connection, so the back-online notice is
	 * sent only after a lost notice.
	 */
	private static boolean bFlashWasNotified=false;
	
	private JNIUrlQueueManager()
	{
	}
	/**
	 * The first call creates the singleton and fresh maps and locks. This is the only place the
	 * maps are created, so every queue method depends on it having run.
	 */
	public static synchronized JNIUrlQueueManager getInstance()
	{
		if(mInstance==null)
		{
			mInstance=new JNIUrlQueueManager();
			vUrlCounter=0;
			bIsDownloading=false;
			vUrlQueue=new HashMap<String, String>();
			vUrlBodies=new HashMap<String, byte[]>();
			vUrlType=new HashMap<String, Integer>();
			vUrlHeaders=new HashMap<String, String[]>();
			vUrlProcessingQueue=new HashMap<String, String>();
			vUrlProcessingBodies=new HashMap<String, byte[]>();
			vUrlProcessingType=new HashMap<String, Integer>();
			vUrlProcessingHeaders=new HashMap<String, String[]>();
			vUrlProcessingState=new HashMap<String, Integer>();
			vUrlProcessingTime=new HashMap<String, Long>();
			vUrlErrorCounter=new HashMap<String, Integer>();
			vUrlCompleted=new HashMap<String, Future<ByteBufferList>>();
			vUrlErrorQueue=new ArrayList<String>();
			syncObject=new Object();
			syncObjectConnection=new Object();
			syncObjectError=new Object();
			mLockQueue=new ReentrantLock();
			mLockQueueError=new ReentrantLock();
			mLockQueueConnection=new ReentrantLock();
			bIsConnectionLost=false;
			bFlashWasNotified=false;
		}
		return mInstance;
	}
	/**
	 * Drops all maps and locks and clears the singleton, so the next getInstance starts from an
	 * empty state.
	 */
	public void destroy()
	{
		StopAllTasks();
		
		vUrlCounter=0;
		bIsDownloading=false;
		vUrlQueue=null;
		vUrlBodies=null;
		vUrlType=null;
		vUrlHeaders=null;
		vUrlProcessingQueue=null;
		vUrlProcessingBodies=null;
		vUrlProcessingType=null;
		vUrlProcessingHeaders=null;
		vUrlProcessingState=null;
		vUrlProcessingTime=null;
		vUrlErrorCounter=null;
		vUrlErrorQueue=null;
		vUrlCompleted=null;
		syncObject=null;
		syncObjectConnection=null;
		syncObjectError=null;
		mLockQueue=null;
		mLockQueueError=null;
		mLockQueueConnection=null;
		bIsConnectionLost=false;
		bFlashWasNotified=false;
		mInstance=null;
	}
	public void StopAllTasks()
	{
	}
	/**
	 * Stamps the state with System.nanoTime. It takes no lock itself; the call in ProcessNextUrl
	 * holds mLockQueue.
	 */
	public static void SetAsyncTaskState(String sQueueName, int value)
	{
		vUrlProcessingState.put(sQueueName, value);
		vUrlProcessingTime.put(sQueueName, System.nanoTime());
	}
	public void ProcessNextUrl()
	{
		mLockQueue.lock();
		try
		{
			// Returns at once if another call is already draining the queue or all slots are busy;
			// otherwise the flag claims the draining role while pending work exists.
			if(bIsDownloading||vUrlProcessingQueue.size()>=URL_MAXIMUM_CONCURRENT)
				return;
			bIsDownloading=vUrlQueue.size()>0;
		}
		finally
		{
			mLockQueue.unlock();
		}

		// Each pass starts one pending request under the lock, and the loop ends when the queue is
		// empty or the cap is reached. Example: with two running and five pending, two more start
		// and three stay pending.
		while(bIsDownloading)
		{
			mLockQueue.lock();
			try
			{
				vUrlCounter++;						
				// Takes whichever key the HashMap iterator gives first, so requests are not
				// guaranteed to start in the order they were queued.
				final String sName=vUrlQueue.keySet().iterator().next();
				final String sUrl=vUrlQueue.get(sName);
				final byte[] bBody=vUrlBodies.get(sName);
				// Unboxing relies on every pending name having a type entry, which QueueUrl always
				// stores together with the url.
				int iType=vUrlType.get(sName);
				final String[] sHeaders=vUrlHeaders.get(sName);

				vUrlQueue.remove(sName);
				vUrlBodies.remove(sName);
				vUrlType.remove(sName);
				vUrlHeaders.remove(sName);

				vUrlProcessingQueue.put(sName, sUrl);
				vUrlProcessingBodies.put(sName, bBody);
				vUrlProcessingType.put(sName, iType);
				vUrlProcessingHeaders.put(sName, sHeaders);
				
				SetAsyncTaskState(sName, URL_STATE_NONE);

				// Any type other than URL_TYPE_POST is sent as a GET.
				if(iType==URL_TYPE_POST)
				{
					AsyncHttpPost asyncPost=new AsyncHttpPost(sUrl);
					// "x-jbg-type: raw" is an internal marker: send the body as-is instead of as JSON
					boolean isRawBody = false;
					if(sHeaders!=null)
					{
						// Headers arrive as a flat name/value array, so names sit at even indices
						// and the array must have even length.
						for(int v=0;v<sHeaders.length;v=v+2)
						{
							if(sHeaders[v].equals("x-jbg-type")) {
								if(sHeaders[v + 1].equals("raw")) {
									isRawBody = true;
								}
							} else {
								asyncPost.addHeader(sHeaders[v], sHeaders[v + 1]);
							}
						}
					}
					// A null or empty body sends the POST with no body set.
					if(bBody!=null&&bBody.length>0)
					{
						if(isRawBody) {
							asyncPost.setBody(new StreamBody(new ByteArrayInputStream(bBody), bBody.length));
						} else {
							// Without the raw marker the body must parse as a JSON object; if it
							// does not, the error is logged and the POST goes out with no body.
							try {
								String rawBody = new String(bBody);
								JSONObject json = new JSONObject(rawBody);

								JSONObjectBody body = new JSONObjectBody(json);
								asyncPost.setBody(body);
							} catch(JSONException ex) {
								Log.e(LOG_TAG, "ERROR: could not parse malformed JSON: \"" + bBody + "\"");
							}
						}
					}

					// The future is stored under the name for ResultUrl. Java evaluates arguments
					// left to right, so the length comes from remaining() before getAllByteArray()
					// is called; an error reports length 0 and no data.
					vUrlCompleted.put(sName, AsyncHttpClient.getDefaultInstance().executeByteBufferList(asyncPost, 
						new AsyncHttpClient.DownloadCallback() {
							@Override
							public void onCompleted(Exception e, AsyncHttpResponse source, ByteBufferList result) {
								if (e != null) {
									e.printStackTrace();
									ResultUrl(sName,URL_RESULT_ERROR,0,null);
								}
								else
									ResultUrl(sName,URL_RESULT_COMPLETED,result.remaining(),result.getAllByteArray());
							}
					}));
				}
				else
				{
					AsyncHttpGet asyncGet=new AsyncHttpGet(sUrl);
					// Same flow as the POST path, but the stored headers and body are not applied
					// to a GET.
					vUrlCompleted.put(sName, AsyncHttpClient.getDefaultInstance().executeByteBufferList(asyncGet,
							new AsyncHttpClient.DownloadCallback() {
								@Override
								public void onCompleted(Exception e, AsyncHttpResponse source, ByteBufferList result) {
									if (e != null) {
										e.printStackTrace();
										ResultUrl(sName, URL_RESULT_ERROR, 0, null);
									}
									else
										ResultUrl(sName, URL_RESULT_COMPLETED, result.remaining(), result.getAllByteArray());
								}
							}));
				}
				bIsDownloading=vUrlQueue.size()>0 && vUrlProcessingQueue.size()<URL_MAXIMUM_CONCURRENT;
			}
			finally
			{
				mLockQueue.unlock();
			}
		}
	}
	public void QueueUrl(int iNameId, final String sUrl, final byte[] bBody, final int iType, String[] sHeaders)
	{
		final String sName=String.valueOf(iNameId);
		mLockQueue.lock();
		try
		{
			// Queuing a name that is still pending replaces its url, body, type and headers,
			// because the maps are keyed by name.
			vUrlQueue.put(sName, sUrl);
			vUrlBodies.put(sName, bBody);
			vUrlType.put(sName, iType);
			vUrlHeaders.put(sName, sHeaders);
		}
		finally
		{
			mLockQueue.unlock();
		}
		mLockQueueConnection.lock();
		try
		{
			// Holding the connection lock keeps this check and the start in step with
			// SetConnectionLost; while offline the request just waits in the queue.
			if(!bIsConnectionLost)
				ProcessNextUrl();
		}
		finally
		{
			mLockQueueConnection.unlock();
		}
	}
	public void ProgressUrl(final String sName, final int iCurrent, final int iTotal)
	{
		// The name must be a decimal integer string, as QueueUrl creates it, or Integer.valueOf
		// throws NumberFormatException.
		UrlProgressCallback(Integer.valueOf(sName), iCurrent, iTotal);
	}
	public void ResultUrl(final String sName, final int iResult, final int iLength, final byte[] tData)
	{
		if(iResult==URL_RESULT_ERROR)
		{
			// On an error while the connection is already marked lost, native code is notified
			// once, passing true.
			if(!bFlashWasNotified&&bIsConnectionLost)
			{
				NetworkConnectionChanged(bIsConnectionLost);
				bFlashWasNotified=true;
			}
		}
		else if(iResult==URL_RESULT_COMPLETED)
		{
			// The first success after that notice clears the lost flag and sends false, even
			// before SetConnectionLost reports recovery.
			if(bFlashWasNotified)
			{
				bIsConnectionLost=false;
				NetworkConnectionChanged(bIsConnectionLost);
				bFlashWasNotified=false;
			}
		}
		
		mLockQueue.lock();
		try
		{
			// Cancels and forgets the finished request's future and removes it from every
			// processing map, which frees its slot.
			Future<ByteBufferList> targetFuture = vUrlCompleted.get(sName);
			if(targetFuture != null)
			{
				targetFuture.cancel();
				vUrlCompleted.remove(sName);
			}
			vUrlProcessingQueue.remove(sName);
			vUrlProcessingBodies.remove(sName);
			vUrlProcessingType.remove(sName);
			vUrlProcessingHeaders.remove(sName);
			
			vUrlProcessingState.remove(sName);
			vUrlProcessingTime.remove(sName);
			if(vUrlErrorCounter.containsKey(sName))
				vUrlErrorCounter.remove(sName);
		}
		finally
		{
			mLockQueue.unlock();
		}

		// Called before the native callback so the freed slot is reused even if native code queues
		// more; while offline the queue waits for SetConnectionLost, as in QueueUrl.
		if(!bIsConnectionLost)
			ProcessNextUrl();
		
		int iValue=iResult;
		if(iResult!=URL_RESULT_COMPLETED)
		{
			// Every result other than completed is reported to native code as an error.
			iValue=URL_RESULT_ERROR;
		}
		// Native code receives the numeric name, 0 for completed or 1 otherwise, and the length
		// and bytes.
		UrlQueueCallback(Integer.valueOf(sName), iValue, iLength, tData);
	}
	private static native void UrlQueueCallback(int iName, int iToken, int iLength, byte[] tData);
	private static native void UrlProgressCallback(int iName, int iCurrent, int iTotal);
	private static native void NetworkConnectionChanged(boolean bOnline);
	public void SetConnectionLost(boolean netLost)
	{
		mLockQueueConnection.lock();
		try
		{
			// A repeat of the current state is ignored, so only a real change can send notices or
			// restart the queue.
			if(bIsConnectionLost==netLost)
				return;
			bIsConnectionLost=netLost;

			// On recovery after a lost notice, native code gets false and the pending queue starts
			// draining again.
			if(!bIsConnectionLost&&bFlashWasNotified)
			{
				NetworkConnectionChanged(bIsConnectionLost);
				bFlashWasNotified=false;
			}
			
			if(!bIsConnectionLost)
				ProcessNextUrl();
		}
		finally
		{
			mLockQueueConnection.unlock();
		}
	}
}
