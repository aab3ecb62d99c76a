/**
 * Holds one node's place in the layout queue.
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
      this.route = ((InputHandler)Game.host.controller).model.renderer;
   }
}
