/*
 * Plays one sound at a time for an activity through a single MediaPlayer and keeps a mute icon and
 * a stored sound-off preference in step with the music stream volume. A Handler runs a volume poll
 * every 300 ms; stop, pause, setSound and setMute cancel it, and setSound, setMute, playback and
 * resume post it again. The start overloads pick a source (a file in a versioned category folder,
 * an older folder, or a raw resource) and all end in start(MediaPlayer, ...), which stops and
 * replaces the current player. When nothing can be played, the completion listener is called with
 * null.
 */
package com.elrilio.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrilio.StringHelper;
import com.elrilio.io.File;

public class SoundManager {
	private MediaPlayer mMediaPlayer;
	private AudioManager audio;
	/**
	 * Volume saved by setMute(true) and restored by setMute(false).
	 */
	private int lastVolume;
	Toast t;
	public final String KEY_SOUND_OFF = "sound-off";
	private BaseActivity mContext;
	private MediaPlayer.OnCompletionListener mOnMediaCompletionListener;
	private int mVersion=1;
	private String mCategory;
	private int enableSoundImageView;
	private int disableSoundImageResId;
	private int enableSoundImageResId;
	
	Handler checkVolumeHandler = new Handler();
	// Polls the stream volume, syncs the mute icon and stored preference, then reschedules itself
	Runnable checkVolumeCallback = new Runnable() {
		
		@Override
		public void run() {
			int vol= getVolume();
			
			ImageView iv = (ImageView) mContext.findViewById(enableSoundImageView); 
			if(iv!=null){
				iv.setSelected(vol == 0);
				iv.setImageResource(iv.isSelected() ? disableSoundImageResId : enableSoundImageResId);
			}
			
			mContext.getPreferences(Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_SOUND_OFF, (vol==0)).commit();
			
			// Keeps polling until removeCallbacks is called.
			checkVolumeHandler.postDelayed(this, 300);
		}
	};
	public SoundManager(BaseActivity ctx){
		this(ctx,"", 1);
	}
	public SoundManager(BaseActivity ctx, String cat, int version){
		mContext = ctx;
		mCategory = cat;
		mVersion = version;
		this.audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Polling begins as soon as the manager is built.
		checkVolumeHandler.post(checkVolumeCallback);
	}
	public int getVolume(){
		return this.audio!=null ? this.audio.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
	
	public void setSound(MediaPlayer player) {
		// Removing the pending poll before posting it again keeps only one polling chain running.
		checkVolumeHandler.removeCallbacks(checkVolumeCallback);
		
		 releaseSound();
		
		mMediaPlayer = player;
		
		if (mMediaPlayer != null)
		{
			try{mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);}catch(Exception ex){}
		}
		checkVolumeHandler.post(checkVolumeCallback);
	}
	
