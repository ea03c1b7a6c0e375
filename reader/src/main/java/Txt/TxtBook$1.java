package Txt;

/**
 * Thread that lists the current directory away from the UI event thread.
 */
class TxtBook$1 extends Thread {
   private final TxtBook outer;

   TxtBook$1(TxtBook outer) {
      this.outer = outer;
   }

   public void run() {
      outer.showCurrDir();
   }
}
