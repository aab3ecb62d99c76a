/**
 * The clock of the kind-7 game: owner is its frame, next the bar that grows over the time limit
 * (level ms; buffer holds the bar width after each whole second), previous the alarm shown once
 * time is up. index counts the ms used, flag marks the time up, enabled the alarm shown; route
 * plays the clock sounds (effects 5 and 6).
 */
public final class StateSlot {
   public ContainerNode owner;
   public int index;
   public ContainerNode next;
   public ContainerNode previous;
   public Audio route;
   public boolean flag;
   public int level;
   public short[] buffer = null;
   public boolean enabled;

   public StateSlot() {
      // Reads the host controller's model, so a StateSlot can only be built after an InputHandler
      // outside mode 1 has created its model.
      this.route = Game.host.controller.model.audio;
   }
}
