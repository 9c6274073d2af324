package com.garsadex.sdk.atrust.nativeFileDownload.proxy;

import java.util.HashMap;

/**
 * A file download that can be configured, started and cancelled.
 */
public interface IFileDownloadProxy
{
	void cancel();

	void setHeaders(HashMap<String, String> headers);

	void setTimeout(int time);

	void startDownload();
}
