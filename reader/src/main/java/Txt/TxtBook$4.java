package Txt;

/**
 * Thread that lists the current directory away from the UI event thread.
 */
class TxtBook$4 extends Thread {
   private final TxtBook outer;

   TxtBook$4(TxtBook outer) {
      this.outer = outer;
   }

   public void run() {
      outer.showCurrDir();
   }
}
