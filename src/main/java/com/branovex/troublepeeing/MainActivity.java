package com.branovex.troublepeeing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {
	protected volatile boolean playing = false;
	protected MediaPlayer player;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ImageView button = findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first tap starts a new task; a tap while playing only clears the flag, which
				// ends that task's wait loop.
				if (!playing) {
					// Play sound
					new PlaySoundTask().execute(MainActivity.this);
				} else {
					// Stop playing
					playing = false;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		if (player != null) {
			player.stop();
		}
		playing = false;
		// The activity closes whenever it leaves the foreground, so returning starts it fresh.
		finish();
		super.onPause();
	}

	// AsyncTask to play mp3 and animate background
	protected class PlaySoundTask extends AsyncTask<Context, Integer, Long> {
		ImageView button;
		RelativeLayout background;

		/**
		 * Runs on the UI thread before doInBackground, so views may be touched here.
		 */
		protected void onPreExecute() {
			// Get reference to UI elements
			button = findViewById(R.id.button);
			background = findViewById(R.id.bg_layout);

			// Set up background animation
			background.setBackgroundResource(R.drawable.background_animation);
			// The cast holds only while background_animation is an animation-list drawable.
			AnimationDrawable bgAnimation = (AnimationDrawable) background.getBackground();

			// Start background animation
			bgAnimation.start();

			playing = true;
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Context... context) {
			player = MediaPlayer.create(context[0], R.raw.sound);
			player.setLooping(true);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					playing = false;
				}
			});

			player.start();

			// Holds this background thread until playing turns false, which a second tap on the
			// button, onPause or the completion listener does.
			while (playing) {
				// wait until playback is stopped
			}

			player.stop();

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// no partial progress updates
		}

		/**
		 * Runs on the UI thread after doInBackground returns, replacing the animation with the
		 * still image. The player is released here, on the thread onPause uses it on.
		 */
		protected void onPostExecute(Long result) {
			player.release();
			player = null;
			// Reset background image
			background.setBackgroundResource(R.drawable.background_image);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
