/*
 * Holds one int id per data-binding name, numbered from 0 without gaps, so binding code can refer
 * to a variable or bindable property by number instead of by name.
 */
package com.talnemex.smartphone;

/**
 * Ids of the binding variables and bindable properties, in the order DataBinderMapperImpl names them.
 */
public class BR {
  /**
   * Id 0 stands for every property at once when a change notification passes it, rather than
   * naming one.
   */
  public static final int _all = 0;

  public static final int handler = 1;

  public static final int model = 2;

  public static final int currentEvent = 3;

  public static final int paused = 4;

  public static final int prepared = 5;

  public static final int buffering = 6;

  public static final int isAudioProcessing = 7;

  public static final int timeshiftEnabled = 8;

  public static final int duration = 9;

  public static final int canChangeScaleType = 10;

  public static final int timeshift = 11;

  public static final int advertisement = 12;

  public static final int logo = 13;

  public static final int onKeyListener = 14;

  /**
   * A field's number must match every use of that number in binding code, so renumbering one
   * breaks bindings that hold the old value.
   */
  public static final int activePlayer = 15;

  public static final int relatedContentVisible = 16;

  public static final int playbackControlsVisible = 17;

  public static final int live = 18;

  public static final int sleepTimerControlsVisible = 19;

  public static final int startAt = 20;

  public static final int toolbarControlsVisible = 21;

  public static final int idle = 22;

  public static final int playerName = 23;

  public static final int currentPosition = 24;

  public static final int maximized = 25;

  public static final int isVisible = 26;

  public static final int endAt = 27;

  public static final int volume = 28;

  public static final int preparing = 29;

  public static final int brightness = 30;

  public static final int fullscreen = 31;

  public static final int secondaryProgress = 32;

  public static final int scaleType = 33;

  public static final int nextEpisodePromptVisible = 34;

  public static final int timeline = 35;

  public static final int playing = 36;

  /**
   * The highest id is 37, so a new name would take 38.
   */
  public static final int timeshiftActive = 37;
}
