/*
 * Keeps a registry of discovered host services, keyed by each entry's key in a map and kept in
 * insertion order in a list. Entries come from comma-separated strings or from explicit IP and
 * port values, and each one gets an expiry timestamp. If an entry with the same key arrives again,
 * the stored expiry is refreshed instead of adding a duplicate. removeExpiredServiceInfo later
 * drops entries whose expiry has passed, taking them out of both collections so the map and list
 * stay in step. cleanResources nulls both collections, so no other method may be called after it.
 */
package com.velnedor.network.metadata;

import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostServiceInfoCollector implements UDPInterface
{
	/**
	 * Scratch fields shared by all calls rather than locals; each call overwrites them, so they
	 * carry nothing meaningful between calls.
	 */
	private String[] infoFields;
	
	/**
	 * Copy-on-write list, so callers iterating the list returned by getServiceInfoList see a
	 * snapshot while entries are added or removed.
	 */
	private CopyOnWriteArrayList<HostServiceInfo> serviceInfoList = null;
	
	private HashMap<String, HostServiceInfo> serviceInfoMap;
	
	private HostServiceInfo existedInfo = null;
	
	private HostServiceInfo existedInfoFromMap = null;
	
	private boolean isDebugMode = false;
	
	private String infoExpiryTimeStamp;
	
	public HostServiceInfoCollector(boolean isDebugMode)
	{
		this.serviceInfoMap = new HashMap<String, HostServiceInfo>();
				
		this.serviceInfoList = new CopyOnWriteArrayList<HostServiceInfo>();
		
		this.isDebugMode = isDebugMode;
	}
	
	public void initializeServiceInfoList()
	{
		this.serviceInfoMap.clear();
		this.serviceInfoList.clear();
	}
	
	public void addServiceInfo(String hostIP, String hostPort)
	{
		// Fields filled this way are marked as not cloud info, unlike entries parsed from strings.
		this.addServiceInfo(hostIP, hostPort, "", "", "", false);
	}
	
	public void addServiceInfo(String receivedString)
	{
		// split never returns null and yields at least one element; an empty string gives one
		// empty field, which the full overload then ignores because the IP is empty.
		this.infoFields = receivedString.split(",");
		if (this.infoFields != null && this.infoFields.length > 0)
		{
			// A lone IP has no port, so the full overload discards it; strings with more than five
			// fields match no branch and add nothing.
			if (this.infoFields.length == 1)//IP
			{
				this.addServiceInfo(this.infoFields[0],"","","","", true);
			}
			else if (this.infoFields.length == 2)//IP+Port
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],"","","", true);
			}
			else if (this.infoFields.length == 3)//IP+Port+ClassName(Room)
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],this.infoFields[2],"","", true);
			}
			else if (this.infoFields.length == 4)//IP+Port+ClassName(Room)+HostName
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],this.infoFields[2],this.infoFields[3],"", true);
			}
			else if (this.infoFields.length == 5)//IP+Port+ClassName(Room)+HostName+UserName
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],this.infoFields[2],this.infoFields[3],this.infoFields[4], true);
			}
		}
	}
	
	public void addServiceInfoForHiTA(String receivedString)
	{
		// Same parsing as addServiceInfo(String), except the third field is the host name and
		// class name stays empty.
		this.infoFields = receivedString.split(",");
		if (this.infoFields != null && this.infoFields.length > 0)
		{
			if (this.infoFields.length == 1)//IP
			{
				this.addServiceInfo(this.infoFields[0],"","","","", true);
			}
			else if (this.infoFields.length == 2)//IP+Port
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],"","","", true);
			}
			else if (this.infoFields.length == 3)//IP+Port+HostName
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],"",this.infoFields[2],"", true);
			}
			else if (this.infoFields.length == 4)//IP+Port+HostName+UserName
			{
				this.addServiceInfo(this.infoFields[0],this.infoFields[1],"",this.infoFields[2],this.infoFields[3], true);
			}
		}
	}
	
	public void addServiceInfo(String hostIP, String hostPort, String className, String hostName, String loginUser, boolean isCloudInfo)
	{
		// Both IP and port are required; empty optional fields are skipped so the entry keeps its
		// defaults.
		if (hostIP != null && !hostIP.equals("") && 
			hostPort != null && !hostPort.equals(""))
		{
			HostServiceInfo info = new HostServiceInfo(hostIP,hostPort);
			
			if (className != null && !className.equals(""))
			{
				info.setClassName(className);
			}
			if (hostName != null && !hostName.equals(""))
			{
				info.setHostName(hostName);
			}
			if (loginUser != null && !loginUser.equals(""))
			{
				info.setLoginUser(loginUser);
			}
			info.setCloudInfo(isCloudInfo);
			info.setExpiryTimestamp(DateUtils.getTimeStampString(4));
			// put replaces the map's value with the new object and returns the previous one, or
			// null when the key is new.
			this.existedInfo = this.serviceInfoMap.put(info.getKey(), info); //add service information into map collection
			if (this.existedInfo == null) //没找到原资料
			{
				//add service information into list collection
				this.serviceInfoList.add(info);
				
				if (this.isDebugMode)
				{
					CommonLogger.log(this.getClass().getSimpleName(),
									  "Add service info = " + hostIP + "/" + hostPort + "/" + className + "/" + hostName + "/" + loginUser);
				}
			}
			else
			{
				// update expiry timestamp
				this.existedInfo.setExpiryTimestamp(info.getExpiryTimestamp());
				
				if (this.isDebugMode)
				{
					CommonLogger.log(this.getClass().getSimpleName(),
							  "Update existed service info className/expiry = " + this.existedInfo.getClassName() + "/" + this.existedInfo.getExpiryTimestamp());
				}
			}
		}
	}
	
	public void addTestData()
	{
		// Uses the five-field string path, so these sample entries are marked as cloud info.
		this.addServiceInfo("192.168.10.103,81,Class5-1,Host5-1,TestUserA");		
		this.addServiceInfo("192.168.0.209,81,Class6-1,WinXP,TestUserB");
		this.addServiceInfo("192.168.10.252,81,Class6-9,Host6-9,TestUserC");
	}
	
	public void removeExpiredServiceInfo()
	{
		for(int index=0; index<this.serviceInfoList.size(); index++)
		{
			this.existedInfo = this.serviceInfoList.get(index);
			// Expiry is read from the map's object, which after an update may differ from the
			// list's object.
			this.existedInfoFromMap = this.serviceInfoMap.get(this.existedInfo.getKey());
			if (this.existedInfoFromMap != null)
			{
				this.infoExpiryTimeStamp = this.existedInfoFromMap.getExpiryTimestamp();
			}
			else
			{
				// An empty expiry sorts before any non-empty timestamp, so an entry missing from
				// the map is always removed.
				this.infoExpiryTimeStamp = "";
			}
			
			//infoExpiryTimeStamp小於現在時間表示已到期
			if (this.infoExpiryTimeStamp.compareTo(DateUtils.getTimeStampString()) < 0)
			{
				//remove expired info from list
				this.serviceInfoList.remove(this.existedInfo); 
				
				//remove expired info from map
				this.serviceInfoMap.remove(this.existedInfo.getKey()); 								
				// The next entry has moved into this index.
				index--;
				
				if (this.isDebugMode)
				{
					CommonLogger.log(this.getClass().getSimpleName(),
					  "Remove existedInfo className/expiry = " + this.existedInfo.getClassName() + "/" + this.infoExpiryTimeStamp);
				}
				
				if (this.isDebugMode)
				{
					CommonLogger.log(this.getClass().getSimpleName(),
					  "After remove serviceInfoList size = " + this.serviceInfoList.size() + "/" + this.serviceInfoMap.size());
				}				
			}

		}//for
	}
	
	public List<HostServiceInfo> getServiceInfoList()
	{
		// Returns the live list, not a copy; changes made through it also bypass the map.
		return this.serviceInfoList;
	}
	
	public int getServiceInfoListSize()
	{
		return this.serviceInfoList.size();
	}
	
	public HostServiceInfo getServiceInfo(int index)
	{
		// Throws IndexOutOfBoundsException when the index is outside 0 to size minus one.
		return this.serviceInfoList.get(index);	
	}
	
	public void cleanResources()
	{
		// The map is not null-checked here, so this method can run only once per instance.
		this.serviceInfoMap.clear();
		this.serviceInfoMap = null;
		
		if (this.serviceInfoList != null)
		{
			this.serviceInfoList.clear();
		}			
		this.serviceInfoList = null;		
		this.existedInfo = null;
	}
}
