/*
 * Lets the user pick a time range of one song, preview it, and launch an ffmpeg job that silences
 * that range. The song arrives as a SongModel extra. A RangeSeekBar holds the selection in
 * milliseconds, and four buttons nudge its ends by one second. Every change goes through
 * updateSelection, which refreshes the labels and seeks or pauses the player. A single MediaPlayer
 * field is shared by startPlayback, pausePlayback, the play/pause button, the self-reposting
 * progressUpdater and the audio focus listener. On save, the player is released, PerformCommand's
 * static fields are filled in, that activity is started and this one finishes.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg.Command;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SafeFilePath;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.StoragePaths;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.RangeSeekBar;

import java.util.ArrayList;

public class AudioMuteActivity extends AppCompatActivity
{

	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView songNameText;
	private TextView songSubtitleText;
	private TextView titleText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView muteButton;

	private ImageView albumArt;
	private SongModel songModel;
	private SeekBar progressSeekBar;
	private ImageView playPauseButton;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	/**
	 * True after pausePlayback and false after a resume or teardown. The play/pause click uses it
	 * to choose between resuming the existing player and building a new one.
	 */
	private boolean isPaused;
	private RangeSeekBar rangeSeekBar;
	private AdView adView;
	private LinearLayout topAdContainer;
	private LinearLayout bottomAdContainer;
	private ImageView backButton;
	private ImageView startDownButton;
	private ImageView startUpButton;
	private ImageView endUpButton;
	private ImageView endDownButton;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Mp3EditorApplication.applyLocale(this);
		setContentView(R.layout.activity_audio_mute);
		titleText = (TextView) findViewById(R.id.ActivityTitleTextview);
		titleText.setText(getResources().getString(R.string.mute_text));
		// The extra is required, because songModel is dereferenced below with no null check. Its
		// duration, in milliseconds, sets the range, the label and the progress maximum.
		songModel = (SongModel) getIntent().getParcelableExtra("songmodel");
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.MutePointProgressSeekbar);
		albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
		progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
		currentTimeText = (TextView) findViewById(R.id.currentplaytime);
		totalTimeText = (TextView) this.findViewById(R.id.totaltime);
		playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
		startTimeText = (TextView) findViewById(R.id.MuteStartPointTextview);
		endTimeText= (TextView) this.findViewById(R.id.MuteEndPointTextview);
		muteButton = (TextView) findViewById(R.id.MuteAudioTextView);
		topAdContainer = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
		bottomAdContainer= (LinearLayout)findViewById(R.id.BottomBannerAdLayout);
		songNameText = (TextView) findViewById(R.id.SongNameTextView);
		songSubtitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
		startDownButton = (ImageView)findViewById(R.id.MuteStartDownImageView);
		startUpButton = (ImageView)findViewById(R.id.MuteStartUpImageView);
		endUpButton = (ImageView)findViewById(R.id.MuteEndUpImageView);
		endDownButton = (ImageView)findViewById(R.id.MuteEndDownImageView);
		backButton = (ImageView)findViewById(R.id.ToolbarBackImageView);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		// The banner is only requested when a network is available, and createBannerAd may still
		// return null.
		if(AppUtils.isNetworkAvailable(this))
		{
			adView = AdHelper.createBannerAd(this);
			if(adView!=null)
			{
				// Alternate the banner between the top and bottom containers
				if(AdHelper.getBannerCounter()%2==0)
					topAdContainer.addView(adView);
				else
					bottomAdContainer.addView(adView);
			}
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		songNameText.setText(songModel.getTitle());
		songSubtitleText.setText(songModel.getArtist());
		// The selection is in milliseconds, from 0 to the song length. For example, a 3-minute
		// song gives 0 to 180000.
		rangeSeekBar.setRangeValues(0,songModel.duration);
		rangeSeekBar.setNotifyWhileDragging(true);
		startTimeText.setText(""+AppUtils.formatDuration(0));
		endTimeText.setText(""+AppUtils.formatDuration(songModel.duration));

		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener()
		{
			@Override
			public void onRangeChanged(Number minValue,Number maxValue)
			{
				updateSelection(minValue,maxValue);
				// The dragged values are written back to the bar after updateSelection has moved
				// the player to the new start.
				rangeSeekBar.setSelectedMinValue(minValue);
				rangeSeekBar.setSelectedMaxValue(maxValue);

			}
		});

		startDownButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The bar returns Number objects, which are turned into text and then parsed.
				// NumberFormatException extends IllegalArgumentException, so a value whose text is
				// not a whole number makes the tap do nothing.
				String startpoint = rangeSeekBar.getSelectedMinValue().toString();
				String endpoint = rangeSeekBar.getSelectedMaxValue().toString();

					try
					{
						if(!startpoint.isEmpty()&&!endpoint.isEmpty())
						{
							long startTime = Long.parseLong(startpoint);
							long endTime = Long.parseLong(endpoint);
							// Moves the start back by one second per tap, and only while the start
							// is above 0. It stops at 0.
							if(startTime>0)
							{
								startTime = Math.max(startTime - 1000, 0);
								updateSelection(startTime,endTime);
								rangeSeekBar.setSelectedMinValue(startTime);
							}
						}
					}
					catch (IllegalArgumentException e)
					{
					}
			}
		});

		endDownButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String startpoint = rangeSeekBar.getSelectedMinValue().toString();
				String endpoint = rangeSeekBar.getSelectedMaxValue().toString();

				try
				{
					if(!startpoint.isEmpty()&&!endpoint.isEmpty())
					{
						long startTime = Long.parseLong(startpoint);
						long endTime = Long.parseLong(endpoint);
						// The end moves back only while it is more than 2000 ms past the start, so
						// a gap of at least two seconds is kept. For example, with start 5000 and
						// end 8000, one tap gives 7000, and the next tap fails 7000 > 7000 and
						// stops.
						if(endTime>startTime+2000)
						{
							endTime = endTime - 1000;
							updateSelection(startTime,endTime);
							rangeSeekBar.setSelectedMaxValue(endTime);
						}
					}
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		});

		startUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String startpoint = rangeSeekBar.getSelectedMinValue().toString();
				String endpoint = rangeSeekBar.getSelectedMaxValue().toString();


				try
				{
					if(!startpoint.isEmpty()&&!endpoint.isEmpty())
					{
						long startTime = Long.parseLong(startpoint);
						long endTime = Long.parseLong(endpoint);
						// This mirrors the end-down rule: the start moves up only while it is more
						// than 2000 ms before the end. For example, with start 5000 and end 8000,
						// one tap gives 6000, and a second tap fails 6000 < 6000.
						if(startTime<endTime-2000)
						{
							startTime = startTime + 1000;
							updateSelection(startTime,endTime);
							rangeSeekBar.setSelectedMinValue(startTime);
						}
					}
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		});

		endUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String startpoint = rangeSeekBar.getSelectedMinValue().toString();
				String endpoint = rangeSeekBar.getSelectedMaxValue().toString();


				try
				{
					if(!startpoint.isEmpty()&&!endpoint.isEmpty())
					{
						long startTime = Long.parseLong(startpoint);
						long endTime = Long.parseLong(endpoint);
						// Moves the end forward by one second per tap while it is short of the
						// song's duration. It stops at the duration.
						if(endTime<songModel.duration)
						{
							endTime = Math.min(endTime + 1000, songModel.duration);
							updateSelection(startTime,endTime);
							rangeSeekBar.setSelectedMaxValue(endTime);
						}
					}
				}
				catch (IllegalArgumentException e)
				{
				}
			}
		});

		try
		{
			// Glide delivers the bitmap asynchronously. It is shown as-is first, then AlbumArtTask
			// replaces it with a blurred copy made off the UI thread. Any exception here is only
			// printed, so missing art never stops onCreate.
			Glide.with(this).load(AppUtils.getAlbumArtUri(songModel.id,songModel.albumId).toString())
					.asBitmap().into(new SimpleTarget<Bitmap>()
			{
				@Override
				public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
				{
					albumArt.setImageBitmap(bitmap);
					AlbumArtTask task = new AlbumArtTask();
					task.execute(new Bitmap[]{bitmap});
				}
			});

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags seek. Without this check, the progressUpdater's own setProgress
				// calls would seek the player to where it already is.
				if(fromUser)
				{
					if(mediaPlayer!=null)
						mediaPlayer.seekTo(progress);
				}

			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// There are three cases. When not paused, a playing player is paused and gives up
				// focus, while a stopped or absent player is rebuilt by startPlayback. When
				// paused, the existing player resumes.
				if(!isPaused)
				{
					if (mediaPlayer != null)
					{
						if (!mediaPlayer.isPlaying())
						{
							startPlayback();
						} else
						{
							pausePlayback();
							audioManager.abandonAudioFocus(audioFocusListener);
						}
					} else
					{
						startPlayback();
					}
				}
				else
				{
					if(mediaPlayer!=null)
					{
						// Focus is requested again because the pause branch above abandoned it.
						// The progress updater is posted again because its chain stops once
						// playback pauses.
						audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
						mediaPlayer.start();
						isPaused = false;
						progressSeekBar.postDelayed(progressUpdater, 1000);
						playPauseButton.setImageResource(R.drawable.ic_paus_player);
					}
				}


			}
		});
		totalTimeText.setText(AppUtils.formatDuration(songModel.duration));

		muteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String startpoint = String.valueOf(rangeSeekBar.getSelectedMinValue());
				String endpoint = String.valueOf(rangeSeekBar.getSelectedMaxValue());
				// Both ends are parsed as whole milliseconds to measure the selected span.
				int startTime = Integer.parseInt(startpoint);
				int endTime = Integer.parseInt(endpoint);
				int selectedAudioDuration = endTime - startTime;
				pausePlayback();

				// Saving only proceeds when the span differs from the full song length. For
				// example, leaving the range at 0 to duration shows the warning dialog instead.
				if(selectedAudioDuration!=songModel.duration)
				{
					final Dialog dialog  = new Dialog(AudioMuteActivity.this,R.style.Mp3EditorDialog);
					dialog.setContentView(R.layout.merge_filesavedialog);
					final EditText outputfilename = (EditText)dialog.findViewById(R.id.filename);
					final Spinner ringtonetypeSpinner = (Spinner)dialog.findViewById(R.id.ringtone_type);
					Button save = (Button)dialog.findViewById(R.id.save);
					Button cancel = (Button)dialog.findViewById(R.id.cancel);
					final TextView errorTxtView = (TextView)dialog.findViewById(R.id.mp3CutnameError);
					// The default file name is built from the song title and the word "mute". The
					// user may edit it.
					outputfilename.setText(AppUtils.buildTimestampedName(songModel.getTitle(),"mute"));
					ArrayList<String> ringtoneTypes = new ArrayList<>();
					ringtoneTypes.add(getResources().getString(R.string.type_music));
					ringtoneTypes.add(getResources().getString(R.string.type_alarm));
					ringtoneTypes.add(getResources().getString(R.string.type_notification));
					ringtoneTypes.add(getResources().getString(R.string.type_ringtone));

					final ArrayList<String> bitrateList = new ArrayList<>();
					bitrateList.add("32k");
					bitrateList.add("64k");
					bitrateList.add("96k");
					bitrateList.add("112k");
					bitrateList.add("128k");
					bitrateList.add("192k");
					bitrateList.add("256k");
					bitrateList.add("320k");

					ArrayList<String> sampleRateItems = new ArrayList<>();
					sampleRateItems.add("8000 Hz");
					sampleRateItems.add("11025 Hz");
					sampleRateItems.add("12000 Hz");
					sampleRateItems.add("16000 Hz");
					sampleRateItems.add("22050 Hz");
					sampleRateItems.add("24000 Hz");
					sampleRateItems.add("32000 Hz");
					sampleRateItems.add("44100 Hz");
					sampleRateItems.add("48000 Hz");


					// Only the ringtone-type list is bound to a spinner in this dialog.
					ArrayAdapter<String> ringtoneAdapter = new ArrayAdapter<>(AudioMuteActivity.this, R.layout.spinner_view_one,ringtoneTypes);
					ringtoneAdapter.setDropDownViewResource(R.layout.spinner_view_second);
					ringtonetypeSpinner.setAdapter(ringtoneAdapter);

					cancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
						}
					});

					save.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							String outputfilenametxt = outputfilename.getText().toString().trim();
							// The spinner position is shifted to start at 1, so Music is 1, Alarm
							// is 2, Notification is 3 and Ringtone is 4. This number is passed on
							// as saveAsType.
							int selectedringtonetype = ringtonetypeSpinner.getSelectedItemPosition() + 1;

							// A name that is empty after trimming keeps the dialog open and shows
							// the required-field error.
							if(outputfilenametxt.length()!=0)
							{
								dialog.dismiss();
								// Preview playback is stopped and released before the ffmpeg job
								// starts, and the progress updater is removed so it cannot touch a
								// null player.
								progressSeekBar.removeCallbacks(progressUpdater);
								if (mediaPlayer != null)
								{
									mediaPlayer.stop();
									mediaPlayer.reset();
									mediaPlayer.release();
									mediaPlayer = null;
									isPaused = false;
								}
								// The output goes to the mute folder with an .mp3 extension, built
								// from the user's name.
								String pathtoSave = SafeFilePath.buildFilePath(StoragePaths.muteDir,outputfilenametxt,".mp3");
								double startTime2 = Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMinValue()));
								double endTime3 = Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMaxValue()));
								// Milliseconds become seconds with their fraction kept for the
								// filter. For example, a selection of 12750–45999 ms becomes
								// 12.75–45.999, so the muted span is the one the bar shows.
								startTime2 = startTime2/1000;
								endTime3 = endTime3/1000;
									// Silence the selected range (in seconds) with ffmpeg's volume filter
									Command.CommandBuilder commandBuilder = new Command.CommandBuilder();
									commandBuilder.addFlag("-y");
									commandBuilder.addOption("-i", songModel.getPath());
									// Outside the between() interval the volume filter is disabled
									// and the audio passes unchanged. Inside it, the gain is 0, so
									// only the selected range goes silent and the file keeps its
									// full length.
									commandBuilder.addOption("-af","volume=enable='between(t,"+startTime2+","+endTime3+")':volume=0");
									// The option name is looked up at runtime. Its value sets a
									// title tag equal to the chosen file name.
									commandBuilder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + outputfilenametxt);
									commandBuilder.addText(pathtoSave);
									Command command = commandBuilder.build();
									// These static fields are assigned before startActivity so
									// they are in place when PerformCommand launches.
									// durationMillis is the whole song length, not the selection,
									// because the output keeps the full length.
									PerformCommand.title = "Mute..";
									PerformCommand.command = command;
									PerformCommand.outputPath = pathtoSave;
									PerformCommand.saveAsType = selectedringtonetype;
									PerformCommand.durationMillis = songModel.duration;
									startActivity(new Intent(AudioMuteActivity.this,PerformCommand.class));
									// Finishing here means Back from the job screen does not
									// return to this editor.
									finish();

							}
							else
							{
								errorTxtView.setText("* "+getResources().getString(R.string.required_field));
								outputfilename.requestFocus();
							}

						}
					});dialog.show();

				}
				else
					AppUtils.showWarningDialog(AudioMuteActivity.this,""+getResources().getString(R.string.warning_mute_1));







			}
		});
		startPlayback();
		if(AppUtils.isNetworkAvailable(this))
			AppInitializer.loadAds(this);
	}

	/**
	 * Called by the range listener and all four nudge buttons. It turns both values into text,
	 * updates the labels, seeks the player to the new start and pauses it, so the next play starts
	 * at the selection.
	 */
	public final void updateSelection(Number minposition , Number maxposition)
	{
		String startposition = String.valueOf(minposition);
		String endposition = String.valueOf(maxposition);
		startTimeText.setText(""+AppUtils.formatDuration(Long.valueOf(startposition)));
		endTimeText.setText(""+AppUtils.formatDuration(Long.valueOf(endposition)));
		if(mediaPlayer!=null)
		{
			mediaPlayer.seekTo(Integer.parseInt(startposition));
			progressSeekBar.setProgress(Integer.parseInt(startposition));
			// The position is read back from the player after seekTo, rather than reusing the
			// requested start.
			currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
			if(mediaPlayer.isPlaying())
			{
				pausePlayback();
				playPauseButton.setImageResource(R.drawable.ic_play_player);
			}

		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// The ad view follows the activity's resume and pause so it stops work while hidden.
		if(adView!=null)
			adView.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(adView!=null)
			adView.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adView!=null)
			adView.destroy();
		// Leaving by rotation or by the system skips onBackPressed, so the player is released here.
		progressSeekBar.removeCallbacks(progressUpdater);
		if (mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Focus is given up unconditionally, which also covers a player that was still playing
		// when the activity was destroyed.
		audioManager.abandonAudioFocus(audioFocusListener);
	}


	/**
	 * Only a permanent focus loss pauses playback. Transient losses and focus gains are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			if(focusChange==AudioManager.AUDIOFOCUS_LOSS)
			{
				if(mediaPlayer!=null)
				pausePlayback();
			}
		}
	};


	/**
	 * Setting isPaused makes the next play/pause click resume this player instead of creating a
	 * new one. With no player, nothing changes.
	 */
	public final void pausePlayback()
	{
		if(mediaPlayer!=null)
		{
			isPaused = true;
			mediaPlayer.pause();
			playPauseButton.setImageResource(R.drawable.ic_play_player);
		}
	}

	private void startPlayback()
	{
		// A new player is created on every call. The old one, if any, is released first.
		if(mediaPlayer!=null)
			mediaPlayer.release();
		// The player comes from AppUtils and is configured below before the data source is set.
		mediaPlayer = AppUtils.createMediaPlayer(this);

		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Removing before posting keeps a single updater chain, even when this is called while one
		// is already running.
		progressSeekBar.removeCallbacks(progressUpdater);
		progressSeekBar.postDelayed(progressUpdater, 1000);
		progressSeekBar.setProgress(0);
		playPauseButton.setImageResource(R.drawable.ic_paus_player);
		// The maximum is in milliseconds, the same unit as getCurrentPosition, so progress maps
		// directly to the playback position.
		progressSeekBar.setMax(songModel.duration);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				mediaPlayer.start();
			}
		});


		try
		{
			mediaPlayer.setDataSource(songModel.getPath());
			// prepare() blocks until the source is ready. If it throws, the error is logged, the
			// button shows play again and the player is left unprepared, with no focus request.
			mediaPlayer.prepare();
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		catch (Exception e)
		{
			Log.e("MUSIC SERVICE", "Error setting data source", e);
			playPauseButton.setImageResource(R.drawable.ic_play_player);
		}
	}


	/**
	 * While the player is playing, it reposts itself every second and copies the position to the
	 * bar and the label. Once playback stops, the chain ends, and the play paths post it again.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if(mediaPlayer!=null)
			{
				if(mediaPlayer.isPlaying())
				{
					progressSeekBar.postDelayed(progressUpdater,1000);
					progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
					currentTimeText.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition()));
				}
				else
				{
					progressSeekBar.removeCallbacks(progressUpdater);
				}
			}

		}
	};


	/**
	 * Takes the loaded bitmap in and returns a blurred Drawable, or null. The blur runs in
	 * doInBackground, off the UI thread.
	 */
	private final class AlbumArtTask extends AsyncTask
	{
		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected Object doInBackground(Object[] params)
		{
			return toDrawable((Bitmap[]) params);
		}
		@Override
		protected void onPostExecute(Object result)
		{
			Drawable drawable = (Drawable) result;
			if (drawable != null)
			{
				if(albumArt.getDrawable()!=null)
				{
					// The transition goes from the image currently shown to the blurred one. A
					// duration of 0 makes the switch immediate.
					TransitionDrawable mDrawable = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), drawable});
					albumArt.setImageDrawable(mDrawable);
					mDrawable.startTransition(0);
				}
				else
					albumArt.setImageDrawable(drawable);
			}
		}

		private Drawable toDrawable(Bitmap... arg0)
		{
			Drawable drawable = null;
			try
			{
				// Any failure while blurring leaves the result null, and onPostExecute then keeps
				// the current image.
				drawable = AppUtils.blurBitmap(arg0[0], AudioMuteActivity.this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return drawable;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The updater is removed first so it cannot run against the player after it is released.
		progressSeekBar.removeCallbacks(progressUpdater);
		if (mediaPlayer!=null)
		{
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			isPaused = false;
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The toolbar home button goes through the same teardown as Back.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
