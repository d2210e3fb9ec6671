/*
 * Maps the music stream volume onto a 0 to 8800 scale in ten steps of 880 for AbstractController,
 * and toggles mute when the icon is clicked. The icon's image level is 1 while the stream is at
 * zero and 0 otherwise.
 */
package com.norvolin.tvlib.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

public class VolumeController extends AbstractController implements View.OnClickListener
{
	private AudioManager audioManager;
	private ImageView volumeIcon;
	private int oldValue;

	public VolumeController(Activity activity, ImageView parent, AbstractController.Hideable hideWorker, ImageView volumeIcon)
	{
		super(activity, parent, hideWorker);
		
		this.volumeIcon = volumeIcon;
		this.volumeIcon.setOnClickListener(this);
		
		audioManager = (AudioManager) activity.getSystemService(
				Activity.AUDIO_SERVICE);
		
		// The final fields declared below are set by their initializers before this constructor
		// body runs, so they are ready here.
		MAX_VOL = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		updateCurrentLevel(false);
	}

	private final int VOL_STEPS = 10;
	private final int VOL_FACTOR = 880;
	private final int MAX_VOL;
	
	@Override
	public void changeLevel(boolean inc)
	{
		int vol = getLevel();
		// Moves one 880 step up or down, clamped to 0 and 8800, and converts back through
		// setLevel.
		setLevel( 
			  	( inc ? Math.min(vol + VOL_FACTOR, VOL_STEPS*VOL_FACTOR) : Math.max( vol - VOL_FACTOR, 0) ), VOL_STEPS*VOL_FACTOR
				);
	}

	@Override
	public void setLevel(int lvl, int max)
	{
		// Rounds to the nearest device step: with MAX_VOL 15, 4400 of 8800 gives (66000 + 4400) /
		// 8800 = 8.
		int level = (MAX_VOL * lvl + (max >> 1))/max;		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level , 0);
	}

	@Override
	public int getLevel()
	{
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Rounded scale value, then truncated to a whole step: volume 7 of 15 gives (61600 + 7) /
		// 15 = 4107, then 4 * 880 = 3520.
		vol = (vol * VOL_STEPS*VOL_FACTOR + (MAX_VOL >> 1)) / MAX_VOL;
		vol = vol / VOL_FACTOR; 
		vol = vol * VOL_FACTOR;
		return vol;
	}
	
	@Override
	protected void updateCurrentLevel(boolean forcehide) {
		super.updateCurrentLevel(forcehide);
		volumeIcon.setImageLevel(	(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) ? 1 : 0 );
	}

	public void mute()
	{
		// A muted stream is restored to the saved value; oldValue starts at 0, so unmuting before
		// any mute in this instance leaves it silent.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldValue, 0);
		else
		{
			oldValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		updateCurrentLevel(true);
	}

	@Override
	public void onClick(View v)
	{
		mute();
	}
}
