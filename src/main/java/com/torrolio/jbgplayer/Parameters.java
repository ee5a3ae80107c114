/*
 * Exposes the launcher and pause-screen file names from string resources, a device ID, and the
 * installed path. Each getter reads a framework manager singleton on every call, with no caching.
 */
package com.torrolio.jbgplayer;

import com.torrolio.framework.ResourceManager;
import com.torrolio.framework.StorageManager;
import com.torrolio.framework.UDIDManager;

public class Parameters
{
	public String getSwfLauncherFilename()
	{
		return ResourceManager.instance.getResourceString("swf_launcher_name");
	}

	public String getPauseScreenFileName()
	{
		return ResourceManager.instance.getResourceString("pause_screen_name");
	}

	public String getOpenUDID()
	{
		return UDIDManager.instance.getUDID();
	}

	public String getAssetsDirectory()
	{
		return StorageManager.instance.getInstalledPath();
	}
}
