/*
 * Plays one video URL with LibVLC on a SurfaceView and overlays its own controls, seek bar, clock
 * and track menus, driven by touch and by D-pad keys. onCreate reads intent extras, binds the
 * views and calls playMedia, which builds a new LibVLC instance and media player. VLC callbacks
 * then pass the video geometry to updateVideoLayout, and the Playing event may raise the resume
 * dialog. The rest of the class reads and moves playback only through playerControl, in
 * milliseconds. Several Handler Runnables refresh progress, the clock, auto-hide and delayed D-pad
 * seeks, and keep reposting while stopped is false. onPause saves the position, releases the
 * player and sends a stop report; onRestart builds the player again from the same URL.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.adapters.AudioTrackAdapter;
import app.adapters.AudioTrackAdapter2;
import app.adapters.SubtitleAdapter;
import app.adapters.SubtitleTrackAdapter;
import app.model.Episode;
import app.model.IdName;
import app.model.ItemDetail;
import app.model.Season;
import app.model.Subtitle;
import app.storage.RecentWatchDatabase;
import app.storage.SeriesEpisodeDatabase;
import app.ui.AppConfig2;
import app.ui.ConfigHolder;
import app.ui.DismissDialogClickListener;
import app.ui.ExitDialogClickListener;
import app.ui.MediaLists;
import app.ui.StalkerProtocol;
import app.ui.TimeFormatter;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcMoviesMobileActivity extends Activity implements IVLCVout.Callback,
		IVLCVout.OnNewVideoLayoutListener {
	private static final String TAG = "ExoMoviesMobilePlayerA";
	private String url;
	private android.widget.MediaController mediaController;
	/**
	 * Built during field initialization with this activity, so it exists before onCreate and is
	 * handed to each new MediaPlayer in playMedia. It holds the activity only through a
	 * WeakReference.
	 */
	private MediaPlayer.EventListener eventListener = new VlcEventListener(this);
	private SurfaceView surfaceView;
	private IndicatorSeekBar progressBar;
	private LibVLC libVlc;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer = null;
	private FrameLayout videoSurfaceFrame = null;
	private TextView currentDurationLabel;
	private TextView totalDurationLabel, resolutionText;
	/**
	 * Resume positions keyed by movieName, with times stored as millisecond strings; read by
	 * showResumeDialog and written by saveProgress and clearResume.
	 */
	private RecentWatchDatabase resumeStore = null;
	/**
	 * Records the last episode watched per series name; used only when isM3uSeries is true.
	 */
	private SeriesEpisodeDatabase favoritesStore;
	private TimeFormatter timeFormatter;
	/**
	 * Used only to post the relayout Runnable from the layout-change listener, which keeps those
	 * posts apart from hideHandler's queue.
	 */
	private Handler handler = new Handler();
	private LinearLayout forwardBackwardLayout, vodLayout;
	private TextView secForwardText, vodNameText;
	public ImageView logoImage, playPauseImage, livePoster;
	/**
	 * Seconds gathered by repeated D-pad presses before seekRunnable commits them: forwardSeconds
	 * grows by 10 per right press and backwardSeconds falls by 10 per left press. seekRunnable
	 * turns the forward value into milliseconds in place before it resets both to zero.
	 */
	private int forwardSeconds;
	private int backwardSeconds;
	private boolean seekingForward;
	private boolean seekingBackward;
	/**
	 * Uptime in milliseconds of the latest left or right press; seekRunnable waits until it is
	 * more than a second old.
	 */
	private long seekStartTime;
	private LinearLayout controlsLayout;
	private String resumeKey;
	private TextView dateText;
	/**
	 * Created once in the first playMedia call and added to the frame on every call, so VLC
	 * relayouts follow changes to the frame's size.
	 */
	View.OnLayoutChangeListener layoutChangeListener = null;
	private DisplayMetrics displayMetrics;
	/**
	 * Decoded buffer size, visible size and sample aspect ratio as reported by onNewVideoLayout.
	 * All stay zero until VLC reports them, and updateVideoLayout treats zero as "size unknown".
	 */
	int videoHeight = 0;
	int videoWidth = 0;
	int visibleHeight = 0;
	int visibleWidth = 0;
	int sarNumerator = 0;
	int sarDenominator = 0;
	long lastPosition;
	boolean isTablet;
	RelativeLayout upperLayout;
	ImageView playButton;
	GridView episodesGrid;
	String playingEpisode;
	List<String> episodeNames = new ArrayList<String>();
	int episodePosition, seasonNumber;
	/**
	 * Set by the episode grid's focus listener. While it is true in series mode, left and right
	 * keys are consumed rather than used for seeking.
	 */
	boolean episodesFocused;
	String orgName;
	String movieName;
	String vodOrSeries;
	int vodId = 0;
	Vector<Season> seasonList = new Vector<Season>();
	Vector<Episode> episodes = new Vector<Episode>();
	Vector<Episode> allEpisodes = new Vector<Episode>();
	/**
	 * Read from the "isM3uSeries" extra. When true, the episode lists are filled from MediaLists
	 * and the watched episode is saved on pause.
	 */
	boolean isM3uSeries;

	/**
	 * Fits the video into the window for the current aspectMode. While the video size is unknown,
	 * the surface fills its parent and VLC does the scaling through setScale and setAspectRatio.
	 * Once the size is known, the surface and frame LayoutParams are sized here and VLC is told
	 * not to scale. It reads mediaPlayer, surfaceView and videoSurfaceFrame, so it must run only
	 * after playMedia has set them up.
	 */
	private void updateVideoLayout() {
		int sw = getWindow().getDecorView().getWidth();
		int sh = getWindow().getDecorView().getHeight();

		// The product is zero when either side is zero, as before the decor view has been laid
		// out; nothing is changed until a later layout change calls this again.
		if (sw * sh == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}

		// VLC needs the window size to work out its own scaling in the branch below.
		mediaPlayer.getVLCVout().setWindowSize(sw, sh);

		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		// No size from onNewVideoLayout yet: make the surface and frame MATCH_PARENT and let VLC
		// position the picture.
		if (videoWidth * videoHeight == 0) {
			/* No video size known: fill the parent and let the player scale */
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(lp);
			lp = videoSurfaceFrame.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoSurfaceFrame.setLayoutParams(lp);
			if (aspectMode != SURFACE_BEST_FIT) {
				if (aspectMode == SURFACE_FIT_SCREEN || aspectMode == SURFACE_FILL) {
					Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
					if (vtrack == null)
						return;
					// These two orientations are 90-degree rotations, so the track's width and
					// height trade places on screen.
					final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
							|| vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
					if (aspectMode == SURFACE_FIT_SCREEN) {
						int vw = vtrack.width;
						int vh = vtrack.height;

						if (videoSwapped) {
							int swap = vw;
							vw = vh;
							vh = swap;
						}
						// Non-square pixels widen the picture by the SAR. For example, 720x576
						// with SAR 16:15 gives vw = 720*16/15 = 768.
						if (vtrack.sarNum!=vtrack.sarDen) {
							vw = vw * vtrack.sarNum / vtrack.sarDen;
						}
						// The scale is taken from the axis that makes the video cover the screen.
						// With a 1920x1080 screen (dar 1.78) and a 1440x1080 video (ar 1.33), dar
						// >= ar, so scale = 1920/1440 = 1.333. The height then becomes 1440, and
						// the overflow is cut off.
						float ar = vw / (float) vh;
						float dar = sw / (float) sh;

						float scale;
						if (dar >= ar) {
							scale = sw / (float) vw;
						} else {
							scale = sh / (float) vh;
						}

						mediaPlayer.setScale(scale);
						mediaPlayer.setAspectRatio(null);
					} else {
						// A scale of 0 lets VLC fit the picture itself. Forcing the screen's own
						// ratio stretches the video to fill it, with the ratio swapped for rotated
						// tracks.
						mediaPlayer.setScale(0.0f);
						mediaPlayer.setAspectRatio(videoSwapped ? sh + ":" + sw : sw + ":" + sh);
					}
				} else {
					// Fixed ratios are handed to VLC with automatic scaling. Original size uses
					// scale 1 and no forced ratio. Any other mode value leaves VLC unchanged.
					if (aspectMode == SURFACE_16_9) {
						mediaPlayer.setAspectRatio("16:9");
					} else if (aspectMode == SURFACE_4_3) {
						mediaPlayer.setAspectRatio("4:3");
					} else if (aspectMode == SURFACE_ORIGINAL) {
						mediaPlayer.setAspectRatio(null);
						mediaPlayer.setScale(1.0f);
						return;
					} else {
						return;
					}
					mediaPlayer.setScale(0.0f);
				}
			} else {
				mediaPlayer.setAspectRatio(null);
				mediaPlayer.setScale(0.0f);
			}
			return;
		} else {
			// Size now known: if the surface is still MATCH_PARENT from the branch above, reset
			// VLC's forced ratio and scale so that only the LayoutParams set below place the
			// video.
			if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				/* We handle the placement of the video using Android View LayoutParams */
				mediaPlayer.setAspectRatio(null);
				mediaPlayer.setScale(0);
			}
		}

		double dw = sw, dh = sh;
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The decor view size can lag behind a rotation; swap so that dw and dh agree with the
		// orientation the configuration reports.
		if (sw > sh && isPortrait || sw < sh && !isPortrait) {
			dw = sh;
			dh = sw;
		}

		// compute the aspect ratio
		double ar, vw;
		// Equal SAR terms, including 0:0 when none is reported, mean square pixels. Otherwise the
		// visible width is stretched by the SAR, so 720x576 at 16:15 gives vw 768 and ar 768/576 =
		// 1.333.
		if (sarDenominator == sarNumerator) {
			/* No indication about the density, assuming 1:1 */
			vw = visibleWidth;
			ar = visibleWidth / (double) visibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = visibleWidth * (double) sarNumerator / sarDenominator;
			ar = vw / visibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		switch (aspectMode) {
			case SURFACE_BEST_FIT:
				// Best fit letterboxes. On a 1920x1080 display (dar 1.778) with ar 1.333, dar is
				// not below ar, so dw = 1080*1.333 = 1440, giving a 1440x1080 frame with bars at
				// the sides.
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_FIT_SCREEN:
				// Fit screen fills the display and crops the rest. With the same numbers, dar >=
				// ar, so dh = 1920/1.333 = 1440, giving a 1920x1440 frame wider in area than the
				// screen.
				if (dar >= ar)
					dh = dw / ar; /* horizontal */
				else
					dw = dh * ar; /* vertical */
				break;
			case SURFACE_FILL:
				break;
			case SURFACE_16_9:
				ar = 16.0 / 9.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_4_3:
				ar = 4.0 / 3.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_ORIGINAL:
				// Original size shows the visible pixels as they are, with only the SAR correction
				// applied to the width.
				dh = visibleHeight;
				dw = vw;
				break;
		}

		// set display size
		lp.width  = (int) Math.ceil(dw * videoWidth / visibleWidth);
		lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
		// The surface is sized against the full decoded buffer, which can be larger than the
		// visible area, while the frame below gets only the visible box. The extra rows and
		// columns are cropped as a result. For example, a 1920x1088 buffer with 1920x1080 visible
		// and dh 1080 gives a surface height of ceil(1080*1088/1080) = 1088 in a 1080-high frame.
		surfaceView.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp = videoSurfaceFrame.getLayoutParams();
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		videoSurfaceFrame.setLayoutParams(lp);

		surfaceView.invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vlc_movies_mobile);

		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets also hide the action bar and the system UI; every device gets fullscreen and
		// keep-screen-on.
		if (isTablet == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if(actionBar != null){
				actionBar.hide();
			}

			HomeActivity.hideSystemUi(this);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		progressBar = (IndicatorSeekBar)findViewById(R.id.progressBar);
		playPauseImage = (ImageView)findViewById(R.id.play_pause_img);
		// Playback starts on its own in playMedia, so the button starts out showing the pause
		// image.
		playPauseImage.setImageResource(R.drawable.pauseplay);
		upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
		controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
		playButton = (ImageView) findViewById(R.id.btnply);

		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

		forwardBackwardLayout = (LinearLayout)findViewById(R.id.forward_backward_layout);
		forwardBackwardLayout.setVisibility(View.GONE);
		secForwardText = (TextView)findViewById(R.id.sec_forward);
		resolutionText = (TextView)findViewById(R.id.channel_resolution);
		vodLayout = (LinearLayout)findViewById(R.id.vod_layout);
	   	livePoster = (ImageView)findViewById(R.id.live_poster);

		forwardSeconds = 0;
		backwardSeconds = 0;
		seekingForward = false;
		seekingBackward = false;
		// Armed so that the first Playing event offers to resume from a saved position.
		resumePending = true;
		orgName = "";
		episodesFocused = false;
		AppConfig2.cacheVersion = 0;
		AppConfig2.syncCounter = 0;

		displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		Log.d(TAG, "metrics density: " + displayMetrics.density);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Heights close to common panel sizes are rounded to them: 1200 becomes 1080 and 768
		// becomes 720. Other values stay as reported.
		screenHeight = wm.getDefaultDisplay().getHeight();
		Log.d(TAG, "Height: " + screenHeight);
		if (screenHeight > 1000 && screenHeight < 1400) {
			screenHeight = 1080;
		} else if (screenHeight > 650 && screenHeight < 800) {
			screenHeight = 720;
		}

		screenWidth = wm.getDefaultDisplay().getWidth();
		Log.d(TAG, "Width: " + screenWidth);
		// Widths from 1851 to 1999 become 1920 and widths from 1201 to 1349 become 1280;
		// screenWidth then feeds the 16:9 height that is logged below.
		if (screenWidth > 1850 && screenWidth < 2000) {
			screenWidth = 1920;
		} else if (screenWidth > 1200 && screenWidth < 1350) {
			screenWidth = 1280;
		}

		videoSurfaceFrame = (FrameLayout)findViewById(R.id.video_surface_frame);

		surfaceView = (SurfaceView)findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		// These locals shadow the fields of the same names, so the fields stay zero until
		// onNewVideoLayout sets them.
		int videoWidth = screenWidth;
		int videoHeight = videoWidth * 9 / 16;
		Log.d(TAG, "onCreate: " + videoHeight);
		try {
			dateText = (TextView) findViewById(R.id.vod_date_time);
			Date currentTime = Calendar.getInstance().getTime();
			java.text.SimpleDateFormat DateFormat = new java.text.SimpleDateFormat("HH:mm");
			java.text.SimpleDateFormat TimeFormat = new java.text.SimpleDateFormat("EEEE, dd. MMMM yyyy");
			dateText.setText(DateFormat.format(currentTime) + " | " +
					TimeFormat.format(currentTime));

			Handler someHandler = new Handler();
			// The clock text is set once here, and clockRunnable refreshes it every 20 seconds
			// while stopped is false.
			someHandler.postDelayed(clockRunnable, 20000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (resumeStore == null) {
			resumeStore = new RecentWatchDatabase(this);
		}

		favoritesStore = new SeriesEpisodeDatabase(this);

		episodesGrid = (GridView)findViewById(R.id.series_episodes_gridview);

		// If the intent has no extras, getExtras() returns null and the NullPointerException is
		// caught here. That skips the rest of the block and leaves isM3uSeries false.
		try {
			if (getIntent().getExtras().containsKey("vivaCatId")) {
				getIntent().getExtras().getString("vivaCatId");
			}

			if (getIntent().getExtras().containsKey("vivaChId")) {
				getIntent().getExtras().getInt("vivaChId");
			}

			if (getIntent().getExtras().containsKey("cmd")) {
				getIntent().getExtras().getString("cmd");
			}

			if (getIntent().getExtras().containsKey("epPos")) {
				episodePosition = getIntent().getExtras().getInt("epPos");
			}

			if (getIntent().getExtras().containsKey("seasonNo")) {
				getIntent().getExtras().getInt("seasonNo");
			}

			if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
				seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
			}

			if (getIntent().getExtras().containsKey("series")) {
				// The "series" extra holds the episode labels shown in the grid, one row per label
				// through SeriesEpisodeAdapter.
				episodeNames = getIntent().getExtras().getStringArrayList("series");
				episodeNames.size();
				SeriesEpisodeAdapter adapter = new SeriesEpisodeAdapter(this, R.layout.series_player_listitems,
						episodeNames);
				episodesGrid.setAdapter(adapter);

				episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
					}
				});

				episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// While the grid has focus the seek bar thumb is hidden and
						// episodesFocused makes onKeyDown ignore left and right. Losing focus
						// undoes both.
						if (hasFocus) {
							episodesFocused = true;
							Log.d(TAG, "onFocusChange: " + hasFocus);
							episodesGrid.requestFocus();
							episodesGrid.setSelection(0);
							progressBar.hideThumb(true);
						} else {
							episodesFocused = false;
							progressBar.hideThumb(false);
						}
					}
				});
			}

			isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
		} catch (Exception e) {
			e.printStackTrace();
		}

		logoImage = (ImageView)findViewById(R.id.player_vod_logo);
		vodNameText = (TextView)findViewById(R.id.player_vod_name);
		url = getIntent().getStringExtra("url");
		vodId = getIntent().getIntExtra("vId", 0);
		getIntent().getStringExtra("description");

		if (getIntent().getExtras().containsKey("name")) {
			movieName = getIntent().getStringExtra("name");
		} else {
			movieName = "";
		}

		if (getIntent().getExtras().containsKey("orgName")) {
			String vodName = getIntent().getStringExtra("orgName");
			vodNameText.setText(vodName);
			orgName = vodName;
		} else {
			vodNameText.setText("");
			orgName = "";
		}

		if (getIntent().getExtras().containsKey("vodOrSeries")) {
			vodOrSeries = getIntent().getStringExtra("vodOrSeries");
		} else {
			vodOrSeries = "vod";
		}

		Log.d(TAG, "onCreate: " + episodePosition);

		try {
			// Only the presence of "isTv" counts. It chooses the full poster view over the VOD
			// logo and title block.
			if (getIntent().getExtras().containsKey("isTv")) {
				livePoster.setVisibility(View.VISIBLE);
				vodLayout.setVisibility(View.GONE);

				String logo = getIntent().getExtras().getString("logo");
				((RequestBuilder<Drawable>) Glide.with(this)
						.load(logo)
						.placeholder(R.drawable.placefinal))
						.into(livePoster);
			} else {
				livePoster.setVisibility(View.GONE);
				vodLayout.setVisibility(View.VISIBLE);

				if (getIntent().getExtras().containsKey("logo")) {
					String vodLogo = getIntent().getExtras().getString("logo");
					((RequestBuilder<Drawable>) Glide.with(this)
							.load(vodLogo)
							.placeholder(R.drawable.placeholderblue1))
							.into(logoImage);
				} else {
					Glide.with(this)
							.load(Integer.valueOf(R.drawable.placeholderblue1))
							.into(logoImage);
				}
			}
		} catch (Exception exa) {
			exa.printStackTrace();
		}

		try {
			// For M3U series, seasonNumber is the key into MediaLists.itemsById. That entry's
			// streams are copied into both episode lists, and one Season is built from every key
			// with its episode count.
			if (isM3uSeries == true) {
				episodes.clear();
				allEpisodes.clear();

				ItemDetail detail = MediaLists.itemsById.get(seasonNumber);
				for (int n = 0; n < detail.streams.size(); n++) {
					episodes.add(detail.streams.get(n));
					allEpisodes.add(detail.streams.get(n));
				}

				seasonList.clear();
				for(int seasonNo : MediaLists.itemsById.keySet()) {
					seasonList.add(new Season(seasonNo, MediaLists.itemsById.get(seasonNo).episodeCount));
				}
			}
		} catch (Exception exx) {
			exx.printStackTrace();
		}

		try {
			if (isM3uSeries == true) {
				// episodePosition from the "epPos" extra picks the episode being played. An index
				// out of range throws, is caught, and leaves playingEpisode null.
				playingEpisode = episodes.get(episodePosition).episodeNum;
			}

			Log.d(TAG, "onCreate playingEpisode: " + playingEpisode);
		} catch (Exception exn) {
			exn.printStackTrace();
		}

		// infoRunnable first runs after 100 ms and then reposts itself every 50 ms, hiding the
		// seek bar indicator while infoShowCount goes from 0 to 5.
		infoShowCount = 0;
		Handler someHandler = new Handler();
		someHandler.postDelayed(infoRunnable, 100);

		Handler someHandler2 = new Handler();
		// The loading image is hidden one second after start whether or not playback has begun.
		someHandler2.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						ImageView loadImage = (ImageView) findViewById(R.id.sample100_img);
						loadImage.setVisibility(View.GONE);
					}
				},
				1000);

		timeFormatter = new TimeFormatter();
		// The progress loop and the first auto-hide are started only after playMedia, because both
		// read the player through playerControl.
		playMedia(url);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		startProgressUpdates();
		scheduleHide();

		progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {
				// Only drags by the user seek; setProgress calls from progressRunnable also fire
				// this listener and must not move playback. The percentage gets 1 added, is scaled
				// to the millisecond duration, and seekTo turns that back into a VLC position
				// fraction.
				if (seekParams.fromUser) {
					long duration = playerControl.getDuration();
					Log.d(TAG, "onProgressChanged: " + seekParams.progress);
					int seekPosition = timeFormatter.scaleByPercent(
							seekParams.progress + 1, duration);
					playerControl.seekTo(seekPosition);
					duration = playerControl.getDuration();
					long current = playerControl.getCurrentPosition();
					totalDurationLabel.setText(""
							+ timeFormatter.formatDuration(duration));
					// The current-time label is capped at the duration, so it never shows a time
					// past the end.
					if (current > duration) {
						currentDurationLabel.setText(""
								+ timeFormatter.formatDuration(duration));
					} else {
						currentDurationLabel.setText(""
								+ timeFormatter.formatDuration(current));
					}
				}
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

			}
		});

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						int fullscreen = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
					}
				});

		// Keeps the seek bar from taking D-pad focus, so left and right keys reach onKeyDown,
		// which handles stepped seeking.
		progressBar.setFocusable(false);

		try {
			// Reports the start of playback on a background thread, with the VOD id and URL as the
			// two string parameters.
			new StartReportTask().execute(new String[]{String.valueOf(vodId), url});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once when libVlc is already null, so calls from onPause, onDestroy, EndReached
	 * and playMedia can repeat safely. The player is released, then the video output is detached
	 * and the LibVLC instance released. libVlc is set to null last, so the guard holds on the next
	 * call.
	 */
	private void releasePlayer() {
		if (libVlc == null) return;
		mediaPlayer.release();
		final IVLCVout vout = mediaPlayer.getVLCVout();
		vout.removeCallback(this);
		vout.detachViews();
		libVlc.release();
		libVlc = null;
	}

	/**
	 * Static entry point that lets other classes trigger the private saveProgress on a given
	 * activity.
	 */
	public static void saveProgressFromListener(VlcMoviesMobileActivity activity) {
		activity.saveProgress();
	}

	/**
	 * Setting stopped to true makes the clock and progress Runnables stop reposting; onPause
	 * restores the earlier value afterwards. A negative duration means the length is unknown, and
	 * nothing is stored. Otherwise only positions past 60 seconds are kept: a 45-second position
	 * is neither inserted nor updated. An existing entry gets only its time updated, while a new
	 * one also stores the duration.
	 */
	private void saveProgress() {
		try {
			stopped = true;
			String key = movieName;
			long time = playerControl.getCurrentPosition();

			Log.d(TAG, "back: " + key + " " + time + " " + playerControl.getDuration());

			if (playerControl.getDuration() < 0) {
				Log.d(TAG, "saveMovieLastTime: do nothing...");
			} else if(resumeStore.getNames().contains(key)) {
				Log.d(TAG, "onKeyDown: update timing " + time);
				if (time> 60 * 1000) {
					resumeStore.updateTime(key, String.valueOf(time));
				}
			} else {
				if (time> 60 * 1000) {
					resumeStore.insertRecent(key, String.valueOf(time), String.valueOf(playerControl.getDuration()));
					Log.d(TAG, "onKeyDown: add timing " + String.valueOf(time) + " " + String.valueOf(playerControl.getDuration()));
				}
			}

			if (isM3uSeries == true) {
				saveHistory(orgName, String.valueOf(seasonNumber), playingEpisode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert keyed by series name, so each series keeps one row holding its latest season and
	 * episode.
	 */
	private void saveHistory(String orgName, String seasonName, String episodeNum) {
		try {
			if (favoritesStore != null) {
				if (favoritesStore.hasSeries(orgName)) {
					Log.d(TAG, "update please..." + orgName + " " + seasonName + " " +episodeNum);
					favoritesStore.updateEpisode(orgName, seasonName, episodeNum);
				} else {
					Log.d(TAG, "add please..." + orgName + " " + seasonName + " " + episodeNum);
					favoritesStore.insertEpisode(orgName, seasonName, episodeNum);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds each episode label to the grid, reusing rows through a ViewHolder stored in the row's
	 * tag.
	 */
	public class SeriesEpisodeAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		public List<String> episodeNames;

		public SeriesEpisodeAdapter(Context context, int textViewResourceId, List<String> epNames) {
			super(context, textViewResourceId, epNames);
			episodeNames = epNames;
			inflater = LayoutInflater.from(context);
		}

		// Hold views of the ListView to improve its scrolling performance
		private class ViewHolder {
			public TextView episodeText;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			View row = view;
			ViewHolder holder;

			if (row == null) {
				// Inflate the layout to represent each row of the list and cache the
				// views inside a ViewHolder

				holder = new ViewHolder();
				// Rows are inflated from the same layout passed to the super constructor, and bind
				// only the episode_tv text.
				row = inflater.inflate(R.layout.series_player_listitems, null);
				holder.episodeText = (TextView) row.findViewById(R.id.episode_tv);
				row.setTag(holder);
			} else {
				// ViewHolder is already available so just need to bind the data.

				holder = (ViewHolder) row.getTag();
			}
			holder.episodeText.setText(new StringBuilder().append("").append(episodeNames.get(position).toString()).toString());

			return row;
		}
	}

	/**
	 * Screen size after the rounding in onCreate; static, so it is shared by every instance of
	 * this activity.
	 */
	static int screenHeight;
	static int screenWidth;
	/**
	 * Selects one of the SURFACE_ constants below for updateVideoLayout; the default 0 is best
	 * fit.
	 */
	private static int aspectMode = 0;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_SCREEN = 1;
	private static final int SURFACE_FILL = 2;
	private static final int SURFACE_16_9 = 3;
	private static final int SURFACE_4_3 = 4;
	private static final int SURFACE_ORIGINAL = 5;
	/**
	 * When true, clockRunnable and progressRunnable stop reposting themselves.
	 */
	private boolean stopped;

	/**
	 * VLC reports the decoded and visible sizes and the SAR here. They are stored before
	 * updateVideoLayout, which reads them from the fields. The null check on resolutionText skips
	 * calls that come before onCreate has bound the views. The label shows the visible size, or
	 * nothing while either side is zero.
	 */
	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
								 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		try {
			if (resolutionText != null) {
				this.videoWidth = width;
				this.videoHeight = height;
				this.visibleWidth = visibleWidth;
				this.visibleHeight = visibleHeight;
				this.sarNumerator = sarNum;
				this.sarDenominator = sarDen;
				updateVideoLayout();
				if (this.visibleWidth != 0 && this.visibleHeight != 0) {
					resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
				} else {
					resolutionText.setText("");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {

	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {

	}

	/**
	 * Runs on each Playing event but acts only while resumePending is set; the flag is cleared
	 * whether or not a dialog appears. A saved time is offered only when it is no longer than the
	 * current duration. Playback is paused while the dialog is open.
	 */
	private void showResumeDialog() {
		try {
			if (resumePending) {
				resumeKey = movieName;
				if (resumeStore.getNames().contains(resumeKey)) {
					// The stored time is a millisecond string; Integer.parseInt throws on anything
					// else, which the outer catch absorbs.
					final int channelTime = Integer.parseInt(
							resumeStore.getTime(resumeKey));
					Log.d("Milo", "channelTime: " + channelTime + " " + playerControl.getDuration());
					if (channelTime <= playerControl.getDuration()) {
						showControls();
						if (mediaPlayer != null && playerControl != null) {
							playerControl.pause();
						}
						playPauseImage.setImageResource(R.drawable.startplay);
						final Dialog dialog = new Dialog(this);
						LayoutInflater inflater = getLayoutInflater();
						View dialogLayout = inflater.inflate(R.layout.app_player_dialog, null);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(dialogLayout);
						try {
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Button resume = (Button) dialogLayout.findViewById(R.id.dialog_resume);
						Button start = (Button) dialogLayout.findViewById(R.id.dialog_start);
						dialog.setCancelable(true);
						resume.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									if (mediaPlayer != null && playerControl != null) {
										playerControl.start();
									}
									upperLayout.setVisibility(View.GONE);
									controlsLayout.setVisibility(View.GONE);
									playPauseImage.setImageResource(R.drawable.pauseplay);
									showControls();
									scheduleHide();
									// Resume starts playback and then jumps to the saved
									// millisecond time; seekTo turns it into a fraction of the
									// length.
									playerControl.seekTo(channelTime);
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception exa) {
									exa.printStackTrace();
								}
							}
						});
						start.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									// Starting over deletes the saved entry, so the dialog is not
									// offered again for this title.
									resumeStore.deleteRecent(resumeKey);
									if (mediaPlayer != null && playerControl != null) {
										playerControl.start();
									}
									upperLayout.setVisibility(View.GONE);
									controlsLayout.setVisibility(View.GONE);
									playPauseImage.setImageResource(R.drawable.pauseplay);
									showControls();
									scheduleHide();
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception exb) {
									exb.printStackTrace();
								}
							}
						});
						dialog.show();
					}
				}
				resumePending = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Releases any earlier player first, so each call begins from a new LibVLC instance. The event
	 * listener and the VLC output callbacks are attached before play(), so Opening, Playing and
	 * layout reports are not missed. Failures are logged and leave the screen without a player.
	 */
	public void playMedia(String vidUrl) {
		try {
			Log.d("Milo", "inside play channel ");
			releasePlayer();
			ArrayList<String> args = new ArrayList<>();
			args.add("--aout=opensles");
			args.add("--audio-time-stretch");
			args.add("-vvv");
			libVlc = new LibVLC(this, args);
			surfaceHolder.setKeepScreenOn(true);
			// Two HTTP header values are set on the LibVLC instance and go with its network
			// requests for the stream.
			libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
			libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
			mediaPlayer = new MediaPlayer(libVlc);
			mediaPlayer.setEventListener(eventListener);
			final IVLCVout vout = mediaPlayer.getVLCVout();
			vout.setVideoView(surfaceView);
			vout.addCallback(this);
			vout.attachViews(this);
			Media media = new Media(libVlc, Uri.parse(vidUrl));

			mediaPlayer.setMedia(media);
			// The player keeps its own reference to the media, so this local reference can be
			// released right after setMedia.
			media.release();
			mediaPlayer.play();

			mediaController = new android.widget.MediaController(this);
			mediaController.setMediaPlayer(playerControl);
			mediaController.setAnchorView(surfaceView);

			// Built once; the Runnable inside it is also a single instance, so removeCallbacks can
			// find it.
			if (layoutChangeListener == null) {
				layoutChangeListener = new View.OnLayoutChangeListener() {
					private final Runnable relayout = new Runnable() {
						@Override
						public void run() {
							updateVideoLayout();
						}
					};

					@Override
					public void onLayoutChange(View v, int left, int top, int right,
											   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (left != oldLeft || top != oldTop || right != oldRight
								|| bottom != oldBottom) {
							// Removing before posting folds a burst of layout changes into one
							// updateVideoLayout call on the next pass of the main loop.
							handler.removeCallbacks(relayout);
							handler.post(relayout);
						}
					}
				};
			}
			videoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


 	/**
 	 * Handles LibVLC player events. It reads the player and views through the outer activity and
 	 * uses the weakly held reference only as the Toast context.
 	 */
 	private class VlcEventListener implements MediaPlayer.EventListener {
		private WeakReference<VlcMoviesMobileActivity> activityRef;

		@Override
		public void onEvent(MediaPlayer.Event event) {
			VlcMoviesMobileActivity activity = activityRef.get();
			switch(event.type){
				case MediaPlayer.Event.Opening:
					Log.d(TAG, "onEvent: Opening ");
					break;

				case MediaPlayer.Event.Buffering:
					Log.d(TAG, "onEvent: Bufferig");
					break;

				case MediaPlayer.Event.Playing:
					try {
						// Shows the track's coded size at the start of playback; onNewVideoLayout
						// replaces it with the visible size later.
						Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
						if (videoTrack != null) {
							int width = videoTrack.width;
							int height = videoTrack.height;
							resolutionText.setText(width + " x " + height);
						} else {
							resolutionText.setText("");
						}
					} catch (Exception exx) {
						exx.printStackTrace();
					}

					try {
						showResumeDialog();
					} catch (Exception exc) {
						exc.printStackTrace();
					}

					Log.d(TAG, "onEvent: playing");
					break;
				case MediaPlayer.Event.Paused:
					Log.d(TAG, "onEvent: pause");
					break;

                case MediaPlayer.Event.Stopped:
                	Log.d(TAG, "onEvent: stopped.");
                    break;

                case MediaPlayer.Event.EndReached:
					Log.d(TAG, "MediaPlayerEndReached");
                    // At the end of the media the player is released and the resume entry removed,
                    // so the next opening starts from the beginning.
                    releasePlayer();
                    clearResume();
                    break;

                case MediaPlayer.Event.EncounteredError:
                	Log.d(TAG, "onEvent: error");
					Toast toast = Toast.makeText(activity, "Streamxxxx error...", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
                    break;
			}
		}

		public VlcEventListener(VlcMoviesMobileActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
	}


	/**
	 * Deletes the resume entry for movieName if one exists; any failure is logged.
	 */
	private void clearResume() {
		try {
			String key = movieName;
			if (resumeStore.getNames().contains(key)) {
				resumeStore.deleteRecent(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void bigPlayButton(View view) {
		try {
			togglePlayPause();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

 	/**
 	 * Focus moves to the seek bar only when the controls were hidden, so repeated calls do not
 	 * steal focus back.
 	 */
 	public void showControls() {
		if (controlsLayout.getVisibility() == View.GONE) {
			controlsLayout.setVisibility(View.VISIBLE);
			progressBar.requestFocus();
		}
	}

	@Override
	public void onDestroy() {
    	surfaceHolder = null;
		// Stops the self-reposting Runnables before the player is released.
		stopped = true;
    	releasePlayer();
		super.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();
		try {
			Log.d(TAG, "onPause: called");
			// saveProgress sets stopped to true, and the earlier value is put back afterwards so
			// the progress and clock loops carry on when the activity restarts. The player is then
			// released and a stop report is sent off the main thread.
			boolean wasStopped = stopped;
			saveProgress();
			stopped = wasStopped;
			releasePlayer();
			new StopReportTask().execute(new Integer[0]);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public class StartReportTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// Expects two strings, the VOD id and the stream URL, as passed from onCreate.
			String[] par = (String[])params;
			try {
				StalkerProtocol.sendPlayLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue, par[0], par[1]);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			return "";
		}
	}

	public class StopReportTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			Integer[] par = (Integer[])params;
			try {
				StalkerProtocol.sendStopLog(ConfigHolder.secondValue, null, ConfigHolder.firstValue);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			return "";
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		try {
			// Hides the overlays, arms the resume offer again and rebuilds the player, since
			// onPause released it.
			upperLayout.setVisibility(View.INVISIBLE);
			controlsLayout.setVisibility(View.GONE);
			resumePending = true;
			playMedia(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: exomovies player");
	}

	public void playPause(View view) {
		try {
			togglePlayPause();
		} catch (Exception es) {
			es.printStackTrace();
		}
	}

	/**
	 * Pausing shows both overlays and the play image; resuming hides them and shows the pause
	 * image.
	 */
	public void togglePlayPause() {
		if (playerControl.isPlaying()) {
			if (playerControl == null) {
				return;
			}
			playerControl.pause();
			playPauseImage.setImageResource(R.drawable.startplay);
			playButton.setBackgroundResource(R.drawable.startplay);
			upperLayout.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.VISIBLE);
		} else {
			if (playerControl == null) {
				return;
			}
			playerControl.start();
			playPauseImage.setImageResource(R.drawable.pauseplay);
			playButton.setBackgroundResource(R.drawable.pauseplay);
			upperLayout.setVisibility(View.GONE);
			controlsLayout.setVisibility(View.GONE);
		}
	}

	public void showAudioTracks() {
		try {
			if (mediaPlayer != null) {
				// The list is rebuilt from VLC's track descriptions on each call; without a player
				// it keeps its earlier contents. The dialog layout and adapter depend on whether
				// HomeActivity judges the device to be a TV.
				audioTracks.clear();
				MediaPlayer.TrackDescription[] audios = mediaPlayer.getAudioTracks();

				if (audios != null) {
					for (int n = 0; n < audios.length; n++) {
						audioTracks.add(new IdName(audios[n].id, audios[n].name));
					}

					Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
					Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
				}
			}


			final Dialog dialog = new Dialog(this);
			UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = null;
			if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
				dialogLayout = inflater.inflate(R.layout.new_vlc_tv_audio_track_listview, null);
			} else {
				dialogLayout = inflater.inflate(R.layout.new_vlc_audio_track_listview, null);
			}

			ListView seasonList = (ListView) dialogLayout.findViewById(R.id.series_ep_listview);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogLayout);
			try {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}


			if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
				seasonList.setAdapter(new AudioTrackAdapter2(audioTracks, this));
			} else {
				seasonList.setAdapter(new AudioTrackAdapter(audioTracks, this));
			}

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {

				}
			});

			seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (!audioTracks.isEmpty() && mediaPlayer != null) {
							// The chosen entry's stored index is handed to VLC as the audio track,
							// and the dialog then closes.
							int index = audioTracks.get(position).index;
							mediaPlayer.setAudioTrack(index);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					dialog.cancel();
				}
			});

			dialog.show();
		} catch (Exception esa) {
			esa.printStackTrace();
		}
	}

	/**
	 * Adapts the VLC player to the MediaController interface in milliseconds. Every call returns
	 * 0, false or nothing when mediaPlayer is null or throws.
	 */
	private android.widget.MediaController.MediaPlayerControl playerControl =
			new android.widget.MediaController.MediaPlayerControl() {
				@Override
				public boolean canPause() {
					return true;
				}

				@Override
				public boolean canSeekBackward() {
					return true;
				}

				@Override
				public boolean canSeekForward() {
					return true;
				}

				@Override
				public int getAudioSessionId() {
					return 0;
				}

				@Override
				public int getBufferPercentage() {
					return 0;
				}

				@Override
				public int getCurrentPosition() {
					try {
						if (mediaPlayer != null) {
							// VLC reports position as a 0 to 1 fraction of the length. For
							// example, 0.25 of a 7,200,000 ms movie gives 1,800,000 ms.
							int currentPos = (int) (mediaPlayer.getPosition() * getDuration());
							return currentPos;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return 0;
				}

				@Override
				public int getDuration() {
					try {
						if (mediaPlayer != null) {
							// The VLC length in milliseconds; it can be negative while unknown,
							// which saveProgress and progressRunnable check for.
							return (int) mediaPlayer.getLength();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return 0;
				}

				@Override
				public boolean isPlaying() {
					try {
						if (mediaPlayer != null) {
							return mediaPlayer.isPlaying();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return false;
				}

				@Override
				public void pause() {
					try {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
						}
					} catch (Exception exa) {

					}
				}

				@Override
				public void seekTo(int timeout) {
					try {
						if (mediaPlayer != null) {
							// The inverse of getCurrentPosition: 1,800,000 ms on a 7,200,000 ms
							// length sets the position to 0.25.
							mediaPlayer.setPosition((float)timeout/(float)getDuration());
						}
					} catch (Exception ex) {

					}
				}

				@Override
				public void start() {
					try {
						if (mediaPlayer != null) {
							mediaPlayer.play();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

	/**
	 * Updates the time and date label and reposts itself every 20 seconds while stopped is false.
	 */
	private Runnable clockRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Date currentTime = Calendar.getInstance().getTime();
				java.text.SimpleDateFormat DateFormat = new java.text.SimpleDateFormat("HH:mm");
				java.text.SimpleDateFormat TimeFormat = new java.text.SimpleDateFormat("EEEE, dd. MMMM yyyy");

				if (dateText != null) {
					dateText.setText(DateFormat.format(currentTime) + " | " +
							TimeFormat.format(currentTime));
				}

				if (!stopped) {
					Handler someHandler = new Handler();
					someHandler.postDelayed(this, 20000);
				}
			} catch(Exception exx) {
				Log.d("Milo", "Exception in setTime");
			}
		}
	};

	String currentTimeText = "", totalTimeText = "";

	/**
	 * Every 500 ms while stopped is false, refreshes the labels and the seek bar from the player.
	 * It leaves them alone while the D-pad seek preview is visible, so the preview values stay on
	 * screen.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
					long duration = playerControl.getDuration();
					long current = playerControl.getCurrentPosition();

					// A negative length is shown as zero.
					if (playerControl.getDuration() < 0) {
						duration = 0;
					}

					currentTimeText = timeFormatter
							.formatDuration(current);
					totalTimeText = timeFormatter.formatDuration(duration);

					totalDurationLabel.setText("" + totalTimeText);
					if (current > duration) {
						currentDurationLabel.setText("" + totalTimeText);
					} else {
						currentDurationLabel.setText("" + currentTimeText);
					}

					try {
						// lastPosition keeps the last nonzero position, so a reading of zero after
						// a release does not overwrite it.
						if (playerControl.getCurrentPosition() != 0) {
							lastPosition = playerControl
									.getCurrentPosition();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					int playProgress = timeFormatter
							.progressPercent(current,
									duration);
					progressBar.setProgress(playProgress);
					// "${PROGRESS}" is IndicatorSeekBar's placeholder for the progress value,
					// followed here by the formatted time.
					String progressText = "${PROGRESS}"
							+ currentTimeText;
					progressBar.setIndicatorTextFormat(progressText);
				}
				if (!stopped) {
					hideHandler.postDelayed(this,
							500);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};


	/**
	 * Runs both the 5-second auto-hide and the progress loop.
	 */
	private Handler hideHandler = new Handler();
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			controlsLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Does not cancel an earlier post, so a hide that is already queued still fires;
	 * onUserInteraction cancels first.
	 */
	public void scheduleHide() {
		hideHandler.postDelayed(hideControlsRunnable,
				5000
		);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				showControls();
				scheduleHide();
			} catch (Exception exe) {
				exe.printStackTrace();
			}
		}
        return super.onTouchEvent(event);
    }

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		cancelHide();
		// Each interaction restarts the 5-second countdown, so the controls hide 5 seconds after
		// the last touch or key.
		scheduleHide();
	}

	public void cancelHide() {
		hideHandler.removeCallbacks(hideControlsRunnable);
	}

	public void startProgressUpdates() {
		hideHandler.postDelayed(progressRunnable, 500);
	}


	/**
	 * Set once seekRunnable has committed the seek, which ends its 100 ms polling; a first left or
	 * right press clears it again.
	 */
	private boolean seekApplied = false;
	// Applies the pending seek once no arrow key was pressed for a second
	private Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				long timePassedSinceLastPress = SystemClock
						.uptimeMillis() - seekStartTime;
				if (timePassedSinceLastPress > 1000) {
					seekApplied = true;
					if (secForwardText != null) {
						if (seekingForward) {
							if (playerControl != null) {
								long currentPosition = playerControl.getCurrentPosition();
								// Three right presses give forwardSeconds 30. At 100,000 ms in a
								// 600,000 ms movie, 130,000 fits, so it seeks there; past the end
								// it seeks to the duration. forwardSeconds is changed to
								// milliseconds in place and reset below.
								if (currentPosition + forwardSeconds * 1000L <= playerControl.getDuration()) {
									forwardSeconds = forwardSeconds * 1000;
									playerControl.seekTo((int) (currentPosition + forwardSeconds));
								} else {
									playerControl.seekTo(playerControl.getDuration());
								}
							}
						}

						if (seekingBackward) {
							if (playerControl != null) {
								long currentPosition = playerControl.getCurrentPosition();

								// backwardSeconds is negative. Two left presses at 15,000 ms give
								// 15,000 - 20,000 < 0, so it seeks to 0.
								if (currentPosition + backwardSeconds * 1000L >= 0) {
									backwardSeconds = backwardSeconds * 1000;
									playerControl.seekTo((int) (currentPosition + backwardSeconds));
								} else {
									playerControl.seekTo(0);
								}
							}
						}

						// Reset so that the next press starts a new count and the progress loop
						// takes over the labels again.
						forwardSeconds = 0;
						backwardSeconds = 0;
						forwardBackwardLayout.setVisibility(View.GONE);
						seekingForward = false;
						seekingBackward = false;

						if (progressBar != null) {
							progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
						}

						showControls();
						scheduleHide();
					}
				} else {
					// Within the one-second wait it polls again after 100 ms; later presses only
					// push seekStartTime forward.
					if (!seekApplied) {
						Handler someHandler = new Handler();
						someHandler.postDelayed(seekRunnable, 100);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Filled from VLC each time the track dialogs open, and read by their click handlers by list
	 * position.
	 */
	private Vector<Subtitle> subtitleTracks = new Vector<Subtitle>();
	private Vector<IdName> audioTracks = new Vector<IdName>();

	/**
	 * Menu dialog whose audio and subtitle buttons open their own dialogs on top of it; exit
	 * closes only the menu.
	 */
	public void showPlayerMenu() {
		try {
			final Dialog menu = new Dialog(this);

			LayoutInflater inflater = getLayoutInflater();
			View menuView = inflater.inflate(R.layout.player_mobile_menu, null);

			Button audioTrack = (Button) menuView.findViewById(R.id.audio_track_bt);
			Button subTrack = (Button) menuView.findViewById(R.id.subtitle_track_bt);
			Button exit = (Button) menuView.findViewById(R.id.exit_bt);

			menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
			menu.setContentView(menuView);
			try {
				menu.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			audioTrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						showAudioTracks();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			subTrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						showSubtitleTracks();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (menu != null) {
							if (menu.isShowing()) {
								menu.dismiss();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			menu.show();
		} catch (Exception exat) {
			exat.printStackTrace();
		}
	}

	public void showSubtitleTracks() {
		try {
			if (mediaPlayer != null) {
				subtitleTracks.clear();
				MediaPlayer.TrackDescription[] subtitles = mediaPlayer.getSpuTracks();

				if (subtitles != null) {
					for (int n = 0; n < subtitles.length; n++) {
						Log.d(TAG, "playChannel: " + subtitles[n].id + " " +
								subtitles[n].name);

						subtitleTracks.add(new Subtitle(subtitles[n].id, subtitles[n].name));
					}

					Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
					Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
				}
			}

			final Dialog dialog = new Dialog(this);
			UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = null;
			if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
				dialogLayout = inflater.inflate(R.layout.new_vlc_tv_subtitle_listview, null);
			} else {
				dialogLayout = inflater.inflate(R.layout.new_vlc_subtitle_listview, null);
			}

			ListView seasonList = (ListView) dialogLayout.findViewById(R.id.series_ep_listview);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogLayout);
			try {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
				seasonList.setAdapter(new SubtitleTrackAdapter(subtitleTracks, this));
			} else {
				seasonList.setAdapter(new SubtitleAdapter(subtitleTracks, this));
			}

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {

				}
			});

			seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (!subtitleTracks.isEmpty() && mediaPlayer != null) {
							// The subtitle is set from the chosen entry's id. This dialog stays
							// open after a choice, unlike the audio one.
							int index = subtitleTracks.get(position).id;
							mediaPlayer.setSpuTrack(index);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides visible controls; when they are already hidden it asks whether to leave
		// through the exit dialog. The key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (controlsLayout.getVisibility() == View.VISIBLE) {
				ImageView loadImage = (ImageView) findViewById(R.id.sample100_img);
				loadImage.setVisibility(View.GONE);
				controlsLayout.setVisibility(View.GONE);
			} else {
				try {
					final Dialog applicationExitDialog = new Dialog(this);
					LayoutInflater inflater = getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.exit_player_dialog, null);
					Button exitOk = (Button) dialogLayout.findViewById(R.id.exit_ok_button);
					Button exitCancel = (Button) dialogLayout.findViewById(R.id.exit_cancel_button);
					applicationExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					applicationExitDialog.setContentView(dialogLayout);
					try {
						applicationExitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					exitOk.setOnClickListener(new ExitDialogClickListener(this, applicationExitDialog));
					exitCancel.setOnClickListener(new DismissDialogClickListener(this, applicationExitDialog));

					try {
						applicationExitDialog.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			togglePlayPause();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			Log.d(TAG, "up/down button is pressed");
			showControls();
			scheduleHide();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			Log.d(TAG, "up/down button is pressed");
			showControls();
			scheduleHide();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Left and right are consumed without seeking while the episode grid has focus in
			// series mode.
			if (episodesFocused && vodOrSeries.equals("series")) {
				return true;
			}

			// Turning back resets the forward count, so a change of direction starts counting
			// again from zero.
			forwardSeconds = 0;
			seekingForward = false;
			seekingBackward = true;
			showControls();

			if (progressBar != null) {
				progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
			}

			// A later press within the preview only moves seekStartTime and the offset;
			// seekRunnable is already polling.
			if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
				seekStartTime = SystemClock.uptimeMillis();

				backwardSeconds -= 10;
				// Two left presses at 50,000 ms give backwardSeconds -20 and a preview of 30,000
				// ms. Previews at or below zero show 0:00.
				long seekPosition = (long) playerControl.getCurrentPosition() + backwardSeconds * 1000;

				if (seekPosition > 0) {
					secForwardText.setText(timeFormatter.formatDuration(seekPosition) + " / " +
							timeFormatter.formatDuration(playerControl.getDuration()));

					int playProgress = timeFormatter
							.progressPercent(seekPosition,
									playerControl.getDuration());
					progressBar.setProgress(playProgress);
					String progressText = "${PROGRESS}"
							+ timeFormatter.formatDuration(seekPosition);
					progressBar.setIndicatorTextFormat(progressText);
					currentDurationLabel.setText("" + timeFormatter.formatDuration(seekPosition));
				} else {
					secForwardText.setText("" + "0:00 / " + timeFormatter.formatDuration(playerControl.getDuration()));
					progressBar.setProgress(0);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
					currentDurationLabel.setText("" +"0:00");
				}
			} else {
				// The first press clears seekApplied, starts seekRunnable polling and shows the
				// preview panel, which also pauses progressRunnable's label updates.
				seekApplied = false;
				Handler someHandler = new Handler();
				someHandler.postDelayed(seekRunnable, 100);
				seekStartTime = SystemClock.uptimeMillis();
				forwardBackwardLayout.setVisibility(View.VISIBLE);

				backwardSeconds -= 10;
				long seekPosition = (long) playerControl.getCurrentPosition() + backwardSeconds * 1000;

				if (seekPosition > 0) {
					secForwardText.setText(timeFormatter.formatDuration(seekPosition) + " / " +
							timeFormatter.formatDuration(playerControl.getDuration()));

					int playProgress = timeFormatter
							.progressPercent(seekPosition,
									playerControl.getDuration());
					progressBar.setProgress(playProgress);
					String progressText = "${PROGRESS}"
							+ timeFormatter.formatDuration(seekPosition);
					progressBar.setIndicatorTextFormat(progressText);
					currentDurationLabel.setText("" + timeFormatter.formatDuration(seekPosition));
				} else {
					secForwardText.setText("" + "0:00 / " + timeFormatter.formatDuration(playerControl.getDuration()));
					progressBar.setProgress(0);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
					currentDurationLabel.setText("" +"0:00");
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (episodesFocused && vodOrSeries.equals("series")) {
				return true;
			}

			// Turning forward resets the backward count.
			backwardSeconds = 0;
			seekingForward = true;
			seekingBackward = false;
			showControls();

			if (progressBar != null) {
				progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
			}

			if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
				seekStartTime = SystemClock.uptimeMillis();

				forwardSeconds += 10;
				long seekPosition = (long) playerControl.getCurrentPosition() + forwardSeconds * 1000;

				// Previews past the end are shown as the full duration and 100 percent.
				if (seekPosition <= playerControl.getDuration()) {
					secForwardText.setText(timeFormatter.formatDuration(seekPosition) + " / " +
							timeFormatter.formatDuration(playerControl.getDuration()));

					int playProgress = timeFormatter
							.progressPercent(seekPosition,
									playerControl.getDuration());
					progressBar.setProgress(playProgress);
					String progressText = "${PROGRESS}"
							+ timeFormatter.formatDuration(seekPosition);
					progressBar.setIndicatorTextFormat(progressText);
					currentDurationLabel.setText("" + timeFormatter.formatDuration(seekPosition));
				} else {
					secForwardText.setText("" + timeFormatter.formatDuration(playerControl.getDuration())
							+ " / " + timeFormatter.formatDuration(playerControl.getDuration()));
					progressBar.setProgress(100);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(playerControl.getDuration()));
					currentDurationLabel.setText("" +timeFormatter.formatDuration(playerControl.getDuration()));
				}
			} else {
				// Same first-press setup as for left: arm seekRunnable, record the press time and
				// show the preview.
				seekApplied = false;
				Handler someHandler = new Handler();
				someHandler.postDelayed(seekRunnable, 100);
				seekStartTime = SystemClock.uptimeMillis();
				forwardBackwardLayout.setVisibility(View.VISIBLE);

				forwardSeconds += 10;
				long seekPosition = (long) playerControl.getCurrentPosition() + forwardSeconds * 1000;
				if (seekPosition <= playerControl.getDuration()) {
					secForwardText.setText(timeFormatter.formatDuration(seekPosition) + " / " +
							timeFormatter.formatDuration(playerControl.getDuration()));

					int playProgress = timeFormatter
							.progressPercent(seekPosition,
									playerControl.getDuration());
					progressBar.setProgress(playProgress);
					String progressText = "${PROGRESS}"
							+ timeFormatter.formatDuration(seekPosition);
					progressBar.setIndicatorTextFormat(progressText);
					currentDurationLabel.setText("" + timeFormatter.formatDuration(seekPosition));
				} else {
					secForwardText.setText("" + timeFormatter.formatDuration(playerControl.getDuration())
							+ " / " + timeFormatter.formatDuration(playerControl.getDuration()));
					progressBar.setProgress(100);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatDuration(playerControl.getDuration()));
					currentDurationLabel.setText("" +timeFormatter.formatDuration(playerControl.getDuration()));
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			Log.d(TAG, "center button is pressed");
			// Center is consumed on key up too; onKeyDown has already toggled play and pause.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context so that resources resolve in the locale chosen by LocaleHelper.
		super.attachBaseContext(LocaleHelper.wrap(newBase));
	}

	/**
	 * Click handler taking a View that opens the player menu.
	 */
	public void languageOptions(View view) {
		try {
			showPlayerMenu();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Cleared by showResumeDialog after its first check; set again in onCreate and onRestart.
	 */
	private boolean resumePending;

	private int infoShowCount;

	// Keeps the seek bar indicator hidden during the first moments after start
	private Runnable infoRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressBar != null) {
				progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
			}

			// infoShowCount goes from 0 to 5 across the passes, so the indicator is hidden six
			// times, about 50 ms apart, before the reposting ends.
			if (infoShowCount < 5) {
				Handler someHandler = new Handler();
				someHandler.postDelayed(infoRunnable, 50);
			}
			infoShowCount++;
		}
	};
}
