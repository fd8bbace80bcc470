package cn.galtatro.cos;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer for music and one SoundPool for effects. The three sfx arrays are
 * parallel: slot i of each describes the same sound, and only the first mLoadedSfx slots are
 * valid.
 */
public class SoundManager {
	/** Maximum number of loaded sounds supported */
	private static final int MAX_SFX_COUNT = 100;
	/** Context in which to load sounds */
	private Context mCtx;
	/** Media player used for streaming music */
	public MediaPlayer mMedPlayer;
	/** Sound pool for playing sfx */
	public SoundPool mSndPool;
	/** ID of all loaded sounds */
	private int[] mSfxID;
	/** Last stream ID of each loaded sound */
	private int[] mSfxStream;
	/** Playback rate of each loaded sound */
	private float[] mSfxRate;
	/** Number of different loaded sounds */
	private int mLoadedSfx;

	/** Constructor */
	public SoundManager(Context ctx) {
		mCtx = ctx;
		// Initialize SoundPool and all related buffers
		mSndPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// loadSound writes to slot mLoadedSfx without a bound check, so no more than MAX_SFX_COUNT
		// sounds may be loaded at one time.
		mSfxID = new int[MAX_SFX_COUNT];
		mSfxStream = new int[MAX_SFX_COUNT];
		mSfxRate = new float[MAX_SFX_COUNT];
		mLoadedSfx = 0;
	}

	/** Load a music resource */
	public boolean loadMusic(int resID) {
		// Unload previous music if any
		if (mMedPlayer != null) {
			mMedPlayer.stop();
			mMedPlayer.release();
		}

		// Create the MediaPlayer object from the resource Id
		mMedPlayer = MediaPlayer.create(mCtx, resID);

		// Return success
		return mMedPlayer != null;
	}
	
	
	/**
	 * Loads music from an asset and loops it. Returns false and leaves mMedPlayer null if the
	 * asset cannot be opened or prepared.
	 */
	public boolean loadMusic(String resName) {
		// Unload previous music if any
		if (mMedPlayer != null) {
			mMedPlayer.stop();
			mMedPlayer.release();
			mMedPlayer = null;
		}

		boolean bRes;
		// Create the MediaPlayer object from the asset name
		try {
			AssetFileDescriptor descriptor = mCtx.getAssets().openFd(resName);
			mMedPlayer = new MediaPlayer();
			mMedPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mMedPlayer.setLooping(true);
			mMedPlayer.prepare();
			bRes = true;
		} catch (IOException e) {
			e.printStackTrace();
			// Releases the partly set-up player so that a failed load leaves no player behind.
			unloadMusic();
			bRes = false;
		}
		return bRes;
	}

	/** Clear a music resource */
	public void unloadMusic() {
		// If no music loaded, return
		if (mMedPlayer == null)
			return;

		// Release the MediaPlayer object
		mMedPlayer.release();
		mMedPlayer = null;
	}

	/** Load a sound resource */
	public int loadSound(int resID) {
		// Load the sound and associate its sound ID to it
		int sndID = mSndPool.load(mCtx, resID, 1);
		// A new sound starts at normal rate with no stream yet, marked by -1.
		mSfxRate[mLoadedSfx] = 1.0F;
		mSfxID[mLoadedSfx] = sndID;
		mSfxStream[mLoadedSfx] = -1;
		mLoadedSfx++;
		// Return the added sound ID
		return sndID;
	}
	
