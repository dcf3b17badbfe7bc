/*
 * Plays a video file on a MediaPlayer drawn into a SurfaceView, taking the path from saved state
 * or the launching intent, and closes itself when playback completes or the file cannot be opened.
 * initUI wires the views and listeners, then calls prepareAsync; onPrepared starts playback and
 * launches run on its own thread. That thread and the seek bar listener share total,
 * currentPosition, isSeeking and wasPlaying: the thread reads the duration once and then polls the
 * position, while the listener pauses the player and seeks during a drag. Vertical drags on the
 * main container change music stream volume on the right half and window brightness on the left,
 * and a tap shows or hides the bottom controls.
 */
package com.norvano.mxvideoplayer.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvano.mxvideoplayer.R;
import com.norvano.mxvideoplayer.common.Constants;

/**
 * Full-screen player for the file path passed in the SELECTED_VIDEO_PATH extra. It also runs as a
 * Runnable on a background thread that reads the duration and moves the seek bar during playback.
 */
public class VideoPlayerActivity extends Activity implements Runnable
{

	/**
	 * Tag used by every Log call in this activity.
	 */
	private static final String	TAG							= VideoPlayerActivity.class
																	.getSimpleName();

	private RelativeLayout		mrlMainContainer;
	private RelativeLayout		mrlBottomContainer;

	private SurfaceView			msvSurfView;
	private SurfaceHolder		vidHolder;
	private SeekBar				msbVideoSeekBar;
	private ImageView			mivPlayPause;
	private TextView			mtvCompletedTime;
	private TextView			mtvTotalTime;
	private MediaPlayer			mediaPlayer;

	/**
	 * total is the duration in milliseconds and stays 0 until run reads a nonzero value;
	 * currentPosition is the last position polled by run. Both bound run's loops.
	 */
	private int					total						= 0, currentPosition = 0;
	/**
	 * Scratch fields for splitting milliseconds into a clock display, written by both the seek bar
	 * listener and the run thread.
	 */
	private int					mSeconds, mMinutes, mHours;
	/**
	 * misSurfaceCreated is set in surfaceCreated and read by run; isSeeking is true between start
	 * and stop of a seek bar drag; wasPlaying records whether playback resumes when the drag ends.
	 */
	private boolean				misSurfaceCreated			= false, isSeeking = false, wasPlaying = false;
	private Thread				mThread;
	private AudioManager		audioManager;

	private RelativeLayout		m_rlVolumeProgessbarContainer;
	private RelativeLayout		m_rlBrightnessProgessbarContainer;
	private ProgressBar			m_pgbrVolumeProgressbar;
	private ProgressBar			m_pgbrBrightnessProgressbar;
	private TextView			m_tvCurrentValue;
	private ImageView			m_ivControlerImage;

	private WindowManager.LayoutParams m_layoutParam;
	/**
	 * m_brightnessValue is a step count from 0 up to the brightness bar's max, and
	 * screenBrightness is this count divided by 10; m_downY is the Y position where the current
	 * drag step began.
	 */
	private float				m_brightnessValue			= 0.0f, m_downY;
	/**
	 * Mirrors the music stream volume, kept between 0 and the volume bar's max.
	 */
	private int					m_volumeValue				= 0;

	private String				mVideoPath;
	/**
	 * Stays true from ACTION_DOWN until the finger moves 5 px vertically, so ACTION_UP can tell a
	 * tap from a drag.
	 */
	private boolean				m_isTap						= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Remove title bar and go fullscreen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// set content view AFTER ABOVE sequence (to avoid crash)
		this.setContentView(R.layout.activity_video_player);

		// Saved state is checked first, so a recreated activity reopens the path stored by
		// onSaveInstanceState rather than reading the intent again.
		if (savedInstanceState != null)
		{// previously destroyed activity
			mVideoPath = savedInstanceState.getString(Constants.SELECTED_VIDEO_PATH);
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			mVideoPath = extras != null ? extras.getString(Constants.SELECTED_VIDEO_PATH) : null;
		}

