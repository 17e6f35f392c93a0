/*
 * Drives the MIDlet through the emulator's display as well as through Phone, and checks pause and
 * resume, map drawing, and the limits of the map cursor, the option cursor and the scrolling of
 * info text. waitFor polls state while the live loop handles keys on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class StartTest {
   private static void waitFor(Townsmen5 game, int state) throws InterruptedException {
      // Up to 40 sleeps of 50 ms, about two seconds, and the assert then reports the state seen if
      // time runs out.
      for (int n = 0; n < 40 && game.state != state; ++n) {
         Thread.sleep(50);
      }

      assertEquals(state, game.state);
   }

   @Test
   public void storehouseScreenOpensAndClosesWithTheUsersKeys() throws Exception {
      Townsmen5 game = Phone.newTown();
      // The host starts the MIDlet again after a pause: the loop goes on.
      game.startApp();
      DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
      assertTrue(display.getCurrent() instanceof GameScreen);
      // Keys go through DisplayAccess to the GameScreen, so the running loop handles them instead
      // of Phone.tick.
      display.keyPressed(Phone.FIRE);
      display.keyReleased(Phone.FIRE);
      waitFor(game, 29);
      assertEquals("Storehouse", game.actionScreen.messageText);
      assertArrayEquals(new int[]{1, 100, 34, 149, 9, 105, 27, 116, 13, 109, 6, 102, 7, 103, 36, 177, 15, 111}, game.actionScreen.optionList);
      display.keyPressed(Phone.FIRE);
      display.keyReleased(Phone.FIRE);
      waitFor(game, 28);
   }

   /**
    * Whether a row of what the phone's screen shows holds a pixel other than the colour given; an
    * empty screen is white, the map's ground black.
    */
   private static boolean rowHoldsOtherThan(Townsmen5 game, int y, int color) {
      // One tick draws a frame, which is painted into an image of 128 by 160, the device size
      // Phone starts.
      Phone.tick(1);
      Image shown = Image.createImage(128, 160);
      game.gameScreen.paint(shown.getGraphics());
      int[] row = new int[128];
      shown.getRGB(row, 0, 128, 0, y, 128, 1);

      for (int x = 0; x < 128; ++x) {
         // The mask drops alpha so that only RGB is compared.
         if ((row[x] & 0xFFFFFF) != color) {
            return true;
         }
      }

      return false;
   }

   @Test
   public void screenShowsTheWholeMapAlsoAfterASizeChangeAndAScreen() throws Exception {
      Townsmen5 game = Phone.newTown();
      // Row 0 is not all white, so the map is drawn from the very top of the screen.
      assertTrue(rowHoldsOtherThan(game, 0, 0xFFFFFF));
      MIDletBridge.getMIDletAccess(game).getDisplayAccess().sizeChanged();
      assertTrue(rowHoldsOtherThan(game, 0, 0xFFFFFF));
      // Plot outlines in the bottom row, below the 149 rows of the screens.
      Phone.open(3, 4);
      Phone.choose(104);
      Phone.choose(0);
      Phone.choose(100);
      assertTrue(rowHoldsOtherThan(game, 155, 0));
   }

   @Test
   public void pauseStopsTheLoopAndAStartResumesIt() throws Exception {
      Townsmen5 game = Phone.newTown();
      game.startApp();
      // hideNotify clears updating, and startApp sets it again.
      game.gameScreen.hideNotify();
      assertFalse(game.gameScreen.updating);
      game.startApp();
      assertTrue(game.gameScreen.updating);
   }

   @Test
   public void cursorStaysOnTheMapAndTheViewFollowsIt() throws Exception {
      Townsmen5 game = Phone.newTown();
      Phone.open(0, 0);
      // Fire closes the screen, and UP and LEFT at (0,0) leave the cursor where it is.
      Phone.press(Phone.FIRE);
      Phone.press(Phone.UP);
      Phone.press(Phone.LEFT);
      assertEquals(0, game.cursorRow);
      assertEquals(0, game.cursorCol);
      Phone.open(game.mapRows - 1, game.mapCols - 1);
      assertEquals(29, game.state);
      Phone.choose(100);
      Phone.tick(1);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.RIGHT);
      assertEquals(game.mapRows - 1, game.cursorRow);
      assertEquals(game.mapCols - 1, game.cursorCol);
      // The cursor sprite stands inside the screen at the map's far corner.
      assertEquals(game.viewWidth - Townsmen5.TILE, game.spriteX[19]);
      assertEquals(game.viewHeight - Townsmen5.TILE, game.spriteY[19]);
   }

   @Test
   public void optionCursorStaysInTheListAndStartsAtTheFirstOfANewList() throws Exception {
      Townsmen5 game = Phone.newTown();
      Phone.open(3, 4);
      Phone.press(Phone.LEFT);
      assertEquals(0, game.menuCursor);
      Phone.choose(104);
      // A new list puts the cursor back on its first pair.
      assertEquals(0, game.menuCursor);
      Phone.choose(181);
      assertEquals(Phone.indexOf(181), game.menuCursor);
      for (int n = 0; n < 10; ++n) {
         Phone.press(Phone.RIGHT);
      }

      // RIGHT stops on the last pair, at length - 2.
      assertEquals(game.actionScreen.optionList.length - 2, game.menuCursor);
   }

   @Test
   public void infoTextScrollsWithinItsLines() throws Exception {
      Townsmen5 game = Phone.newTown();
      Phone.open(3, 3);
      Phone.choose(111);
      assertEquals(5, game.actionScreen.actionType);
      assertTrue(game.actionScreen.visibleLines > 0);
      int lines = game.actionScreen.countLines(game.actionScreen.messageText);
      for (int n = 0; n < lines + 3; ++n) {
         Phone.choose(181);
      }

      // Extra 181 steps stop scrollTop at lines + 1 - visibleLines, or at 0 when every line fits.
      assertEquals(Math.max(0, lines + 1 - game.actionScreen.visibleLines), game.actionScreen.scrollTop);
      Phone.choose(185);
      // 185 and then 12 bring back the storehouse screen.
      Phone.choose(12);
      assertEquals("Storehouse", game.actionScreen.messageText);
   }
}
