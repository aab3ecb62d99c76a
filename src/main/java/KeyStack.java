/**
 * Boot stage numbers, 2 on top and 8 at the bottom; pop drops the top, clears loadStarted for the
 * next stage and returns the new top.
 */
public final class KeyStack {
   public boolean loadStarted;
   public int top;
   public int[] stack = null;

   public final int pop() {
      this.loadStarted = false;
      --this.top;
      return this.stack[this.top];
   }

   public KeyStack() {
      this.top = -1;
      this.stack = new int[9];
      this.push(8);
      this.push(7);
      this.push(6);
      this.push(5);
      this.push(4);
      this.push(2);
   }

   private void push(int stage) {
      this.stack[++this.top] = stage;
   }
}
