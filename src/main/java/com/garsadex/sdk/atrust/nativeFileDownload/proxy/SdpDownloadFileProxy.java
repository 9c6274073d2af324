/*
 * Adapts DownloadRequest to IFileDownloadProxy. URL, file path, headers and timeout collect in one
 * DownloadParams, and startDownload builds a request over it and starts it. On completion the
 * callback gets four arguments: response code, error info, file path and headers. Error info is
 * null on success, and path and headers are null on failure.
 */
package com.garsadex.sdk.atrust.nativeFileDownload.proxy;

import com.garsadex.sdk.atrust.nativeFileDownload.DownloadParams;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadRequest;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadResponse;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;

public class SdpDownloadFileProxy implements IFileDownloadProxy
{
	private static final String TAG = "SdpDownloadFileProxy.java";
	
	private DownloadParams mParams = new DownloadParams();
	DownloadRequest mRequest;
	SFCallback mResCallback;
	private SFCallback mProgressCallback;
	
	public SdpDownloadFileProxy(String downloadUrl, String filePath, 
			SFCallback responseCallback, SFCallback progressCallback)
	{
		mParams.setDownloadUrl(downloadUrl);
		mParams.setFilePath(filePath);
		mResCallback = responseCallback;
		mProgressCallback = progressCallback;
	}
	
	
	@Override
	public void cancel()
	{
		// mRequest is assigned only in startDownload, so this must follow it.
		mRequest.cancel();
	}

	@Override
	public void setHeaders(HashMap<String, String> headers)
	{
		mParams.setHeaders(headers);
	}

	@Override
	public void setTimeout(int time)
	{
		mParams.setTimeout(time);
	}

	@Override
	public void startDownload()
	{
		mRequest = new DownloadRequest(mParams, new SFCallback() {
			
			@Override
			public void invoke(Object... args)
			{
				if(mResCallback == null)
				{
					SFLogN.error(TAG, "callback is null! will not callback");
					return;
				}
				
				// The request stores the response before invoking this callback, so it is read
				// from there rather than from args.
				DownloadResponse rsp = mRequest.getResponse();
				if(rsp == null)
				{
					SFLogN.error(TAG, "response is null! will not callback!");
					return;				
				}
				if(rsp.isSuccess()) mResCallback.invoke(rsp.getResponseCode(), null, rsp.getFilePath(), rsp.getHeaders());
				else mResCallback.invoke(rsp.getResponseCode(), rsp.getErrInfo(), null, null);
			}
		}, mProgressCallback);
		
		mRequest.asynStart();
	}
}
