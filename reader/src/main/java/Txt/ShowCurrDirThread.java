/*
 * Runs the owner's showCurrDir on a separate thread once started.
 */
package Txt;

class ShowCurrDirThread extends Thread {
   private final TxtBook outer;

   ShowCurrDirThread(TxtBook outer) {
      this.outer = outer;
   }

   public void run() {
      outer.showCurrDir();
   }
}
