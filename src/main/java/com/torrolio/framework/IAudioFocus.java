package com.torrolio.framework;

/**
 * Told by AudioFocusManager when audio focus is gained or lost.
 */
public interface IAudioFocus
{
	void onGainedAudioFocus();
	/**
	 * canDuck: the loss allows playing on at a lower volume instead of stopping.
	 */
	void onLostAudioFocus(boolean canDuck);
}
