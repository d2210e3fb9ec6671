package com.talnemex.tv.player;

/**
 * Extended media player settings.
 * 
 * If some method is not supported it
 *  - returns null or does nothing
 *
 */
public class IMediaPlayerSettings {
	
	/**
	 * Audio postprocessing info
	 *
	 */
	public class Info {

		/**
		 * mName starts empty rather than null, so callers can read it without a null check. The
		 * three flags keep their default of false until set.
		 */
		public Info() {
			mName = "";
		}
		/** true when player has audio postprocessing  */
		public boolean mHasPostprocess;
		
		/** true when player has audio output */
		public boolean mHasOutput;
		
		/** audio postprocessing object name */
		public String mName;
		
		/** audio postprocessing object enabled/disabled */
		public boolean mEnablePostprocess;
	}
	
	/** Returns current audio postprocessing object info
	 * @return null when postprocess is not supported
	 */
	public Info getAudioPostprocessInfo() { return null; }

	/** Changes audio postprocessing
	 * @param runnable callback for the change
	 */
	public void changeAudioPostprocess(Runnable runnable) {}
}
