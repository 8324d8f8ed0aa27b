package com.appspot.pokerdroidz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * SoundManager is used to load and play sound files
 *
 */
public class SoundManager {

  // Singleton
  private static SoundManager instance = null;

  // Used to hold raw sound files
  private SoundPool soundPool;

  // Hash of sounds
  private HashMap<Integer,Integer> sounds;

  // Get a handle to the audio manager
  private AudioManager audioManager;

  // Saved context
  private Context context;

  // Protect the default constructor
  protected SoundManager() {}

  // Get the singleton instance
  public static synchronized SoundManager getInstance() {
    // Created lazily; synchronized so concurrent first calls cannot build two instances.
    if(instance == null) {
      instance = new SoundManager();
    }
    return instance;
  }

  // Used to play one shot
  public void play(int index) {
    playSound(index,false);
  }

  // Used to load sounds from the resource
  public void loadSound(int index, int resourceId) {
    // init must run first, since it creates the map and the pool. The key is a caller-chosen index
    // mapped to the pool's sound id, and reusing an index replaces the earlier id.
    sounds.put(index,soundPool
                                .load(context,resourceId,1));
  }

  /** Used to play a sound from the hash **/
  public void playSound (int index, boolean loop) {

    // Get current volume from the audio manager
    float volume = ( float ) audioManager
                                    .getStreamVolume( AudioManager.STREAM_MUSIC)
                            / audioManager
                               .getStreamMaxVolume( AudioManager.STREAM_MUSIC );

    // Check if user wants to loop
    if(loop) {
      // Volume is the music stream's current level over its maximum, e.g. 7 of 15 gives about
      // 0.47, used for both channels. A loop count of -1 repeats until stopped and 0 plays once.
      // An index never loaded makes sounds.get return null, and unboxing it throws
      // NullPointerException.
      soundPool.play(sounds.get(index), volume , volume, 1, -1, 1f);

    // No looping
    } else {
      soundPool.play(sounds.get(index), volume , volume, 1, 0, 1f);
    }
  }

  // Initialize the sound manager
  public void init(Context context) {
    this.context = context;
    // The pool survives repeated init calls but the index map is rebuilt, so sounds must be loaded
    // again after each init. The pool plays at most 4 streams at once.
    if(this.soundPool == null) {
      this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }
    this.sounds = new HashMap<Integer,Integer>();
    this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
  }

}