		// Just in case the caller neglected to pass it to us.
		if (mVideoPath == null)
		{
			Toast.makeText(this, "Video file path is null. Please try again.",
					Toast.LENGTH_LONG).show();
			// finish() does not return from onCreate, so it returns here before initUI.
			finish();
			return;
		}

		Log.d(TAG, "======mVideoPath====" + mVideoPath);

		initUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written under the same key onCreate reads, so the path survives recreation.
		outState.putString(Constants.SELECTED_VIDEO_PATH, mVideoPath);
	}

	/**
	 * Looks up views, syncs the volume and brightness state, builds the player and starts
	 * preparation. Every player listener is registered before prepareAsync so the prepared
	 * callback cannot arrive with no listener attached.
	 */
	private void initUI()
	{
		try
		{
			this.total = 0;
			this.mrlMainContainer = findViewById(R.id.vpa_rlMainContainer);
			this.mrlBottomContainer = findViewById(R.id.vpa_rlBottomContainer);
			this.mrlBottomContainer.setVisibility(View.INVISIBLE);

			this.msvSurfView = findViewById(R.id.vpa_svSurfView);
			this.msbVideoSeekBar = findViewById(R.id.vpa_sbVideoSeekBar);
			this.mtvCompletedTime = findViewById(R.id.vpa_tvCompletedTime);
			this.mtvTotalTime = findViewById(R.id.vpa_tvTotalTime);
			this.mivPlayPause = findViewById(R.id.vpa_ivPlayPause);
			this.m_rlVolumeProgessbarContainer = findViewById(R.id.mnrlVolumeProgessbarContainer);
			this.m_rlBrightnessProgessbarContainer = findViewById(R.id.mnrlBrightnessProgessbarContainer);
			this.m_pgbrVolumeProgressbar = findViewById(R.id.mnpgbrVolumeProgressbar);
			this.m_pgbrBrightnessProgressbar = findViewById(R.id.mnpgbrBrightnessProgressbar);
			this.m_tvCurrentValue = findViewById(R.id.mntvCurrentValue);
			this.m_ivControlerImage = findViewById(R.id.mnivControlerImage);

			this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int m_maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int m_curVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Brightness starts at step 10 and the window at full brightness, which matches 10 /
			// 10.0f = 1.0f.
			this.m_brightnessValue = 10.0f;
			this.m_volumeValue = m_curVolume;
			this.m_layoutParam = getWindow().getAttributes();
			m_layoutParam.screenBrightness = 1.0f;
			getWindow().setAttributes(m_layoutParam);

			// The bar max equals the stream max, so each bar step is one stream volume index; a
			// max of 15 gives positions 0 to 15.
			this.m_pgbrVolumeProgressbar.setMax(m_maxVolume);
			
			// Listener Registration
			this.mrlMainContainer.setOnTouchListener(m_onTouchListener);

			// Toggles playback; the icon shows the action the next tap will perform.
			this.mivPlayPause.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (mediaPlayer != null)
					{
						if (mediaPlayer.isPlaying())
						{
							mediaPlayer.pause();
							mivPlayPause.setImageResource(R.drawable.play);

						}
						else
						{
							mediaPlayer.start();
							mivPlayPause.setImageResource(R.drawable.pause);
						}
					}
				}
			});

			// Surface Holder & Callback
			vidHolder = msvSurfView.getHolder();
			// Only surfaceCreated does work: it records that the surface exists, which run's first
			// loop checks, and attaches the player's video output to it.
			vidHolder.addCallback(new SurfaceHolder.Callback()
			{
				public void surfaceCreated(SurfaceHolder holder)
				{
					misSurfaceCreated = true;
					mediaPlayer.setDisplay(vidHolder);
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height)
				{
				}

				public void surfaceDestroyed(SurfaceHolder holder)
				{
				}
			});

			vidHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// Setting the media player
			mediaPlayer = new MediaPlayer();
			// Holds a partial wake lock while playing so the CPU keeps running; this needs the
			// WAKE_LOCK permission.
			mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Throws for a path the player cannot open, which lands in the catch below.
			mediaPlayer.setDataSource(mVideoPath);

			// Playback and the progress thread start only once preparation finishes, so run never
			// begins before the player is prepared.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mediaPlayer.start();
					mThread = new Thread(VideoPlayerActivity.this);
					mThread.start();
				}
			});

			// Each reported video size change resizes the surface to the new aspect ratio.
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
			{
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
				{
					setAspectRatio();
				}
			});

			// Closing the activity at the end of the video leads to onDestroy, which releases the
			// player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer _mp)
				{
					finish();
				}
			});

			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
			{
				@Override
				public void onSeekComplete(MediaPlayer p_mp)
				{
				}
			});

			// Returns at once; preparation finishes later in onPrepared.
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			// A path that cannot be played closes the player with a message. The seek bar
			// listener below is still registered.
			e.printStackTrace();
			Toast.makeText(this, "Video file could not be played. Please try again.",
					Toast.LENGTH_LONG).show();
			finish();
		}

		// SeekBar Listeners:
		this.msbVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar p_seekBar)
			{
				isSeeking = false;
				if (wasPlaying)
				{
					mediaPlayer.start();
				}
			}

			// Remembers whether the video was playing so onStopTrackingTouch resumes it only in
			// that case.
			public void onStartTrackingTouch(SeekBar p_seekBar)
			{
				wasPlaying = mediaPlayer.isPlaying();
				isSeeking = true;
				mediaPlayer.pause();
			}

			public void onProgressChanged(SeekBar p_seekBar,int p_progress, boolean p_fromUser)
			{
				// Example: progress 3,725,000 ms gives 3725 % 60 = 5 s, 62 % 60 = 2 min and 1 h,
				// shown as 01:02:05. Hours wrap modulo 24.
				mSeconds = (p_progress / 1000) % 60;
				mMinutes = (p_progress / (60 * 1000)) % 60;
				mHours = (p_progress / (60 * 60 * 1000)) % 24;
				// Seeks only during a user drag, so progress set by the run thread does not send
				// the player back to that position.
				if (isSeeking)
				{

					mediaPlayer.seekTo(p_seekBar.getProgress());
				}
				// Updating completed time TextView with progress value of
				// seekbar.
				mtvCompletedTime.setText(addZero(mHours) + ":"
						+ addZero(mMinutes) + ":" + addZero(mSeconds));
			}
		});
	}

	/**
	 * Works in three phases, each returning if the activity is finishing. It waits in 1 s steps
	 * while the surface exists but the player is not yet playing. It then polls the duration each
	 * second until it is nonzero, setting the bar max and the total label. Finally it samples the
	 * position every 700 ms until it reaches total, then resets the bar to 0.
	 */
	public void run()
	{
		if (!isFinishing())
		{
			while (!mediaPlayer.isPlaying() && misSurfaceCreated)
			{
				try
				{
					if (this.isFinishing())
					{
						return;
					}
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			while (this.total == 0)
			{
				try
				{
					if (this.isFinishing())
					{
						return;
					}
					// The loop ends on the first nonzero duration; any exception also ends it,
					// leaving total at its last value.
					total = mediaPlayer.getDuration();
					msbVideoSeekBar.setMax(total);

					if (this.total != 0)
					{
						// Example: 5,400,000 ms gives 0 s, 90 % 60 = 30 min and 1 h, shown as
						// 01:30:00.
						mSeconds = (this.total / 1000) % 60;
						mMinutes = (this.total / (60 * 1000)) % 60;
						mHours = (this.total / (60 * 60 * 1000)) % 24;
						// Views are touched on the main thread only, so the label is set there.
						final String m_totalTime = addZero(mHours) + ":"
								+ addZero(mMinutes) + ":" + addZero(mSeconds);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								mtvTotalTime.setText(m_totalTime);
							}
						});
					}
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					break;
				}
				catch (Exception e)
				{
					break;
				}
			}

			// Ends when the polled position reaches the duration or when onDestroy has cleared the
			// player.
			while (mediaPlayer != null		&& this.currentPosition < total)
			{
				try
				{
					if (this.isFinishing())
					{
						return;
					}
					while(isSeeking){};
					this.currentPosition = mediaPlayer.getCurrentPosition();
					Thread.sleep(700);
					while(isSeeking){};
				}
				catch (InterruptedException e)
				{
					break;
				}
				catch (Exception e)
				{
					break;
				}

				msbVideoSeekBar.setProgress(currentPosition);
			}

			// Returns the bar to the start once polling ends.
			currentPosition = 0;
			msbVideoSeekBar.setProgress(currentPosition);
		}
	}

	// Add Zero
	private String addZero(int p_value)
	{
		String m_values;
		// Pads single digits to two characters: 7 gives "07" and 12 gives "12". Values of 100 or
		// more keep all their digits.
		if (p_value > 9)
		{
			m_values = String.valueOf(p_value);
		}
		else
		{
			m_values = "0" + String.valueOf(p_value);
		}
		return m_values;
	}

	public int getScreenHeight()
	{
		// Height in pixels of the default display at the time of the call.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	@Override
	protected void onDestroy()
	{
		// Stops and releases the player; clearing the field also ends run's position loop.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Handles taps and vertical drags on the main container. ACTION_DOWN must return true for the
	 * container to receive the later MOVE and UP events.
	 */
	View.OnTouchListener m_onTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			float m_x = event.getX();
			final float m_y = event.getY();
			boolean m_isEventHandled = false;

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					m_downY = event.getY();
					m_isTap = true;
					m_isEventHandled = true;
					break;

				case MotionEvent.ACTION_MOVE :

					// Moving 5 px from m_downY turns a tap into a drag. The side is chosen by x
					// against half the screen width; on a 1080 px wide screen, x = 600 selects
					// volume.
					if (Math.abs(m_y - m_downY) >= 5.0f)
					{
						m_isTap = false;
						if (m_x > getScreenWidth() / 2)
						{
							m_ivControlerImage.setVisibility(View.VISIBLE);
							m_tvCurrentValue.setVisibility(View.VISIBLE);
							// Sound
							if (m_volumeValue <= 0)
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_muted);
							}
							else
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_on);
							}
							m_rlVolumeProgessbarContainer
									.setVisibility(View.VISIBLE);
							m_rlBrightnessProgessbarContainer
									.setVisibility(View.GONE);
							m_pgbrVolumeProgressbar.setProgress(m_volumeValue);

						}
						else
						{
							// Brightness
							m_ivControlerImage.setVisibility(View.VISIBLE);
							m_tvCurrentValue.setVisibility(View.VISIBLE);
							m_ivControlerImage
									.setBackgroundResource(R.drawable.brightness);
							m_rlBrightnessProgessbarContainer
									.setVisibility(View.VISIBLE);
							m_rlVolumeProgessbarContainer
									.setVisibility(View.GONE);
							m_pgbrBrightnessProgressbar.setProgress((int) m_brightnessValue);
						}
					}

					// Each move event can take at most one step; m_downY is then reset to the
					// current Y, so the next step needs another 20 px upward.
					if ((m_y - m_downY) < -20.0f)
					{
						m_downY = event.getY();
						// Whichever bar is shown decides the control; volume is capped at the bar
						// max, which equals the stream max.
						if (m_rlVolumeProgessbarContainer.isShown()
								&& m_volumeValue < m_pgbrVolumeProgressbar
										.getMax())
						{
							m_volumeValue++;
							if (m_volumeValue <= 0)
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_muted);
							}
							else
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_on);
							}
							Log.d(TAG,"===============m_volumeValue-1-:= " + m_volumeValue);
							m_pgbrVolumeProgressbar.setProgress(m_volumeValue);
							// Flag 0 sets the stream volume without showing the system volume UI.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,m_volumeValue, 0);
							m_tvCurrentValue.setText(String.valueOf(m_volumeValue));

						}
						else if (m_rlBrightnessProgessbarContainer.isShown()
								&& m_brightnessValue < m_pgbrBrightnessProgressbar.getMax())
						{
							m_brightnessValue++;
							m_pgbrBrightnessProgressbar.setProgress((int) m_brightnessValue);
							if (m_brightnessValue > 0)
							{
								// Step 5 gives screenBrightness 0.5f. Step 0 leaves the window at
								// the previous value, 0.1f.
								m_layoutParam.screenBrightness = m_brightnessValue / 10.0f;
								getWindow().setAttributes(m_layoutParam);
							}
							m_tvCurrentValue.setText(String.valueOf((int) m_brightnessValue));
						}

					}

					// Mirrors the upward case; volume and brightness both stop at 0.
					if ((m_y - m_downY) > 20.0f)
					{
						m_downY = event.getY();
						if (m_rlVolumeProgessbarContainer.isShown()
								&& m_volumeValue > 0)
						{
							m_volumeValue--;
							if (m_volumeValue <= 0)
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_muted);
							}
							else
							{
								m_ivControlerImage
										.setBackgroundResource(R.drawable.volume_on);
							}
							m_pgbrVolumeProgressbar.setProgress(m_volumeValue);
							Log.d(TAG,"===============m_volumeValue-2-:= " + m_volumeValue);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								m_volumeValue, 0);
							m_tvCurrentValue.setText(String.valueOf(m_volumeValue));
						}
						else if (m_rlBrightnessProgessbarContainer.isShown()
								&& m_brightnessValue > 0)
						{
							m_brightnessValue--;
							m_pgbrBrightnessProgressbar.setProgress((int) m_brightnessValue);
							if (m_brightnessValue > 0)
							{
								m_layoutParam.screenBrightness = m_brightnessValue / 10.0f;
								getWindow().setAttributes(m_layoutParam);
							}
							m_tvCurrentValue.setText(String.valueOf((int) m_brightnessValue));
						}
					}
					break;

				case MotionEvent.ACTION_UP :
					// A tap toggles the bottom controls; every release hides the volume and
					// brightness overlays.
					if (m_isTap)
					{
						m_isTap = false;
						if (mrlBottomContainer.getVisibility() == View.VISIBLE)
						{
							mrlBottomContainer.setVisibility(View.INVISIBLE);
						}
						else
						{
							mrlBottomContainer.setVisibility(View.VISIBLE);
						}
					}
					m_rlVolumeProgessbarContainer.setVisibility(View.GONE);
					m_rlBrightnessProgessbarContainer.setVisibility(View.GONE);
					m_tvCurrentValue.setVisibility(View.GONE);
					m_ivControlerImage.setVisibility(View.GONE);
					break;

				// Other actions return false, so they are not consumed.
				default :
					m_isEventHandled = false;
					break;
			}
			return m_isEventHandled;
		}
	};

	public int getScreenWidth()
	{
		// Width is read on each call, so it follows the current orientation.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	/**
	 * Fits the surface to full screen width while keeping the video aspect ratio: a 1920x1080
	 * video on a 1080 px wide screen gets height 0.5625 * 1080 = 607.5, truncated to 607.
	 */
	private void setAspectRatio()
	{
		Log.d(TAG, "==========setAspectRatio======");
		if (!this.isFinishing())
		{
			int videoWidth = mediaPlayer.getVideoWidth();
			if (!this.isFinishing())
			{
				int videoHeight = mediaPlayer.getVideoHeight();
				if (!this.isFinishing())
				{
					ViewGroup.LayoutParams mLayoutParameter = msvSurfView.getLayoutParams();
					mLayoutParameter.width = getScreenWidth();
					mLayoutParameter.height = (int) (((float) videoHeight / videoWidth) * getScreenWidth());
					if (!this.isFinishing())
					{
						msvSurfView.setLayoutParams(mLayoutParameter);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Resizes the surface against the new screen width when the activity handles a
		// configuration change itself.
		setAspectRatio();
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "=====onConfigurationChanged===");
	}
}
