/*
 * Shared state holder; only the reader vector is built here, starting empty and growing by 32
 * elements at a time.
 */
import java.util.Vector;

public final class GameContext {
   public Vector pendingReaders;
   public Scheduler scheduler;
   public SpriteBank sprites;
   public tetrispop midlet;
   public int seed;
   public InputHandler controller;

   public GameContext() {
      this.pendingReaders = new Vector(0, 32);
   }
}
