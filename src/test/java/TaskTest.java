/*
 * Each test starts a fresh game through Phone, drives it with build, open, choose, press and tick
 * calls, and checks public game fields. One test works out the expected storehouse stock from the
 * costs shown on the action screen, then checks that confirming queues one task and that the task
 * clears after ticking. The other tests check when options 147 and 190 are offered, based on
 * storehouse stock, an inn's build timer and which plot is opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TaskTest {
   private Townsmen5 game;

   @Before
   public void newTown() throws Exception {
      this.game = Phone.newTown();
   }

   @Test
   public void staffingAHouseTakesTheCostsShownAndTheSettlersArrive() {
      Phone.build(2, 2, 13);
      Plot house = this.game.plots[2][4];
      Phone.open(2, 4);
      Phone.choose(190);
      // The copy is taken before the confirming choices, so it holds the old stock while the live
      // array changes.
      int[] expected = this.game.storehouse.stock.clone();
      // Costs come in pairs: an icon index, then an amount. For example, the pair (i, 5) lowers
      // expected[iconResources[i]] by 5.
      int[] costs = this.game.actionScreen.actionParams;

      for (int n = 0; n < costs.length; n += 2) {
         expected[Townsmen5.iconResources[costs[n]]] -= costs[n + 1];
      }

      Phone.choose(189);
      Phone.choose(191);
      assertArrayEquals(expected, this.game.storehouse.stock);
      assertEquals(1, this.game.tasks.size());
      Phone.press(Phone.FIRE);
      assertFalse(Phone.offers(190));
      Phone.choose(100);
      // Sixty ticks are enough for the queued task to finish, which empties the task list and
      // gives the house its 30 units.
      Phone.tick(60);
      assertEquals(0, this.game.tasks.size());
      assertEquals(30, house.stock[9]);
      assertEquals(30, this.game.population);
      Phone.press(Phone.FIRE);
      assertTrue(Phone.offers(190));
   }

   @Test
   public void harbourSendsCarriersWhileTheStorehouseHoldsCloth() {
      Plot harbour = this.game.plots[7][2];
      Phone.build(0, 4, 13);
      Phone.open(7, 2);
      Phone.choose(147);
      Phone.choose(148);
      assertEquals(28, this.game.state);
      Phone.press(Phone.FIRE);
      assertFalse(Phone.offers(147));
      Phone.choose(100);
      // The wait grows by Task.TICKS_PER_PLOT for each plot crossed, here seven of them.
      Phone.tick(7 * Task.TICKS_PER_PLOT);
      assertEquals(10, harbour.stock[9]);
      Phone.press(Phone.FIRE);
      assertTrue(Phone.offers(147));
      Phone.choose(100);
      Phone.tick(1);
      // Emptying stock slot 11 is the only change before FIRE, so option 147 disappears because of
      // that slot alone.
      this.game.storehouse.stock[11] = 0;
      Phone.press(Phone.FIRE);
      assertFalse(Phone.offers(147));
   }

   @Test
   public void onlyAReadyInnWithinRangeSendsSettlers() {
      Plot inn = Phone.build(9, 4, 13);
      Phone.build(0, 3, 10);
      Phone.open(0, 3);
      assertFalse(Phone.offers(190));
      Phone.choose(100);
      Phone.tick(1);
      Phone.open(2, 4);
      assertTrue(Phone.offers(190));
      Phone.choose(100);
      Phone.tick(1);
      // Only the inn's buildTimer changes here, yet the option offered a moment ago is withdrawn.
      inn.buildTimer = 50;
      Phone.press(Phone.FIRE);
      assertFalse(Phone.offers(190));
   }
}
