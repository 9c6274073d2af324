package com.garsadex.sdk.atrust.nativeFileDownload;

import java.util.HashMap;

/**
 * What a native download fetches and where it writes it. The timeout is in seconds; 0 keeps the
 * native default.
 */
public class DownloadParams
{
	private String mDownloadUrl;
	private String mFilePath;
	private HashMap<String, String> mHeaders = new HashMap<>();
	private int mTimeout = 0;

	public String getDownloadUrl()
	{
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		mDownloadUrl = downloadUrl;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}

	public HashMap<String, String> getHeaders()
	{
		return mHeaders;
	}

	public void setHeaders(HashMap<String, String> headers)
	{
		mHeaders = headers;
	}

	public int getTimeout()
	{
		return mTimeout;
	}

	public void setTimeout(int timeout)
	{
		mTimeout = timeout;
	}
}
