/*
 * Gives native callers platform queries and volume control as instance methods, each forwarding
 * directly to the matching static method of Platform. It keeps no state or cache of its own, so
 * every call reaches Platform again.
 */
package com.torrolio.jbgplayer;

public class JNIPlatform {
	private final static String LOG_TAG = "JNIPlatform";

	public JNIPlatform()
	{
	}

	public String GetPlatformId()
	{
		return Platform.GetPlatformId();
	}
	public int GetScreenWidth()
	{
		return Platform.getScreenWidth();
	}
	public int GetScreenHeight()
	{
		return Platform.getScreenHeight();
	}
	public boolean HasTouchscreen()
	{
		return Platform.HasTouchscreen();
	}
	public String GetPlatformFidelity()
	{
		return Platform.GetPlatformFidelity();
	}
	public String GetPlatformInformation() {
		return Platform.GetPlatformInformation();
	}
	public void SetVolume (float volume){
		Platform.SetVolume(volume);
	}
	public String GetPlatformLocale()
	{
		return Platform.GetPlatformLocale();
	}
}
