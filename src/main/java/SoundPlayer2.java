public final class SoundPlayer2
{
    public MediaRecord player;

    public boolean muted;

    public boolean looping;

    public boolean stopped;

    public short volume;

    /**
     * In status 200 the media is created and a pool slot is claimed, retrying until an attempt
     * finishes. Playback then starts only in status 300, when not muted and the scheduler is not
     * paused.
     */
    public final void ensurePlaying()
    {
        if(player.status() == 200)
        {
            MediaRecord record = player;
            if(record.media == null)
                record.createPlayer();
            Scheduler manager = GameBoard.sharedScheduler();
            boolean allowEmpty = true;
            boolean done = false;
            while(!done)
            {
                GameBoard.lock();
                attempt:
                {
                    try
                    {
                        // Media already in state 300 needs no slot.
                        if(record.media.getState() != 300)
                        {
                            PlayerPool pool = manager.pool;
                            String name = record.name;
                            boolean flag1 = allowEmpty;
                            int minScore = Integer.MAX_VALUE;
                            int index = -1;
                            MediaRecord records[] = pool.records;
                            GameBoard.lock();
                            int k;
                            // The pool has a single slot.
                            for(k = 0; k < 1; k++)
                            {
                                if(records[k] == null)
                                {
                                    // an empty slot is taken at once unless an earlier attempt failed
                                    if(flag1)
                                        break;
                                    continue;
                                }
                                int totalScore = pool.stamps[k];
                                // Records of another name get a large penalty, so a same-named
                                // record is evicted first. Among equals, the lowest stamp, which
                                // is the oldest, goes. Names are compared by reference.
                                if(records[k].name != name)
                                    totalScore += 0x70000000;
                                if(totalScore < minScore)
                                {
                                    minScore = totalScore;
                                    index = k;
                                }
                            }
                            int slot;
                            // k below 1 means the scan stopped at an empty slot.
                            if(k < 1)
                            {
                                GameBoard.unlock();
                                slot = k;
                            } else
                            if(index != -1)
                            {
                                MediaRecord victim = records[index];
                                boolean released = false;
                                // A victim still held by a channel is removed from the pool and
                                // deallocated, otherwise it is released.
                                for(int j = 0; j < 1; j++)
                                    if(GameBoard.sharedScheduler().channels[j].track.record == victim)
                                    {
                                        GameBoard.lock();
                                        try
                                        {
                                            GameBoard.sharedScheduler().pool.remove(victim);
                                            victim.media.deallocate();
                                        }
                                        catch(Throwable e) {}
                                        GameBoard.unlock();
                                        released = true;
                                        break;
                                    }
                                if(!released)
                                    victim.release();
                                GameBoard.unlock();
                                slot = index;
                            } else
                            {
                                GameBoard.unlock();
                                slot = -1;
                            }
                            if(slot != -1)
                            {
                                record.media.prefetch();
                                PlayerPool pool1 = manager.pool;
                                GameBoard.lock();
                                pool1.records[slot] = record;
                                // Stamps come from a rising counter and record order of use.
                                pool1.stamps[slot] = pool1.counter++;
                                GameBoard.unlock();
                                break attempt;
                            }
                        }
                        done = true;
                    }
                    catch(Throwable t)
                    {
                        // After a failure, empty slots are no longer taken directly. The next
                        // attempt evicts or ends with no slot.
                        allowEmpty = false;
                    }
                }
                GameBoard.unlock();
            }
        }
        GameBoard.lock();
        try
        {
            if(player.status() == 300 && !muted)
            {
                GameBoard.sharedScheduler();
                if(!GameBoard.sharedScheduler().paused)
                {
                    if(stopped)
                        stopped = false;
                    player.media.start();
                }
            }
        }
        catch(Throwable t) {}
        GameBoard.unlock();
    }

    public final void stop()
    {
        GameBoard.lock();
        try
        {
            // Playing means status 400. Otherwise the stop is skipped.
            if(!isPlaying())
            {
                GameBoard.unlock();
                return;
            }
            player.media.stop();
            stopped = true;
        }
        catch(Throwable t) {}
        GameBoard.unlock();
    }

    public final boolean isPlaying()
    {
        GameBoard.lock();
        boolean flag = player != null && player.status() == 400;
        GameBoard.unlock();
        return flag;
    }

    public final void setLooping(boolean flag)
    {
        GameBoard.lock();
        looping = flag;
        if(player != null)
            player.media.setLoopCount(flag ? -1 : 1);
        GameBoard.unlock();
    }

    public final void rewind()
    {
        if(player == null)
            return;
        GameBoard.lock();
        stop();
        try
        {
            stopped = false;
            player.media.setMediaTime(0L);
        }
        catch(Throwable t) {}
        GameBoard.unlock();
    }

    public SoundPlayer2()
    {
        volume = 255;
        muted = false;
        looping = false;
    }
}
