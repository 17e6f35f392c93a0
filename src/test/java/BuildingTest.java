/*
 * Drives a fresh town's plot screens through Phone, which presses keys and runs single ticks of
 * the paused game loop, then checks the storehouse stock, the plot fields and the option lists
 * each choice leaves. Every test starts from Phone.newTown, opens a plot by map row and column,
 * and picks options by their action code. Expected stock comes from the (icon, amount) pairs a
 * screen holds in actionParams before the committing option, so no cost is written into the tests.
 * Option lists are compared as flat arrays of (icon, action) pairs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class BuildingTest {
   /**
    * The one MIDlet that Phone starts, reset by Phone.newTown before each test.
    */
   private Townsmen5 game;

   @Before
   public void newTown() throws Exception {
      this.game = Phone.newTown();
   }

   /**
    * Stock after paying the (icon, amount) pairs that a cost screen shows, or after receiving them.
    */
   private int[] afterPairs(int[] pairs, int sign) {
      // The clone keeps the live stock untouched, so the result is a snapshot to compare against
      // once the charge or refund has happened.
      int[] stock = this.game.storehouse.stock.clone();

      for (int n = 0; n < pairs.length; n += 2) {
         // Even slots hold an icon, mapped back to a resource index through iconResources, and odd
         // slots hold the amount; for example, with sign -1 the pair (i, 3) lowers
         // stock[iconResources[i]] by 3.
         stock[Townsmen5.iconResources[pairs[n]]] += sign * pairs[n + 1];
      }

      return stock;
   }

   @Test
   public void buildChargesTheCostShownAndConstructionFinishes() {
      Phone.open(3, 4);
      Phone.choose(104);
      assertEquals(5, this.game.actionScreen.targetIndex);
      Phone.choose(114);
      // Read before 113 commits, while actionParams still holds the pairs this screen shows.
      int[] expected = this.afterPairs(this.game.actionScreen.actionParams, -1);
      Phone.choose(113);
      Phone.tick(1);
      Plot plot = this.game.plots[3][4];
      assertArrayEquals(expected, this.game.storehouse.stock);
      // The plot takes the type the browser showed as targetIndex, and construction has begun.
      assertEquals(5, plot.type);
      assertTrue(plot.buildTimer > 0);
      // Fire on the map reopens the plot, and while buildTimer is above zero its list has only
      // these three pairs.
      Phone.press(Phone.FIRE);
      assertArrayEquals(new int[]{1, 100, 9, 105, 15, 111}, this.game.actionScreen.optionList);
      Phone.choose(100);
      // Running exactly buildTimer ticks brings the timer to zero, and the reopened plot then
      // lists the six pairs of a finished building.
      Phone.tick(plot.buildTimer);
      Phone.press(Phone.FIRE);
      assertEquals(0, plot.buildTimer);
      assertArrayEquals(new int[]{1, 100, 16, 112, 9, 105, 13, 109, 14, 110, 15, 111}, this.game.actionScreen.optionList);
   }

   @Test
   public void browserStepsThroughTheBuildingsAllowedAndAShortStockGetsNoConfirm() {
      // A finished type-9 building elsewhere, after which type 9 is missing from the targets
      // browsed below.
      Phone.build(1, 2, 9);
      Phone.open(3, 4);
      Phone.choose(104);
      Vector shown = new Vector();

      // Nine records over eight distinct entries, so the last record shows the wrap back to 5.
      for (int n = 0; n < 9; ++n) {
         shown.addElement("" + this.game.actionScreen.targetIndex);
         Phone.choose(181);
      }

      // Market and storehouse are at their maximum count; the browser wraps to its first entry.
      assertEquals("[5, 7, 11, 6, 10, 13, 8, 15, 5]", shown.toString());
      // The loop left the browser on 7, and two backward steps go to 5 and then wrap to the last
      // entry, 15.
      Phone.choose(185);
      Phone.choose(185);
      assertEquals(15, this.game.actionScreen.targetIndex);
      // With resource 9 emptied, the cost screen of target 15 has no option 113.
      this.game.storehouse.stock[9] = 0;
      Phone.choose(114);
      assertFalse(Phone.offers(113));
   }

   @Test
   public void upgradeChargesTheNextLevelAndBuildsIt() {
      Plot plot = Phone.build(3, 4, 5);
      Phone.open(3, 4);
      Phone.choose(109);
      int[] expected = this.afterPairs(this.game.actionScreen.actionParams, -1);
      // Committing raises level from 0 to 1 and starts a new build timer.
      Phone.choose(113);
      assertArrayEquals(expected, this.game.storehouse.stock);
      assertEquals(1, plot.level);
      assertTrue(plot.buildTimer > 0);
      this.game.storehouse.stock[9] = 0;
      // With the timer cleared the plot offers 109 again, and with resource 9 at zero that screen
      // lacks 113.
      plot.buildTimer = 0;
      Phone.open(3, 4);
      Phone.choose(109);
      assertFalse(Phone.offers(113));
   }

   @Test
   public void demolishRefundsHalfAndLeavesAnEmptyPlot() {
      Plot plot = Phone.build(3, 4, 5);
      // Set to 0 so that the check after demolishing shows product reset to -1.
      plot.product = 0;
      Phone.open(3, 4);
      Phone.choose(110);
      Phone.choose(140);
      // Sign 1 adds the refund pairs, the reverse of the build and upgrade tests.
      int[] expected = this.afterPairs(this.game.actionScreen.actionParams, 1);
      Phone.choose(113);
      assertArrayEquals(expected, this.game.storehouse.stock);
      assertEquals(0, plot.type);
      assertEquals(-1, plot.product);
   }

   @Test
   public void demolishedStorehouseLosesItsTopLevelOnly() {
      // At level 1 the storehouse keeps type 12 and goes down to level 0 instead of becoming an
      // empty plot.
      this.game.storehouse.level = 1;
      Phone.open(3, 3);
      Phone.choose(110);
      Phone.choose(140);
      Phone.choose(113);
      assertEquals(12, this.game.storehouse.type);
      assertEquals(0, this.game.storehouse.level);
   }

   @Test
   public void chosenProductRunsAndItsOutputAndUseGrow() {
      Plot plot = Phone.build(3, 4, 5);
      Phone.open(3, 4);
      Phone.choose(105);
      assertEquals("5 / 5", this.game.actionScreen.summaryText);
      Phone.choose(181);
      // actionParams[2] holds the product the screen offers, and the next test shows -1 when none
      // can run.
      assertEquals(0, this.game.actionScreen.actionParams[2]);
      Phone.choose(5);
      assertEquals(0, plot.product);
      // The window of 1050 ticks restarts, and the tick that committed it counts once.
      assertEquals(1049, plot.productionTime);
      Phone.tick(524);
      // Half the window: half of the 8 wood of a round, and half of its 2 food, rounded.
      assertEquals(4, plot.stock[0]);
      // On the 112 screen, choosing product 0 again does not restart the window: 600 ticks later
      // the full 8 wood stands and productionTime has stopped at 0 instead of going below it.
      Phone.choose(112);
      assertArrayEquals(new int[]{0, 1}, this.game.actionScreen.actionParams);
      Phone.choose(5);
      Phone.tick(600);
      assertEquals(8, plot.stock[0]);
      assertEquals(0, plot.productionTime);
   }

   @Test
   public void productionNeedsFreeWorkersAndItsInputs() {
      Phone.build(3, 4, 5);
      // Stock[9] of plot (2,4) sets the left figure of the summary; at 4 it falls short of 5 and
      // no product is offered.
      this.game.plots[2][4].stock[9] = 4;
      Phone.open(3, 4);
      Phone.choose(105);
      assertEquals("4 / 5", this.game.actionScreen.summaryText);
      Phone.choose(181);
      assertEquals(-1, this.game.actionScreen.actionParams[2]);
      // With 20 there, production still fails while storehouse stock[4] is 0 and stock[6] is only
      // 1, and stock[6] at 2 lets product 0 through.
      this.game.plots[2][4].stock[9] = 20;
      this.game.storehouse.stock[4] = 0;
      this.game.storehouse.stock[6] = 1;
      Phone.choose(181);
      assertEquals(-1, this.game.actionScreen.actionParams[2]);
      this.game.storehouse.stock[6] = 2;
      Phone.choose(181);
      assertEquals(0, this.game.actionScreen.actionParams[2]);
      // Further 181 steps go through the offered products, 0 and then 1, and end on -1.
      Phone.choose(181);
      assertEquals(1, this.game.actionScreen.actionParams[2]);
      Phone.choose(181);
      assertEquals(-1, this.game.actionScreen.actionParams[2]);
   }

   @Test
   public void infoShowsTheRecipesOfAProducingBuildingAndTheLevelsOfABuild() {
      Plot plot = Phone.build(3, 4, 6);
      plot.product = 2;
      Phone.open(3, 4);
      Phone.choose(111);
      // actionType 9 is the table screen, whose rows begin at index 0.
      assertEquals(9, this.game.actionScreen.actionType);
      // Bricks at 6, 9 and 12 a round, in blocks of 28 per level.
      int[] table = this.game.actionScreen.actionParams;
      assertEquals(Townsmen5.resourceIcons[8], table[0]);
      assertEquals(6, table[1]);
      assertEquals(9, table[29]);
      assertEquals(12, table[57]);
      // 181 scrolls the table by one row.
      Phone.choose(181);
      assertEquals(1, this.game.actionScreen.scrollTop);
      Phone.choose(6);
      Phone.choose(100);
      Phone.tick(1);
      // The second table comes from a new build's cost screen at (3,5), opened through 104, 114
      // and then 111.
      Phone.open(3, 5);
      Phone.choose(104);
      Phone.choose(114);
      Phone.choose(111);
      // The food that a woodcutter uses per round at each level.
      table = this.game.actionScreen.actionParams;
      assertEquals(9, this.game.actionScreen.actionType);
      assertEquals(2, table[1]);
      assertEquals(3, table[29]);
      assertEquals(4, table[57]);
   }

   @Test
   public void stockListShowsTheStorehouseAndScrolls() {
      Phone.open(3, 3);
      Phone.choose(116);
      // The first (icon, amount) row sits at indices 2 and 3, showing the opening 40 of resource
      // 0.
      int[] list = this.game.actionScreen.actionParams;
      assertEquals(Townsmen5.resourceIcons[0], list[2]);
      assertEquals(40, list[3]);
      assertEquals(Townsmen5.resourceIcons[10], list[20]);
      Phone.choose(181);
      // One step of 181 moves rowScroll to -36, and 185 takes it back to 0.
      assertEquals(-36, this.game.actionScreen.rowScroll);
      Phone.choose(185);
      assertEquals(0, this.game.actionScreen.rowScroll);
   }

   @Test
   public void orderChargesGoldAndTurnsThePlotAfterItsTime() {
      Phone.open(3, 4);
      // Sets the target and calls applyChoice directly, skipping the key path.
      this.game.actionScreen.targetIndex = 1;
      this.game.actionScreen.applyChoice(113);
      Plot plot = this.game.plots[3][4];
      // Resource 9 starts at 200 in a new town, so the charge is exactly orderCosts[1].
      assertEquals(200 - Townsmen5.orderCosts[1], this.game.storehouse.stock[9]);
      assertEquals(1, plot.type);
      // Order durations are counted in blocks of 150 ticks.
      assertEquals(Townsmen5.orderDurations[1] * 150, plot.buildTimer);
   }

   @Test
   public void storehouseUnderConstructionListsOnlyTheOptionsItWrites() {
      this.game.storehouse.level = 1;
      this.game.storehouse.buildTimer = 100;
      Phone.open(3, 3);
      assertArrayEquals(new int[]{1, 100, 34, 149, 27, 116, 6, 102, 7, 103, 36, 177, 15, 111}, this.game.actionScreen.optionList);
      Phone.choose(100);
      // With bonusActive false and level 2, the pair (34, 149) leaves the list.
      this.game.bonusActive = false;
      this.game.storehouse.level = 2;
      Phone.tick(1);
      Phone.press(Phone.FIRE);
      assertArrayEquals(new int[]{1, 100, 27, 116, 6, 102, 7, 103, 36, 177, 15, 111}, this.game.actionScreen.optionList);
   }

   @Test
   public void blockedPlotsListOnlyTheOptionsTheyWrite() {
      // Blocked buildings offer only (1, 100) and (15, 111), and the blocked storehouse keeps a
      // shorter list than the one StartTest expects.
      Phone.build(3, 4, 5).blocked = true;
      Phone.build(3, 5, 9).blocked = true;
      this.game.storehouse.blocked = true;
      Phone.open(3, 4);
      assertArrayEquals(new int[]{1, 100, 15, 111}, this.game.actionScreen.optionList);
      Phone.choose(100);
      Phone.open(3, 5);
      assertArrayEquals(new int[]{1, 100, 15, 111}, this.game.actionScreen.optionList);
      Phone.choose(100);
      Phone.open(3, 3);
      assertArrayEquals(new int[]{1, 100, 34, 149, 6, 102, 7, 103, 36, 177, 15, 111}, this.game.actionScreen.optionList);
   }

   @Test
   public void resourceScreenCyclesOnlyThroughItsOwnResources() {
      Phone.open(0, 7);
      Phone.choose(100);
      Phone.open(1, 6);
      Phone.tick(40);
      // After 40 ticks on the screen of (1,6), cycleTimer has gone past 30, while on (5,0) it
      // stays at or below 30 for 50 ticks.
      assertTrue(this.game.cycleTimer > 30);
      Phone.choose(100);
      Phone.open(5, 0);

      for (int n = 0; n < 50; ++n) {
         Phone.tick(1);
         assertTrue(this.game.cycleTimer <= 30);
      }
   }
}
