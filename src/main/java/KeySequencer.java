/**
 * Plays a random key sequence to the focused widget while running is set. restart reseeds the host
 * seed from the clock and fills all 128 places of row 0 from keyTable. handleAction subtracts
 * delta from countdown; each time it goes below zero, the current key is sent to currentNode as
 * -119, and on the next expiry as -121, after which step advances, each expiry drawing a new wait
 * from Game.random(0, 100). After the 128th key, row 0 starts over with a new sequence; any other
 * row stops playback, resets seqIndex to -1 and closes repeater.
 */
public final class KeySequencer extends EventHandler {
   public int seqIndex;
   public boolean running;
   public DelegatingHandler repeater;
   public int step;
   public int[][] sequence = (int[][])null;
   public boolean toggle;
   public int[] keyTable = null;
   public int countdown;

   public KeySequencer() {
      this.seqIndex = -1;
      this.sequence = new int[1][128];
      this.keyTable = new int[6];
      this.keyTable[0] = 1;
      this.keyTable[1] = 2;
      this.keyTable[2] = 3;
      this.keyTable[3] = 4;
      this.keyTable[4] = 5;
      this.keyTable[5] = 6;
      this.repeater = new DelegatingHandler();
      this.repeater.handler = this;
   }

   public final void handleAction(int time, int delta) {
      if (this.running) {
         this.countdown -= delta;
         if (this.countdown < 0) {
            int key = this.sequence[this.seqIndex][this.step];
            Widget node = Game.host.controller.currentNode;
            if (this.toggle) {
               node.dispatch(node, -121, key);
               this.toggle = false;
               ++this.step;
            } else {
               node.dispatch(node, -119, key);
               this.toggle = true;
            }

            this.countdown = Game.random((short)0, (short)100);
            if (this.step >= 128) {
               if (this.seqIndex == 0) {
                  this.step = 0;
                  this.countdown = Game.random((short)0, (short)100);
                  this.restart();
               } else {
                  this.running = false;
                  this.seqIndex = -1;
                  this.repeater.close();
               }
            }
         }

      }
   }

   public final void restart() {
      int seed = (int)System.currentTimeMillis();
      Game.host.seed = seed;

      for(int position = 0; position < 128; ++position) {
         // Game.random(1, 6) - 1 indexes keyTable, so every entry is one of keys 1..6.
         int key = this.keyTable[Game.random((short)1, (short)6) - 1];
         this.sequence[0][position] = key;
      }
   }
}
