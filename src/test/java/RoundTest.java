/*
 * Plays rounds to their end through the storehouse's option 177 and checks the results: storehouse
 * and plot stock, production time, the XP remainder, the trader flag and quest progress. The
 * woodcutter helper builds type 5 at (3,4) and sets it producing, so a full window of 1050 ticks
 * gives a known output. computeResults is also called directly to step quests without screens, and
 * the town menu under SOFT_LEFT is checked for its quest line and choices.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RoundTest {
   private Townsmen5 game;

   @Before
   public void newTown() throws Exception {
      this.game = Phone.newTown();
   }

   /**
    * A woodcutter beside the storehouse, set to make wood on its production screen.
    */
   private Plot woodcutter() {
      // Opens the product screen with 105, moves to product 0 with 181, commits with 5 and closes
      // with 100, and the extra tick lets the next Phone.open find the state 28 it asserts.
      Plot plot = Phone.build(3, 4, 5);
      Phone.open(3, 4);
      Phone.choose(105);
      Phone.choose(181);
      Phone.choose(5);
      Phone.choose(100);
      Phone.tick(1);
      return plot;
   }

   private void endRound() {
      Phone.open(3, 3);
      Phone.choose(177);
      // Two ticks after 177 bring up the results screen that the checks after each endRound read.
      Phone.tick(2);
   }

   @Test
   public void endOfRoundBooksOutputAndUseAndTheResultsFollow() {
      Plot plot = this.woodcutter();
      Phone.tick(1050);
      this.endRound();
      // 8 wood made, 2 food (fish first) used; the wood makes 8 XP.
      assertEquals(48, this.game.storehouse.stock[0]);
      // 20 - 2 = 18 is left at stock[4].
      assertEquals(18, this.game.storehouse.stock[4]);
      assertEquals(0, plot.stock[0]);
      // The plot's output has moved to the storehouse and its window has restarted near 1050.
      assertTrue(plot.productionTime > 1040);
      assertEquals(8, this.game.actionScreen.xpRemainder);
      assertFalse(this.game.bonusActive);
      assertEquals(10, this.game.actionScreen.actionType);
      assertTrue(this.game.actionScreen.messageText.replace('\n', ' ').indexOf("quest is done!") != -1);
      assertEquals(1, this.game.activeQuest);
      Phone.choose(100);
      Phone.tick(1);
      Phone.press(Phone.SOFT_LEFT);
      Phone.choose(192);
      int[] list = this.game.actionScreen.actionParams;
      // Option 192 of the town menu then lists the round's figures, 8 at list[3], -2 at list[11]
      // and 0 at list[5].
      assertEquals(8, list[3]);
      assertEquals(-2, list[11]);
      assertEquals(0, list[5]);
   }

   @Test
   public void resultsSayWhenTheQuestIsNotDoneYet() {
      this.endRound();
      // The opening 40 of resource 0 is below the 45 the first quest shows in the town menu, so
      // goalReached stays false.
      assertFalse(this.game.goalReached);
      assertEquals(0, this.game.activeQuest);
      assertTrue(this.game.actionScreen.messageText.replace('\n', ' ').indexOf("not done") != -1);
      Phone.choose(100);
      Phone.tick(1);
      this.endRound();
      // The trader comes back every second round.
      assertTrue(this.game.bonusActive);
   }

   @Test
   public void questsOfEachKindAreDoneInTurn() {
      // 45 of resource 0 meets the first quest, and activeQuest moves to 1.
      this.game.storehouse.stock[0] = 45;
      this.game.computeResults();
      assertEquals(1, this.game.activeQuest);
      // Without a type-8 building the second quest stays open.
      this.game.computeResults();
      assertFalse(this.game.goalReached);
      Phone.build(3, 4, 8);
      this.game.computeResults();
      assertEquals(2, this.game.activeQuest);
      // Type 10 alone leaves quest 2 open, and adding type 13 finishes it with activeQuest -1 and
      // goalReached set.
      Phone.build(3, 5, 10);
      this.game.computeResults();
      assertEquals(2, this.game.activeQuest);
      Phone.build(3, 6, 13);
      this.game.computeResults();
      assertTrue(this.game.goalReached);
      assertEquals(-1, this.game.activeQuest);
   }

   @Test
   public void townMenuShowsTheQuestAndItsChoicesWork() {
      Phone.press(Phone.SOFT_LEFT);
      assertEquals(11, this.game.actionScreen.actionType);
      // The quest goal shows as the icon of resource 0 and the amount 45.
      assertArrayEquals(new int[]{Townsmen5.resourceIcons[0], 45}, this.game.actionScreen.actionParams);
      assertArrayEquals(new int[]{10, 181, 11, 185, 27, 143, 16, 145, 36, 192, 0, 193, 1, 100}, this.game.actionScreen.optionList);
      Phone.choose(143);
      assertEquals(40, this.game.actionScreen.actionParams[3]);
      Phone.choose(100);
      Phone.tick(1);
      Phone.press(Phone.SOFT_LEFT);
      Phone.choose(193);
      Phone.choose(194);
      assertEquals(11, this.game.actionScreen.actionType);
      Phone.choose(100);
      Phone.tick(1);
      assertEquals(28, this.game.state);
      // With no active quest, the menu opens as actionType 5 instead of 11.
      this.game.activeQuest = -1;
      Phone.press(Phone.SOFT_LEFT);
      assertEquals(5, this.game.actionScreen.actionType);
   }

   @Test
   public void incomeOfAllBuildingsGrowsAsTheWindowRuns() {
      this.woodcutter();
      Phone.tick(524);
      Phone.press(Phone.SOFT_LEFT);
      Phone.choose(145);
      // Half a window in, income reads 1, and after 526 more ticks it reads 2, with 5 of the 20
      // people employed.
      assertEquals(1, this.game.actionScreen.actionParams[1]);
      assertEquals(20, this.game.population);
      assertEquals(5, this.game.employed);
      Phone.choose(100);
      Phone.tick(526);
      Phone.press(Phone.SOFT_LEFT);
      Phone.choose(145);
      assertEquals(2, this.game.actionScreen.actionParams[1]);
   }
}
