/*
 * Holds what one host reported: its IP and port, which together form getKey(), plus a class name,
 * host name, login user, cloud flag and expiry timestamp.
 */
package com.velnedor.network.metadata;

/**
 * One host as it announced itself. Hosts are told apart by IP and port.
 */
public class HostServiceInfo
{
	private String hostIP;
	/**
	 * The port is kept as text, as received, and passed on unparsed.
	 */
	private String listenPort;
	/**
	 * Text fields start empty rather than null, so their getters return null only if a setter was
	 * given null.
	 */
	private String className = "";
	private String hostName = "";
	private String loginUser = "";
	private boolean isCloudInfo = false;
	private String expiryTimestamp = "";
	
	public HostServiceInfo(String hostIP, String listenPort)
	{
		this.hostIP = hostIP;
		this.listenPort = listenPort;
	}
	
	/**
	 * The key joins IP and port with a colon, for example IP and "8080" give "IP:8080". Two
	 * objects with the same IP and port have equal keys even when their other fields differ.
	 */
	public String getKey()
	{
		return this.hostIP + ":" + this.listenPort;
	}
	
	public String getHostIP()
	{
		return this.hostIP;
	}
	
	public String getListenPort()
	{
		return this.listenPort;
	}
	
	public String getClassName()
	{
		return this.className;
	}
	
	public void setClassName(String className)
	{
		this.className = className;
	}
	
	public String getHostName()
	{
		return this.hostName;
	}
	
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	
	public void setLoginUser(String loginUser)
	{
		this.loginUser = loginUser;
	}
	
	public boolean isCloudInfo()
	{
		return this.isCloudInfo;
	}
	
	public void setCloudInfo(boolean isCloudInfo)
	{
		this.isCloudInfo = isCloudInfo;
	}
	
	public String getExpiryTimestamp()
	{
		return this.expiryTimestamp;
	}
	
	public void setExpiryTimestamp(String expiryTimestamp)
	{
		this.expiryTimestamp = expiryTimestamp;
	}
}
