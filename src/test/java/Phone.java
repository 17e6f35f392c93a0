import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, in the test's JVM, and drives it as
 * GameScreen's loop does: a key event, then one tick of updateGame and drawFrame.
 */
class Phone {
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int SOFT_LEFT = -6;
   static Townsmen5 game;

   static Townsmen5 start() {
      if (game == null) {
         Headless.main(new String[]{"--resizableDevice", "128", "160", "--appclassloader", "system", "Townsmen5"});
         game = (Townsmen5) MIDletBridge.getCurrentMIDlet();
      }

      return game;
   }

   /**
    * A new town on the map, with the loop paused so that the test drives every tick.
    */
   static Townsmen5 newTown() throws InterruptedException {
      start();
      game.pauseApp();
      Thread.sleep(250);
      game.newGame();
      game.setState(28);
      return game;
   }

   static void tick(int count) {
      for (int n = 0; n < count; ++n) {
         game.updateGame();
         game.drawFrame();
      }
   }

   static void press(int key) {
      game.handleKeyPressed(key);
      game.handleKeyReleased(key);
      tick(1);
   }

   /**
    * Moves the map cursor with the arrow keys and opens the plot's screen with fire.
    */
   static void open(int row, int col) {
      assertEquals("open from the map", 28, game.state);
      while (game.cursorRow != row) {
         press(game.cursorRow < row ? DOWN : UP);
      }

      while (game.cursorCol != col) {
         press(game.cursorCol < col ? RIGHT : LEFT);
      }

      press(FIRE);
   }

   static int indexOf(int action) {
      int[] options = game.actionScreen.optionList;

      for (int n = 0; options != null && n < options.length; n += 2) {
         if (options[n + 1] == action) {
            return n;
         }
      }

      return -1;
   }

   static boolean offers(int action) {
      return indexOf(action) != -1;
   }

   /**
    * Steps the option cursor to the action's pair and takes it with fire.
    */
   static void choose(int action) {
      int index = indexOf(action);
      assertTrue("no option " + action, index != -1);

      while (game.menuCursor != index) {
         press(game.menuCursor < index ? RIGHT : LEFT);
      }

      press(FIRE);
   }

   /**
    * A finished building of type t on the plot, as construction leaves it.
    */
   static Plot build(int row, int col, int type) {
      Plot plot = game.plots[row][col];
      game.startOrder(plot, type, (short) 0, true);
      plot.frame = 1;
      return plot;
   }
}
