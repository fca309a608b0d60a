/*
 * Holds the app's looping background player and a pool of short sound effects in static fields,
 * with playback gated by a stored sound on/off preference. init saves the context and builds the
 * looping MediaPlayer and then the SoundPool; if either step fails, close releases whatever exists
 * and availability stays false. Each playSound method passes a raw resource id to playSound, which
 * maps it to the pool's sound id and plays it. init must run first, because the preference calls
 * and resource loading read the stored context.
 */
package com.cyterex.crazychina.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.cyterex.crazychina.R;
import com.cyterex.crazychina.homepage.LocalDataManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MusicPlayer {
	private static final String TAG = "MusicPlayer";

	/**
	 * Index into musicId for the looping player; 0 picks the first entry, button_click.
	 */
	private static final int MY_MUSIC = 0;

	private static MediaPlayer myMusic = null;
	private static SoundPool soundPool = null;
	private static Context context = null;
	/**
	 * Becomes true only when both players were built, and is reset by close.
	 */
	private static boolean isAvailable = false;

	// map raw resource id to sound id
	private static Map<Integer, Integer> soundMap;
	
	 //sound sources
    private static final int[] musicId = {
    	R.raw.button_click,
    	R.raw.car,
    	R.raw.plane,
    	R.raw.train,
    	R.raw.answer_click,
    	R.raw.answer_right,
    	R.raw.puzzle_success,
    	R.raw.remove_choose,
    	R.raw.show_answer,
    	R.raw.reduce_level, 
    	};

	public static boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * Because of the short-circuit &&, initSound runs only after initMusic succeeds, so a music
	 * failure leaves soundPool null until close.
	 */
	public static boolean init(Context theContext) {
		context = theContext;
		// set up music and sounds
		boolean bRet = (initMusic() && initSound());
		if (bRet)
			isAvailable = true;
		else
			close();

		return bRet;
	}
	
	@SuppressLint("UseSparseArrays")
	private static boolean initSound(){
		boolean bRet = false;
		// create sound pool
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		if (null == soundPool) {
			Log.e(TAG, "创建SoundPool失败");
		} else {
			// Keys are raw resource ids and values are the ids SoundPool.load returns; load
			// returns before decoding ends, so a sample may not play yet right after init.
			soundMap = new HashMap<Integer, Integer>();
			soundMap.put(R.raw.button_click, soundPool.load(context, R.raw.button_click, 1));
			soundMap.put(R.raw.car, soundPool.load(context, R.raw.car, 1));
			soundMap.put(R.raw.plane, soundPool.load(context, R.raw.plane, 1));
			soundMap.put(R.raw.train, soundPool.load(context, R.raw.train, 1));
			soundMap.put(R.raw.answer_click, soundPool.load(context, R.raw.answer_click, 1));
			soundMap.put(R.raw.answer_right, soundPool.load(context, R.raw.answer_right, 1));		
			soundMap.put(R.raw.choose_click, soundPool.load(context, R.raw.choose_click, 1));
			soundMap.put(R.raw.pass_area, soundPool.load(context, R.raw.pass_area, 1));
			soundMap.put(R.raw.puzzle_success, soundPool.load(context, R.raw.puzzle_success, 1));	
			
			soundMap.put(R.raw.remove_choose, soundPool.load(context, R.raw.remove_choose, 1));
			soundMap.put(R.raw.show_answer, soundPool.load(context, R.raw.show_answer, 1));
			soundMap.put(R.raw.reduce_level, soundPool.load(context, R.raw.reduce_level, 1));
			// Reports only that the pool was created, not the outcome of each load.
			bRet = true;
		}
		
		return bRet;
	}

	private static boolean initMusic() {
		boolean bRet = true;
		// MediaPlayer.create returns an already prepared player, or null on failure.
		myMusic = MediaPlayer.create(context, musicId[MY_MUSIC]);
		if (null != myMusic){
			myMusic.setLooping(true);
		}
		else{
			bRet = false;
			Log.e(TAG, "创建MediaPlayer失败:musicId=" + MY_MUSIC);
		}
		return bRet;
	}
	
	/**
	 * Builds a prepared player from a raw resource's file descriptor; any argument, state or I/O
	 * error is logged through UtilFunc and yields null.
	 */
	private static MediaPlayer createMediaPlayerWithResId(Context context,
			int resid) {
		MediaPlayer mMediaPlayer = null;

		AssetFileDescriptor fileDescriptor = context.getResources()
				.openRawResourceFd(resid);
		if (null != fileDescriptor) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				// close fileDescriptor
				fileDescriptor.close();
				// prepare music
				mMediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				UtilFunc.getExceptionString(e);
				mMediaPlayer = null;
			} catch (IllegalStateException e) {
				UtilFunc.getExceptionString(e);
				mMediaPlayer = null;
			} catch (IOException e) {
				UtilFunc.getExceptionString(e);
				mMediaPlayer = null;
			}
		}
		return mMediaPlayer;
	}

	/**
	 * Each release step checks for null, so calling close twice or after a partial init releases
	 * nothing extra.
	 */
	public static void close() {
		closeMusic();
		closeSound();
		
		isAvailable = false;
	}

	private static void closeMusic() {
		if (null != myMusic) {
			if (null != myMusic) {
				myMusic.release();
			}
			myMusic = null;
		}
	}
	
	private static void closeSound(){
		if (null != soundPool) {
			soundPool.release();
			soundPool = null;
		}
	}
	
	/**
	 * 获取音效状态
	 */
	public static boolean getMusicSt() {
		// Returns the stored effects switch, not whether music is playing; context must have been
		// set by init.
		return LocalDataManager.getInstance().getSoundState(context);
	}

	public static boolean isMyMusicPlaying() {
		// myMusic is null after close or a failed init, and that counts as not playing.
		if(null == myMusic) return false;
		return myMusic.isPlaying();
	}

	public static void setSoundSt(boolean bSt) {
		// Persists the flag that playSound reads again on every call, so a change takes effect on
		// the next effect.
		LocalDataManager.getInstance().setSoundState(context, bSt);
	}
	
	/**
	 * 播放声音，要求soundMap中存在该id的音源
	 * @param soundId
	 */
	private static void playSound(int soundId){
		// The pool check comes first, so calls before init or after close are ignored; ids missing
		// from soundMap are skipped too.
		if(null != soundPool){
			if(LocalDataManager.getInstance().getSoundState(context)){
				Integer i = soundMap.get(soundId);
				if(null != i){
					// Left and right volume 1, priority 1, loop 0 plays once, rate 1 is normal
					// speed.
					soundPool.play(i, 1, 1, 1, 0, 1);
				}	
			}
		}
	}
	
	public static void playSoundButtonClick(){
		playSound(R.raw.button_click);
	}
	
	public static void playSoundCar(){
		playSound(R.raw.car);
	}
	
	public static void playSoundTrain(){
		playSound(R.raw.train);
	}
	
	public static void playSoundPlane(){
		playSound(R.raw.plane);
	}
	
	public static void playSoundAnswerRight(){
		playSound(R.raw.answer_right);
	}

	public static void playSoundAnswerClick(){
		playSound(R.raw.answer_click);
	}
	
	public static void playSoundChoiceClick(){
		// choose_click is absent from musicId but is loaded into soundMap, so it plays.
		playSound(R.raw.choose_click);
	}
	
	public static void playSoundBomb(){
		playSound(R.raw.remove_choose);
	}
	
	public static void playSoundTip(){
		playSound(R.raw.show_answer);
	}
	
	public static void playSoundPuzzleSuccess(){
		playSound(R.raw.puzzle_success);
	}
	
	public static void playSoundReduceLevel(){
		playSound(R.raw.reduce_level);
	}
	
	public static void playSoundPassArea(){
		// pass_area is likewise loaded in initSound, so this lookup finds it.
		playSound(R.raw.pass_area);
	}
}
