/*
 * Saves a town to slot 4, changes it, and checks that loading brings back the storehouse stock, a
 * plot's type, level and product, and the bonus flag, while loading an empty slot leaves the town
 * as it is.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
   private Townsmen5 game;

   @Before
   public void newTown() throws Exception {
      this.game = Phone.newTown();

      try {
         // Deleting the store empties slot 4, so a save from an earlier test cannot be loaded.
         RecordStore.deleteRecordStore("slot4");
      } catch (Exception e) {
         // no save yet
      }
   }

   @Test
   public void loadBringsBackTheSavedTown() {
      Plot plot = Phone.build(3, 4, 6);
      plot.level = 1;
      plot.product = 2;
      int[] saved = this.game.storehouse.stock.clone();
      Phone.open(3, 3);
      Phone.choose(102);
      Phone.choose(12);
      Phone.choose(149);
      Phone.choose(126);
      Phone.choose(185);
      Phone.choose(149);
      Phone.choose(12);
      // Ending a round clears bonusActive after the save, so a later true value must come from the
      // load.
      Phone.choose(177);
      Phone.tick(2);
      Phone.choose(100);
      Phone.tick(1);
      this.game.demolish(plot, true, false);
      // Demolishing changed resource 0, so the equality after loading proves the load.
      assertTrue(this.game.storehouse.stock[0] != saved[0]);
      Phone.open(3, 3);
      Phone.choose(103);
      Phone.choose(12);
      assertArrayEquals(saved, this.game.storehouse.stock);
      assertEquals(6, plot.type);
      assertEquals(1, plot.level);
      assertEquals(2, plot.product);
      assertTrue(this.game.bonusActive);
   }

   @Test
   public void loadingBeforeAnySaveChangesNothing() {
      Phone.build(3, 4, 6);
      this.game.storehouse.stock[0] = 7;
      Phone.open(3, 3);
      Phone.choose(103);
      Phone.choose(12);
      assertEquals(7, this.game.storehouse.stock[0]);
      assertEquals(6, this.game.plots[3][4].type);
   }
}
