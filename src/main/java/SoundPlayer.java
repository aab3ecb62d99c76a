/*
 * Controls one javax.microedition.media Player held in a PlayerHandle: starting, pausing,
 * rewinding, looping and volume. sync first moves a REALIZED player to PREFETCHED by claiming a
 * slot in the scheduler's pool, evicting the slot's current holder when needed. It then starts the
 * player at the scaled volume, unless the scheduler is muted or ended is set. Player access is
 * wrapped in Game.acquireLock and Game.releaseLock, often nested.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	public PlayerHandle player = null;
	public boolean looping = false;
	public boolean paused = false;
	public boolean ended = false;
	public short volume = 255;

	
	public final void sync() {
		if (player.getState() == Player.REALIZED) {
			PlayerHandle handle = player;
			if (handle.player == null)
				handle.create();
			
			Scheduler scheduler = Game.getScheduler();
			
			// after a failed attempt, empty slots are no longer taken directly
			boolean useFreeSlots = true;
			boolean done = false;
			// Repeats until the player is prefetched or no slot is found. A Throwable during an
			// attempt turns off free-slot use for later tries.
			while (!done) {
				Game.acquireLock();
				try {
					if (handle.player.getState() == Player.PREFETCHED) {
						done = true;
					} else {
						String key = handle.key;
						int playerIndex = -1;
						int lowestPriority = Integer.MAX_VALUE;
						int slot = -1;
						boolean freeSlot = false;
						PlayerHandle[] players = scheduler.pool.slots;
						Game.acquireLock();
					
						// The scan covers slot 0 alone.
						for (int i = 0; i < 1; i++) {
							if (players[i] == null) {
								if (!useFreeSlots)
									continue;
								slot = i;
								freeSlot = true;
								break;
							}
							
							// Lower wins. A holder with the same key object, compared by
							// reference, scores its stamp. Any other holder scores its stamp plus
							// 1879048192, so same-key holders are evicted first.
							int priority = scheduler.pool.stamps[i] + (players[i].key == key ? 0 : 1879048192);
							if (priority < lowestPriority) {
								lowestPriority = priority;
								playerIndex = i;
							}
						}

						if (!freeSlot) {
							slot = playerIndex;
							if (playerIndex != -1) {
								PlayerHandle oldPlayer = players[playerIndex];
								boolean inUse = false;
								for (int i = 0; i < 1; i++) {
									// A player still referenced by a scheduler slot is dropped from the
									// pool and deallocated rather than released.
									if (Game.getScheduler().slots[i].source.handle == oldPlayer) {
										Game.acquireLock();
										try { 
											Game.getScheduler().pool.remove(oldPlayer);
											oldPlayer.player.deallocate();
										} catch (Throwable e) {
										}

										Game.releaseLock();
										inUse = true;
										break;
									}
								}

								// A holder that no scheduler slot refers to is released instead.
								if (!inUse)
									oldPlayer.release();
							}
						}

						Game.releaseLock();
						if (slot == -1) {
							done = true;
						} else {
							handle.player.prefetch();

							Game.acquireLock();
							scheduler.pool.slots[slot] = handle;
							// The counter stamp records when this handle took the slot.
							scheduler.pool.stamps[slot] = scheduler.pool.counter++;
							Game.releaseLock();
						}
					}
				} catch (Throwable e) {
					useFreeSlots = false;
				}
				Game.releaseLock();
			}
		}
		
		Game.acquireLock();
		
		try {
			if (player.getState() == Player.PREFETCHED && !ended) {
				if (!Game.getScheduler().muted) {
					try {
						VolumeControl volume = null; 
						Game.acquireLock();
						if (player != null) {
							volume = (VolumeControl)((Controllable)player.player).getControl("VolumeControl"); 
							// The level is masterVolume * volume * 100 / 65025, where 65025 is 255
							// * 255. Master 255 with volume 255 gives 100; master 255 with volume
							// 128 gives 50.
							if (volume != null)
								volume.setLevel((Game.getScheduler().masterVolume * ((this.volume * 100)) / 65025));
						}
											
						Game.releaseLock();
					} catch (Exception e) {

					}
					
					if (paused)
						paused = false;
					
					player.player.start();
				}
			}
		} catch (Throwable e) {
			
		}
		Game.releaseLock();
	}

	
	public final void pause() {
		Game.acquireLock();
		
		try {
			if (isPlaying()) {
				player.player.stop();
				paused = true;
			}
		} catch (Throwable e) {
		}
		
		Game.releaseLock();
	}

	
	/**
	 * After the pause, the paused flag is cleared and playback returns to time 0.
	 */
	public final void rewind() {
		if (player != null) {
			Game.acquireLock();
			pause();
			
			try {
				paused = false;
				player.player.setMediaTime(0L);
			} catch (Throwable e) {
			}

			Game.releaseLock();
		}
	}

	
	public final boolean isPlaying() {
		Game.acquireLock();
		boolean playing = player != null && player.getState() == Player.STARTED;
		Game.releaseLock();
		return playing;
	}

	
	public final void setLooping(boolean looping) {
		Game.acquireLock();
		this.looping = looping;
		if (player != null) {
			// A loop count of -1 repeats indefinitely; 1 plays once.
			player.player.setLoopCount(looping ? -1 : 1);
		}

		Game.releaseLock();
	}
}
