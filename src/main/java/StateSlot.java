/**
 * The clock of the kind-7 game: frame, the bar that grows over the time limit (limit ms;
 * barWidths holds the bar width after each whole second), and the alarm shown once time is up.
 * elapsed counts the ms used, timeUp marks the time up, alarmShown the alarm shown; audio plays
 * the clock sounds (effects 5 and 6).
 */
public final class StateSlot {
   public ContainerNode frame;
   public int elapsed;
   public ContainerNode bar;
   public ContainerNode alarm;
   public Audio audio;
   public boolean timeUp;
   public int limit;
   public short[] barWidths = null;
   public boolean alarmShown;

   public StateSlot() {
      // Reads the host controller's model, so a StateSlot can only be built after an InputHandler
      // outside mode 1 has created its model.
      this.audio = Game.host.controller.model.audio;
   }
}