	/**
	 * Returns -1 and records nothing if the asset cannot be opened.
	 */
	public int loadSound(String resName) {
		// Load the sound and associate its sound ID to it
		try {
			AssetFileDescriptor descriptor = mCtx.getAssets().openFd(resName);
	        int  sndID = mSndPool.load(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength(), 1);
			descriptor.close();
			mSfxRate[mLoadedSfx] = 1.0F;
			mSfxID[mLoadedSfx] = sndID;
			mSfxStream[mLoadedSfx] = -1;
			mLoadedSfx++;
			return sndID;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** Set a sound effect pitch */
	public void setFxPitch(int sndID, float fxPitch) {
		// Linear search by pool sound ID. An unknown ID is logged and the rate is left unchanged.
		int sndIdx = -1;
		for (int s = 0; s < mLoadedSfx; s++)
			if (mSfxID[s] == sndID) {
				sndIdx = s;
				break;
			}
		if (sndIdx == -1) {
			Log.e("cos", "Can't find sound id:" + sndID);
			return;
		}
		mSfxRate[sndIdx] = fxPitch;
	}

	/** Unload a sound resource */
	public void unloadSound(int sndID) {
		// Find the sound ID index
		for (int s = 0; s < mLoadedSfx; s++)
			if (mSfxID[s] == sndID) {
				// Stop the sound from playing anymore
				stopSound(sndID);

				// And compact the list of streams
				for (int p = s; p < mLoadedSfx - 1; p++) {
					mSfxID[p] = mSfxID[p + 1];
					mSfxRate[p] = mSfxRate[p + 1];
					mSfxStream[p] = mSfxStream[p + 1];
				}
				// Later entries have shifted down one slot, so the valid entries stay contiguous.
				mLoadedSfx--;
				break;
			}

		// Unload the sound ID from the sound pool
		mSndPool.unload(sndID);
	}

	/** Play a loaded music resource */
	public void playMusic() {
		if (mMedPlayer != null && !mMedPlayer.isPlaying()) {
			// Always restarts from the beginning, unlike resumeMusic, which continues from the
			// paused position.
			mMedPlayer.seekTo(0);
			mMedPlayer.start();
		}
	}

	public void pauseMusic() {
		if (mMedPlayer != null)
			mMedPlayer.pause();
	}

	public void stopMusic() {
		if (mMedPlayer != null)
			mMedPlayer.stop();
	}

	public void resumeMusic() {
		if (mMedPlayer != null && !mMedPlayer.isPlaying()) {
			mMedPlayer.start();
		}
	}

	/** Play a loaded sound resource */
	public void playSound(int sndID) {
		// Effects are skipped entirely while GameRenderer.mSoundAllow is false.
		if (GameRenderer.mSoundAllow) {
			AudioManager mgr = (AudioManager) mCtx
					.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Uses the music stream's level as a fraction for both channels, e.g. 6 of 15 gives
			// 0.4.
			float volume = streamVolumeCurrent / streamVolumeMax;

			// Find the sound ID index
			int sndIdx = -1;
			for (int s = 0; s < mLoadedSfx; s++)
				if (mSfxID[s] == sndID) {
					sndIdx = s;
					break;
				}
			if (sndIdx == -1) {
				Log.e("cos", "Can't find sound id:" + sndID);
				return;
			}
			// Play the sound
			mSfxStream[sndIdx] = mSndPool.play(sndID, volume, volume, 1, 0,
					mSfxRate[sndIdx]);
		}
	}

	/** Stop the given playing sound from playing */
	public void stopSound(int sndID) {
		// Find the sound ID index
		int sndIdx = -1;
		for (int s = 0; s < mLoadedSfx; s++)
			if (mSfxID[s] == sndID) {
				sndIdx = s;
				break;
			}
		if (sndIdx == -1) {
			Log.e("cos", "Can't find sound id:" + sndID);
			return;
		}
		// Only the stream from the most recent play of this sound is stopped, because playSound
		// keeps just the last stream ID.
		mSndPool.stop(mSfxStream[sndIdx]);
		mSfxStream[sndIdx] = -1;
	}

	/** Release all sound resources */
	public void releaseAll() {
		// Nothing to release without a sound pool
		if (mSndPool == null)
			return;

		// Release the sound pool and player
		mSndPool.release();
		if (mMedPlayer != null) {
			mMedPlayer.stop();
			mMedPlayer.release();
			mMedPlayer = null;
		}
		// Slot contents stay in the arrays, but a count of zero hides them from every lookup.
		mLoadedSfx = 0;
	}
}
