/*
 * Setup opens plot (3,3) and picks option 149, so every test starts on the trade screen. Steps
 * with 185 and 181 change the pending quantity in actionParams[1] and the gold in actionParams[4].
 * The storehouse changes only when 149 is chosen again. The tests cover prices, limits from gold
 * and stock, fast stepping, and the case where trade is not offered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

public class TradeTest {
   private Townsmen5 game;

   @Before
   public void newTown() throws Exception {
      this.game = Phone.newTown();
      Phone.open(3, 3);
      Phone.choose(149);
   }

   @Test
   public void buyingAndSellingChangeTheStorehouseByThePricesShown() {
      // The trade screen lists 14 options.
      assertEquals(14, this.game.actionScreen.optionList.length);
      Phone.choose(126);
      Phone.choose(185);
      Phone.choose(185);
      // Two 185 steps raise the quantity from 40 to 42 and cost twice tradePrices[0][0][0]. Stock
      // slot 0 stays at 40 until the trade is committed.
      assertEquals(42, this.game.actionScreen.actionParams[1]);
      assertEquals(200 - 2 * Townsmen5.tradePrices[0][0][0], this.game.actionScreen.actionParams[4]);
      assertEquals(40, this.game.storehouse.stock[0]);
      // The same 149 that opened the screen commits the pending trade.
      Phone.choose(149);
      assertEquals(42, this.game.storehouse.stock[0]);
      assertEquals(194, this.game.storehouse.stock[9]);
      Phone.choose(131);
      Phone.choose(181);
      Phone.choose(149);
      assertEquals(29, this.game.storehouse.stock[1]);
      // One 181 step on the second good adds tradePrices[1][0][1] gold.
      assertEquals(194 + Townsmen5.tradePrices[1][0][1], this.game.storehouse.stock[9]);
      // Information about a good commits nothing.
      Phone.choose(131);
      Phone.choose(181);
      // Option 111 is followed by 131, which shows that stock slot 1 stays at 29.
      Phone.choose(111);
      Phone.choose(131);
      assertEquals(29, this.game.storehouse.stock[1]);
   }

   @Test
   public void purchasesStopAtWhatGoldPaysAndAtCapacity() {
      // With only 2 gold, the 185 step is refused, so the quantity stays at 40 and the gold at 2.
      this.game.storehouse.stock[9] = 2;
      Phone.choose(126);
      Phone.choose(185);
      assertEquals(40, this.game.actionScreen.actionParams[1]);
      assertEquals(2, this.game.actionScreen.actionParams[4]);
      Phone.choose(149);
      this.game.storehouse.stock[9] = 200;
      // Plenty of gold, but stock at 50 still blocks any further purchase.
      this.game.storehouse.stock[0] = 50;
      Phone.choose(126);
      Phone.choose(185);
      assertEquals(50, this.game.actionScreen.actionParams[1]);
      // With stock slot 3 empty, 181 on that good has nothing to sell and leaves the quantity at
      // 0.
      this.game.storehouse.stock[3] = 0;
      Phone.choose(149);
      Phone.choose(132);
      Phone.choose(181);
      assertEquals(0, this.game.actionScreen.actionParams[1]);
   }

   @Test
   public void aStepAcrossTheOriginalStockStopsOnItAndUndoingRefunds() {
      Phone.choose(126);
      Phone.choose(181);
      Phone.choose(181);
      assertEquals(204, this.game.actionScreen.actionParams[4]);
      // In fast mode the step from the sold-down state stops at the starting 40 and 200. The next
      // step moves 5 units for 15 gold.
      this.game.fastTrade = true;
      Phone.choose(185);
      assertEquals(40, this.game.actionScreen.actionParams[1]);
      assertEquals(200, this.game.actionScreen.actionParams[4]);
      Phone.choose(185);
      assertEquals(45, this.game.actionScreen.actionParams[1]);
      assertEquals(185, this.game.actionScreen.actionParams[4]);
      this.game.fastTrade = false;
      Phone.choose(181);
      this.game.fastTrade = true;
      // One normal 181 and then a fast 181 land back on 40 and 200, refunding the purchase.
      Phone.choose(181);
      assertEquals(40, this.game.actionScreen.actionParams[1]);
      assertEquals(200, this.game.actionScreen.actionParams[4]);
   }

   @Test
   public void withoutTheTraderTheStorehouseOffersNoTrade() {
      Phone.choose(12);
      Phone.choose(100);
      Phone.tick(1);
      // With bonusActive cleared, pressing FIRE no longer offers 149.
      this.game.bonusActive = false;
      Phone.press(Phone.FIRE);
      assertFalse(Phone.offers(149));
   }
}
