/*
 * Runs one native file download. asynStart passes the parameters and both callbacks to native code
 * and keeps the request pointer that comes back. Native code reports back through the two static
 * proxy methods, which invoke the SFCallback object it hands them. The completion wrapper stores
 * the response, forwards it to the request callback, then marks the request finished and frees it.
 * The object's lock on mFinished and mNativeRequestPtr decides whether completion, cancel or
 * asynStart frees the pointer.
 */
package com.garsadex.sdk.atrust.nativeFileDownload;

import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;

public class DownloadRequest
{
	private static final java.lang.String TAG = "DownloadRequest.java";
	
	/**
	 * Zero means no native request is held. Written and read under the lock; kept volatile for
	 * unsynchronized readers.
	 */
	private volatile long mNativeRequestPtr;
	private boolean mFinished = false;
	private DownloadParams mParams = null;
	
	SFCallback mRequestCallback;
	private SFCallback mProgressCallback;
	DownloadResponse mResponse;
	
	public DownloadRequest(DownloadParams params, SFCallback requestCallback, SFCallback progressCallback)
	{
		mParams = params;
		mRequestCallback = requestCallback;
		mProgressCallback = progressCallback;
	}
	
	/**
	 * Any Throwable from the callback is caught and logged instead of returning into native code.
	 * A null callback is only logged.
	 */
	public static void SdpDownloadFileProxyCallback(DownloadResponse response, Object callback)
	{
		//call by the C++ code
		if(callback == null)
		{
			SFLogN.error(TAG, "callback from C++ but it is empty!");
			return;
		}
		
		try
		{
			if(!response.isSuccess())
				SFLogN.warn(TAG, "SdpDownloadFileProxyCallback " + " errorInfo: " + response.getErrInfo() + ", " + " url: " + response.getUrl());
			((SFCallback)callback).invoke(response);
			SFLogN.debug(TAG, "callback completed! url = " + response.getUrl());
		}
		catch(Throwable error)
		{
			SFLogN.error(TAG, "callback invoke failed!, url=" + response.getUrl() + error.getMessage());
		}
	}
	
	/**
	 * Forwards now and total to the callback as two arguments, with the same null check and
	 * catch-all logging as the completion proxy.
	 */
	public static void SdpDownloadFileProxyProgressCallback(long now, long total, Object callback)
	{	
		//call by the C++ code
		if(callback == null)
		{
			SFLogN.error(TAG, "Progress callback from C++ but it is empty!");
			return;
		}
		
		try
		{
			((SFCallback)callback).invoke(now, total);
			SFLogN.debug(TAG, "Progress callback " + ", now:" + now + " total = "+total);
		}
		catch(Throwable error)
		{
			SFLogN.error(TAG, "Progress callback invoke failed!" + error.getMessage());
		}
	}
	
	/**
	 * Frees only a held pointer and then zeroes it, so a later cancel or completion finds nothing
	 * to free.
	 */
	final synchronized void destroy()
	{
		if(mNativeRequestPtr != 0)
		{
			destroy(mNativeRequestPtr);
			mNativeRequestPtr = 0;
		}
	}
	
	public void asynStart()
	{
		synchronized(this)
		{
			mFinished = false;
		}
		// Completion may run before download returns, while mNativeRequestPtr is still zero, so
		// its destroy() frees nothing.
		long ptr = download(mParams, new SFCallback(){
			@Override
			public void invoke(Object... args)
			{
				mResponse = (DownloadResponse)args[0];
				if(mRequestCallback != null && mResponse != null)
					mRequestCallback.invoke(mResponse);
				
				synchronized(DownloadRequest.this)
				{
					mFinished = true;
					destroy();
				}
			}
		}, mProgressCallback);
		synchronized(this)
		{
			// Completion already ran, so the returned pointer is freed here instead of being
			// stored.
			if(mFinished)
			{
				if(ptr != 0)
					destroy(ptr);
			}
			else
			{
				mNativeRequestPtr = ptr;
			}
		}
	}
	
	
	/**
	 * Before a pointer is stored, or after it was freed, cancel does nothing.
	 */
	public synchronized void cancel()
	{
		if(mNativeRequestPtr == 0)
		{
			return;
		}
		
		cancel(mNativeRequestPtr);
		
		destroy();
	}
	
	public DownloadResponse getResponse()
	{
		return mResponse;
	}
	
	public void setHeaders(HashMap<String, String> headers)
	{		
		mParams.setHeaders(headers);
	}
	
	public void setTimeout(int time)
	{
		mParams.setTimeout(time);
	}
	
	public void setmParams(DownloadParams mParams)
	{
		this.mParams = mParams;
	}
	
	private native long download(DownloadParams params, Object resCallback, Object progressCallback);
	private native void cancel(long nativePtr);
	private native void destroy(long nativePtr);
}
