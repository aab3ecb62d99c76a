import java.util.Vector;

public final class GameContext {
   public Vector events;
   public Scheduler board;
   public SpriteBank sprites;
   public tetrispop game;
   public int level;
   public InputHandler controller;

   public GameContext() {
      // Starts with no capacity and grows 32 elements at a time.
      this.events = new Vector(0, 32);
   }
}