	private void releaseSound() {
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.stop();
			} catch (Exception ex) {
			}
			try{
				mMediaPlayer.release();
			} catch (Exception ex) {
			}
		}
	}
	public boolean setMute(boolean mute, boolean showUI) {
		boolean ok=false;
		
		int flags=showUI ? AudioManager.FLAG_SHOW_UI : 0;
		
		checkVolumeHandler.removeCallbacks(checkVolumeCallback);
		ImageView iv = (ImageView) mContext.findViewById(enableSoundImageView);
		if(audio!=null){
			if(mute){
				lastVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, flags);
			}else{
				// If no earlier volume was saved (0), unmuting asks for volume 100.
				lastVolume = lastVolume>0 ? lastVolume : 100;
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, flags);
			}
			
			if(iv!=null){
				iv.setSelected(mute);
				iv.setImageResource(iv.isSelected() ? disableSoundImageResId : enableSoundImageResId);
			}
			
			checkVolumeHandler.post(checkVolumeCallback);
		}else{
			mContext.getPreferences(Context.MODE_PRIVATE).edit()
			.putBoolean(KEY_SOUND_OFF, mute).commit();
			checkVolumeHandler.post(checkVolumeCallback);
			// True only on the branch without an AudioManager, where the preference is written
			// directly.
			ok=true;
		}
		return ok;
	}
	public boolean isMute(){
		return getVolume()==0;
	
	}
	public void start(int soundResId, boolean loop, MediaPlayer.OnCompletionListener cb) {
		if(soundResId>0) start(MediaPlayer.create(mContext, soundResId), loop, cb);
		else if(cb!=null) cb.onCompletion(null);
	}
	
	public File getDir(String cate, int version){
		// No separator is put between category and version: sound dir "/s", category "fx", version
		// 2 gives "/s/fx2", and an empty category gives "/s2".
		return new File(mContext.getSoundDir().getAbsoluteFile() + (StringHelper.isNullOrEmpty(cate) ? "" : "/" + cate) + version);
	}
	public File getCurrentDir(){
		return getDir(mCategory, mVersion);
	}
	public File getOldDir(){
		File f=null;
		// Counts down from mVersion-1 and stops before 1: with mVersion 4 it checks versions 3 and
		// 2. It returns null if none of those exists as a directory.
		for(int i= mVersion-1; i>1; i--){
			f = getDir(mCategory, i);
			if(f.exists() && f.isDirectory()){
				break;
			}else f=null;
		}
		
		return f;
	}
	
	public boolean isCategoryDirReady(){
		File f = getCurrentDir();
		// Ready means the current folder is not empty and its ".block" check fails, as reported by
		// the helper File type.
		return (!f.isEmpty() && !f.canRead(".block"));
	}
	
	public File getCurrentFile(String name){
		return new File(getCurrentDir().getAbsoluteFile() + "/" + name);
	}
	public File getOldFile(String name){
		File dir = getOldDir();
		return dir == null ? getCurrentFile(name) : new File(dir.getAbsoluteFile() + "/" + name);
	}
	public void start(String[] soundNames, boolean loop, MediaPlayer.OnCompletionListener cb) {
		if (soundNames!=null) {
			File f=null;
			for(int i=0; i< soundNames.length; i++){
				// If the current folder's ".block" is readable, the older folder's ".block" is
				// checked instead. When the chosen ".block" is not readable, its parent folder is
				// searched for the name first.
				f = getCurrentFile("/.block");
				if(f.canRead()) f = this.getOldFile("/.block");//file is ready block if existing
				
				if(!f.canRead()){
					f = new File(f.getParentFile().getAbsoluteFile()+"/"+soundNames[i]);
					if(f.canRead()){
						start(MediaPlayer.create(mContext, Uri.parse(f.getAbsolutePath())), loop, cb);
						return;
					} 
				}
				// Next it tries the name directly in the current folder, then in the older folder.
				// The first readable name starts playback and ends the search.
				f = getCurrentFile(soundNames[i]);
				if(!f.canRead()) f = this.getOldFile(soundNames[i]);
				if(f.canRead()){
					start(MediaPlayer.create(mContext, Uri.parse(f.getAbsolutePath())), loop, cb);
					return;
				}
			}
		}
		// Reached for a null or empty array, or when no name could be read.
		if(cb!=null) cb.onCompletion(null);
	}
	public String getCategory() {
		return mCategory;
	}
	public void setCategory(String categoryName) {
		this.mCategory = categoryName;
	}
	private String fileExtension=".mp3";
	public void start(String audioFileName,
			int soundResId, 
			boolean loop, 
			MediaPlayer.OnCompletionListener cb) {
		
		// ".mp3" is appended to the given name.
		File f = new File(getCurrentDir().getAbsoluteFile()+ "/" + audioFileName + fileExtension);
		
		if(f.canRead()){
			
			start(MediaPlayer.create(mContext, Uri.parse(f.getAbsolutePath())), loop, cb);
		}else{
			// Drops the last extension before the raw resource lookup, so "intro.mp3" is looked up
			// as "intro". If there is no such resource, soundResId is used.
			int resId=mContext.getResources().getIdentifier(audioFileName.replaceFirst("\\.[^.]*$", ""), "raw", mContext.getPackageName());
			
			if(resId>0) this.start(MediaPlayer.create(mContext, resId), loop, cb);
			
			else if(soundResId>0) start(MediaPlayer.create(mContext, soundResId), loop, cb);
			else if(cb!=null) cb.onCompletion(null);
		}
		
	
	}
	
	private boolean isOnPause=false;
	public void start(String soundName, boolean loop, MediaPlayer.OnCompletionListener cb) {
		start(new String[]{soundName}, loop, cb);
	}
	
	public void start(MediaPlayer mp, boolean loop, MediaPlayer.OnCompletionListener cb) {
		// stop clears the old listener and polling first. The old player is released only when a
		// different one is given, so passing the same player reuses it.
		stop();
		if(mMediaPlayer!=mp) releaseSound();
		
		mOnMediaCompletionListener = cb;
		
		this.mMediaPlayer = mp;
		// When a completion listener is given and the stream volume is 0, playback is skipped and
		// the listener is called at once with null. The player is still kept but never started.
		// Without a player the listener is called with null as well.
		if(mOnMediaCompletionListener!=null && isMute()) mOnMediaCompletionListener.onCompletion(null);
		else if(mMediaPlayer!=null){
			mMediaPlayer.setLooping(loop);
			mMediaPlayer.setOnCompletionListener(cb);
			mMediaPlayer.start();
			
			checkVolumeHandler.post(checkVolumeCallback);
		}else if(mOnMediaCompletionListener!=null) mOnMediaCompletionListener.onCompletion(null);
	}
	
	public void stop(){
		checkVolumeHandler.removeCallbacks(checkVolumeCallback); 
		// Cleared so a later resume does not restart a stopped player.
		isOnPause = false;
		if(mMediaPlayer!=null)
			mMediaPlayer.stop(); 
		
		mOnMediaCompletionListener = null;
	}
	
	public void release(){
		stop();
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
		}
		// After this, getMediaPlayer returns null and getCurrentPosition returns 0.
		mMediaPlayer = null;
		mOnMediaCompletionListener=null;
	}

	public void setOnMediaCompletedListener(MediaPlayer.OnCompletionListener cb) {
		mOnMediaCompletionListener = cb;
		// Same shortcut as start: at volume 0 the listener is called at once with null.
		if(mOnMediaCompletionListener!=null && isMute()) mOnMediaCompletionListener.onCompletion(null);
		else if(mMediaPlayer!=null) mMediaPlayer.setOnCompletionListener(cb);
	}
	
	public void pause(){
		checkVolumeHandler.removeCallbacks(checkVolumeCallback);
		isOnPause = true;
		if(mMediaPlayer!=null) mMediaPlayer.pause();
	}

	public void resume() {
		// Does nothing unless pause was called and no stop or start came after it.
		if(isOnPause){
			isOnPause = false;
			if(mMediaPlayer!=null) mMediaPlayer.start();
			checkVolumeHandler.post(checkVolumeCallback);
		}
	}
	
	public int getCurrentPosition() {
		return mMediaPlayer!=null ? mMediaPlayer.getCurrentPosition() : 0;
	}
	
	
}
