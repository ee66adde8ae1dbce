package net.jalnedor.appdriver.sdk;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

/**
 * Holds one APK download: the HTTP request and its response entity, plus the file name and version
 * code used to check a cached file.
 */
public class DownloadRequest
{
	/**
	 * Versioncode
	 */
	private int versionCode;
	/**
	 * Filename
	 */
	private String fileName;
	/**
	 * The HttpEntity
	 */
	private HttpEntity entity;
	/**
	 * The target download url
	 */
	private String downloadUrl;
	/**
	 * The HttpGet
	 */
	private HttpGet request;

	/**
	 * Get the versionCode
	 * @return the version code
	 */
	public int getVersionCode()
	{
		return versionCode;
	}
	/**
	 * Set the versionCode
	 * @param versionCode the version code
	 */
	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}
	
	/**
	 * Set the filename
	 * @param fileName fileName
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	/**
	 * set the HttpEntity
	 * @param entity HttpEntity
	 */
	public void setEntity(HttpEntity entity)
	{
		this.entity = entity;
	}

	/**
	 * set the HttpGet
	 * @param request HttpGet
	 */
	public void setRequest(HttpGet request)
	{
		this.request = request;
	}
	/**
	 * get the fileName
	 * @return fileName
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * set the target download url
	 * @param downloadUrl
	 */
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * get the target download url
	 * @return target download url
	 */
	public String getDownloadUrl()
	{
		return downloadUrl;
	}
	
	/**
	 * gets the HttpEntity
	 * @return HttpEntity
	 */
	public HttpEntity getEntity()
	{
		return entity;
	}
	
	/**
	 * aborts the current request
	 */
	public void abort()
	{
		// Throws NullPointerException if setRequest was never called. After the abort, the
		// entity's stream can no longer be read.
		request.abort();
	}
}
