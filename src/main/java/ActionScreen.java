/*
 * Drives the menu screens opened for the map plot under the cursor and paints them on a
 * 128-pixel-wide canvas. applyChoice receives an action code and does three things: it commits
 * values edited on the screen being left, builds an option strip of (icon, action code) pairs, and
 * hands the result to showMenu. showMenu stores that data in the shared fields, loads sprites and
 * switches the game to state 29. paintScreen then draws each frame according to actionType from
 * those fields, while codes 181 and 185 step or scroll inside the current screen and re-show it. A
 * screen closes through layout 6, which clears the fields and returns the game to state 28;
 * wrapText, countLines and getLine prepare the text pages.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ActionScreen {
   /**
    * Shared game instance set by the constructor; because the field is static, every ActionScreen
    * reads the one most recently constructed.
    */
   private static Townsmen5 game;
   /**
    * Screen layout last passed to showMenu: paintScreen switches on it, codes 181 and 185 use it
    * to decide what to step, and layout 6 closes the screen on its next paint.
    */
   int actionType = 0;
   /**
    * Option strip of (icon, action code) pairs. Even indexes are icons drawn along the bottom, and
    * negative ones are skipped. Odd indexes are the codes passed back to applyChoice when that
    * pair is picked.
    */
   int[] optionList = null;
   /**
    * Sprite or type shown by the screen, -1 for none. Build browsing keeps a building type from
    * buildOrder in it, order browsing an index from 0 to 4, and info screens the type whose tile
    * is drawn.
    */
   int targetIndex = 0;
   /**
    * Screen-specific data whose layout depends on actionType. On the production screen, index 2 is
    * the chosen product (-1 for none) and index 3 its icon. On trade screens, 0 is the icon, 1 the
    * edited amount, 2 the resource index and 4 the edited stock[9] value.
    */
   int[] actionParams = null;
   /**
    * Text of the screen: a ticker in layouts 1 to 4, 7 and 8, or wrapped pages in layouts 5, 9, 10
    * and 11.
    */
   String messageText = null;
   /**
    * Info array of the type-9 and type-12 building screens, kept so that screen 149 can reuse it
    * with refreshed storehouse totals.
    */
   int[] buildingInfo = null;
   /**
    * Code of the screen an action applies to. The commit step, confirmation 113, the info screen
    * 111 and layout 9 read it, and closing through layout 6 resets it to 0.
    */
   int pendingAction = 0;
   /**
    * Last choice that opened a new screen. Step and scroll codes 181 to 188 and 99 leave it
    * unchanged, so fill and paint code can tell which screen is showing.
    */
   int lastAction = -1;
   /**
    * Horizontal offset of the option strip, adjusted in paintScreen so the selected pair stays
    * inside the 128-pixel width.
    */
   int panelX = 0;
   /**
    * Number of wrapped lines that fit on a page. It is compared with countLines to decide whether
    * scroll pairs are added and how far scrolling may go.
    */
   int visibleLines = 0;
   /**
    * First wrapped line shown on text pages; applyChoice sets it back to 0 whenever a new screen
    * opens.
    */
   int scrollTop = 0;
   /**
    * X positions of the two copies of the ticker text. resetScroll places them and
    * drawScrollingText moves each 3 pixels left per call.
    */
   int textOffsetA = 0;
   int textOffsetB = 0;
   String titleText = null;
   /**
    * Worker summary "available / required", drawn by layout 4.
    */
   String summaryText = null;
   /**
    * Cleared when a cost check finds the storehouse short. It decides whether confirm pairs are
    * offered and whether the production step may pick a product.
    */
   boolean affordable = false;
   /**
    * Offset used while filling option arrays. Each left-out pair lowers it by 2, so later fixed
    * slot numbers shift down onto free slots; applyChoice resets it to 0 before the option
    * switches.
    */
   int indexShift = 0;
   /**
    * When true, paintScreen clears the canvas and drawGrid and drawTextLines redraw. drawTextLines
    * sets it back to false, so a text page is drawn once until a choice or showMenu sets it again.
    */
   boolean needsRedraw = true;
   /**
    * Line count of messageText from the last drawTextLines call. Layouts 9 and 11 place their
    * pictures below that many lines.
    */
   int lineCount = 0;
   /**
    * Column counter reused by grid layouts 8 and 9 while placing icons.
    */
   int columnIndex = 0;
   /**
    * Production total including the share of the running period, from the same formula as the
    * commit step in applyChoice.
    */
   int profitAmount = 0;
   /**
    * Vertical offset of the layout-8 grid in steps of 36 pixels: 181 lowers it and 185 raises it
    * back towards 0.
    */
   int rowScroll = 0;
   /**
    * Rows drawn by the last layout-8 paint, a half-filled row included; it bounds how far code 181
    * scrolls.
    */
   byte rowTotal = 0;
   /**
    * Set when the level-1 block of layout 9 lies above y 0; nothing in this class clears it.
    */
   boolean overflowed = false;
   /**
    * Set after code 177 ends the round.
    */
   boolean finished = false;
   int reservedSlot = 0;
   /**
    * Experience not yet turned into reputation; convertXp turns every 70 into one point.
    */
   public short xpRemainder = 0;
   /**
    * Per-slot kinds read by computeStats; only kinds of 3 or more, other than 7, 10 and 11, get a
    * random value.
    */
   int[] slotKinds = new int[]{6, 6, 6, 6, 0, 0, 0, 0, 0, 30, 0, 0, 6};
   /**
    * Staff costs as {resource index, amount} rows, four per building level: level L uses rows 4L
    * to 4L+3, since length / 3 is 4. For level 1 that gives {4,3}, {6,3}, {8,3} and {9,10}.
    */
   int[][] staffCostTable = new int[][]{{0, 5}, {3, 5}, {2, 5}, {8, 2}, {4, 3}, {6, 3}, {8, 3}, {9, 10}, {4, 5}, {6, 5}, {8, 5}, {9, 20}};
   /**
    * Cleared when the browsed build target costs more than the stock, and drawScrollingText then
    * uses its second color. applyChoice sets it back to true on each call.
    */
   boolean enoughStock = true;

   /**
    * Stores the game in the static field that showMenu, paintScreen and all helpers go through.
    */
   public ActionScreen(Townsmen5 townsmen) {
      game = townsmen;
   }

   /**
    * Handles one action code in fixed order. It resets per-choice flags, plays a sound for
    * plot-type codes, records the choice and commits the edits of the screen being left. It then
    * finds partners and resource amounts for the cursor plot, fills the option strip in the first
    * switch and the screen in the second, and asks the game to refresh. Codes 0 to 15 open the
    * screen of that plot type, so (0 or 1, plotType) pairs act as links back to the building
    * screen.
    */
   public void applyChoice(int choice) {
      this.enoughStock = true;
      game.cursorLocked = false;
      game.selectionPending = false;
      // Codes 0 to 15 are plot types, each with its own sound; no sound plays while pendingAction
      // is nonzero.
      if (choice >= 0 && choice <= 15 && this.pendingAction == 0) {
         switch (choice) {
            case 0:
               Townsmen5.playSound(30);
               break;
            case 1:
               Townsmen5.playSound(31);
               break;
            case 2:
               Townsmen5.playSound(29);
               break;
            case 3:
               Townsmen5.playSound(32);
               break;
            case 4:
               Townsmen5.playSound(28);
               break;
            case 5:
               Townsmen5.playSound(18);
               break;
            case 6:
               Townsmen5.playSound(19);
               break;
            case 7:
               Townsmen5.playSound(24);
               break;
            case 8:
               Townsmen5.playSound(17);
               break;
            case 9:
               Townsmen5.playSound(25);
               break;
            case 10:
               Townsmen5.playSound(20);
               break;
            case 11:
               Townsmen5.playSound(26);
               break;
            case 12:
               Townsmen5.playSound(21);
               break;
            case 13:
               Townsmen5.playSound(23);
               break;
            case 14:
               Townsmen5.playSound(27);
               break;
            case 15:
               Townsmen5.playSound(22);
               break;
            default:
               break;
         }
      }

      // The cursor plot is the subject of every screen below.
      Plot plot = game.plots[game.cursorRow][game.cursorCol];
      // Step and scroll codes 181 to 188 and 99 act inside the current screen, so they keep
      // lastAction and scrollTop. Choice 111 also keeps titleText, because the info screen wraps
      // and extends the title of the screen it came from.
      if ((choice < 185 || choice > 188) && (choice < 181 || choice > 184) && choice != 99) {
         this.lastAction = choice;
         this.scrollTop = 0;
         if (choice != 111) {
            this.titleText = null;
         }
      }

      // Choice 111 sets needsRedraw itself in its own case.
      if (choice != 111) {
         this.needsRedraw = true;
      }

      // Leaving a screen commits the values edited on it
      if ((choice < 185 || choice > 188) && (choice < 181 || choice > 184) && choice != 99 && choice != 111 && !game.viewOnly) {
         // actionType still describes the screen being left here, because showMenu for the new
         // screen runs later in this call.
         switch (this.actionType) {
            case 4:
               // Banks the output of the running period before the rate changes: rate × elapsed
               // ticks × 100 / 1050. With rate 20, productionTime 500 and productionStart 0 this
               // adds 20 × 550 × 100 / 1050 = 1047.
               plot.produced += plot.productionRate * (1050 - plot.productionTime - plot.productionStart) * 100 / 1050;
               // Product -1 stops production; any chosen product runs at rate 20.
               if (this.actionParams[2] == -1) {
                  plot.productionRate = 0;
               } else {
                  plot.productionRate = 20;
               }

               // Restarting the period makes the elapsed part zero, so the amount just banked is
               // not counted again by the profit formulas of screens 112 and 145.
               plot.productionTime = (short) (1050 - plot.productionStart);
               plot.product = (byte) this.actionParams[2];
               break;
            case 5:
               switch (this.pendingAction) {
                  // Code 102 writes slot 5 in campaign mode and slot 4 otherwise, and only if
                  // canWriteSlot allows it.
                  case 102:
                     if (game.campaignMode) {
                        if (game.canWriteSlot(5)) {
                           game.writeSlot(5);
                        }
                     } else if (game.canWriteSlot(4)) {
                        game.writeSlot(4);
                     }

                     // The plot is looked up again from the grid after the write, so the steps
                     // below use the grid's current entry.
                     plot = game.plots[game.cursorRow][game.cursorCol];
                     break;
                  case 103:
                     // Code 103 reads slot 5 in campaign mode and slot 4 otherwise.
                     if (game.campaignMode) {
                        game.readSlot(5);
                     } else {
                        game.readSlot(4);
                     }
                     break;
                  default:
                     break;
               }
               break;
            case 7:
               switch (this.pendingAction) {
                  // Trade screens: the edited amount replaces the stock of the traded resource,
                  // and the edited actionParams[4] replaces stock[9]. This runs for any choice
                  // that leaves the screen, the back pair included, as long as pendingAction holds
                  // a trade code.
                  case 126:
                  case 127:
                  case 128:
                  case 129:
                  case 130:
                  case 131:
                  case 132:
                  case 133:
                  case 134:
                  case 135:
                  case 136:
                  case 138:
                     game.storehouse.stock[this.actionParams[2]] = this.actionParams[1];
                     game.storehouse.stock[9] = this.actionParams[4];
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }
      }

      // Code 194 switches the game to state 35 and 195 ends the game; the screen code below still
      // runs for both.
      if (choice >= 194 && choice <= 195) {
         switch (choice) {
            case 194:
               game.setState(35);
               break;
            case 195:
               game.endGame();
               break;
            default:
               break;
         }
      }

      // Each option array below is filled relative to indexShift starting from 0.
      this.indexShift = 0;
      this.affordable = true;
      byte plotType = plot.type;
      short buildTimer = plot.buildTimer;
      byte plotLevel = plot.level;
      int[] amounts = new int[3];
      String text = null;
      int[] options = null;
      boolean[] available = new boolean[]{false, false};
      Plot partner = null;
      // Only type 10 and type 14 plots have a partner. Type 10 takes a plot from findWorker; type
      // 14 takes one from findBuilding and also needs stock[11] above 0. available[0] and
      // available[1] then gate the staff option and the 147 option.
      switch (plotType) {
         case 10:
            partner = this.findWorker(game.cursorCol, game.cursorRow);
            if (partner != null) {
               available[0] = true;
            }
            break;
         case 14:
            partner = this.findBuilding(game.cursorCol, game.cursorRow);
            if (partner != null && game.storehouse.stock[11] > 0) {
               available[1] = true;
            }
            break;
         default:
            break;
      }

      switch (plotType) {
         case 1:
         case 2:
         case 3:
         case 4:
            // For types 1 to 4 that are not under construction, the three resource amounts are
            // copied, with -1 shown as 9999.
            if (buildTimer == 0) {
               for (int n = 0; n < 3; ++n) {
                  if (plot.resourceAmounts[n] != -1) {
                     amounts[n] = plot.resourceAmounts[n];
                  } else {
                     amounts[n] = 9999;
                  }
               }
            }
            break;
         default:
            break;
      }

      // Builds the option list of the chosen screen
      switch (choice) {
         case 1:
         case 2:
         case 3:
         case 4:
            // Plain resource plots get only the (1,100) pair and the info pair (15,111).
            options = new int[4];
            options[this.indexShift] = 1;
            options[this.indexShift + 1] = 100;
            options[this.indexShift + 2] = 15;
            options[this.indexShift + 3] = 111;
            break;
         case 5:
         case 6:
         case 7:
         case 8:
         case 11:
         case 13:
         case 15:
            // Sizes are 12 when idle, unblocked and upgradable, 10 when idle without an upgrade,
            // 6 while building and 4 when blocked. Pairs left out lower indexShift so the final
            // 15/111 pair lands at the end; with 10 entries it falls at -4+12 = 8 and 9.
            if (buildTimer == 0 && !plot.blocked) {
               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  options = new int[12];
               } else {
                  options = new int[10];
               }
            } else if (!plot.blocked) {
               options = new int[6];
            } else {
               options = new int[4];
            }

            options[this.indexShift] = 1;
            options[this.indexShift + 1] = 100;
            this.indexShift -= 2;
            if (buildTimer == 0 && !plot.blocked) {
               options[this.indexShift + 4] = 16;
               options[this.indexShift + 5] = 112;
               options[this.indexShift + 6] = 9;
               options[this.indexShift + 7] = 105;
               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  options[this.indexShift + 8] = 13;
                  options[this.indexShift + 9] = 109;
               } else {
                  this.indexShift -= 2;
               }

               options[this.indexShift + 10] = 14;
               options[this.indexShift + 11] = 110;
            } else if (!plot.blocked) {
               options[this.indexShift + 4] = 9;
               options[this.indexShift + 5] = 105;
               this.indexShift -= 6;
            } else {
               this.indexShift -= 8;
            }

            options[this.indexShift + 12] = 15;
            options[this.indexShift + 13] = 111;
            break;
         case 14:
            // The (12,147) pair needs a partner and stock in resource 11. Without it, indexShift
            // drops by 2 and the info pair moves to slots 2 and 3 of a 4-entry array.
            if (available[1]) {
               options = new int[6];
            } else {
               options = new int[4];
            }

            options[this.indexShift] = 1;
            options[this.indexShift + 1] = 100;
            if (available[1]) {
               options[this.indexShift + 2] = 12;
               options[this.indexShift + 3] = 147;
            } else {
               this.indexShift -= 2;
            }

            options[this.indexShift + 4] = 15;
            options[this.indexShift + 5] = 111;
            break;
         case 102:
            // Code 102 falls through into the 103 code after setting its own text; the choice ==
            // 103 test keeps that text from being overwritten.
            this.titleText = Townsmen5.getText(83);
            text = wrapText(Townsmen5.getText(66) + "\n", Townsmen5.font, 84);
         case 103:
            if (choice == 103) {
               this.titleText = Townsmen5.getText(88);
               text = wrapText(Townsmen5.getText(77) + "\n", Townsmen5.font, 84);
            }

            // Long text adds the scroll pairs (10,181) and (11,185). Short text drops them by
            // lowering indexShift by 4, giving [0, type, 1, type, 15, 111]. Both the 0 and the 1
            // pair reopen the building screen, and leaving this one runs the commit step for
            // pendingAction 102 or 103.
            if (this.countLines(text) > this.visibleLines) {
               options = new int[10];
               options[this.indexShift + 2] = 10;
               options[this.indexShift + 3] = 181;
               options[this.indexShift + 4] = 11;
               options[this.indexShift + 5] = 185;
            } else {
               options = new int[6];
               this.indexShift -= 4;
            }

            options[0] = 0;
            options[1] = plotType;
            options[this.indexShift + 6] = 1;
            options[this.indexShift + 7] = plotType;
            options[this.indexShift + 8] = 15;
            options[this.indexShift + 9] = 111;
            this.showMenu(5, options, -1, null, text);
            break;
         case 147: {
            // Confirmation page for the type-14 partner action. Its 1 pair leads to 148, which
            // starts the task; with short text that pair moves to slots 2 and 3 of a 4-entry
            // array.
            String message = wrapText(Townsmen5.getText(62) + "\n", Townsmen5.font, 84);
            if (this.countLines(message) > this.visibleLines) {
               options = new int[8];
               options[this.indexShift + 2] = 10;
               options[this.indexShift + 3] = 181;
               options[this.indexShift + 4] = 11;
               options[this.indexShift + 5] = 185;
            } else {
               options = new int[4];
               this.indexShift -= 4;
            }

            options[0] = 0;
            options[1] = plotType;
            options[this.indexShift + 6] = 1;
            options[this.indexShift + 7] = 148;
            this.showMenu(5, options, -1, null, message);
            break;
         }
         case 148: {
            if (partner != null) {
               // A type-19 task runs from the partner to the cursor plot. game.tasks is created on
               // first use, and state 28 returns to the map.
               Task task = new Task(game, 19, partner, game.plots[game.cursorRow][game.cursorCol]);
               if (game.tasks == null) {
                  game.tasks = new Vector();
                  game.tasks.addElement(task);
               } else {
                  game.tasks.addElement(task);
               }

               task.start();
               game.setState(28);
            }
            break;
         }
         case 189: {
            // Staff confirmation for type 10: the back pair returns to the 190 cost screen, and
            // the 1 pair goes to 191, which starts the task and pays for it.
            this.titleText = Townsmen5.getText(87);
            String message = wrapText(Townsmen5.getText(68) + "\n", Townsmen5.font, 84);
            if (this.countLines(message) > this.visibleLines) {
               options = new int[10];
               options[this.indexShift + 2] = 10;
               options[this.indexShift + 3] = 181;
               options[this.indexShift + 4] = 11;
               options[this.indexShift + 5] = 185;
            } else {
               options = new int[6];
               this.indexShift -= 4;
            }

            options[0] = 0;
            options[1] = 190;
            options[this.indexShift + 6] = 1;
            options[this.indexShift + 7] = 191;
            options[this.indexShift + 8] = 15;
            options[this.indexShift + 9] = 111;
            this.showMenu(5, options, -1, null, message);
            break;
         }
         case 190: {
            // Checks the four staff-cost rows of this level against the storehouse. Any shortfall
            // clears affordable, which leaves out the (1,189) pair and moves the info pair to
            // slots 2 and 3.
            for (int n = 0; n < this.staffCostTable.length / 3; ++n) {
               if (this.staffCostTable[n + plotLevel * 4][1] > game.storehouse.stock[this.staffCostTable[n + plotLevel * 4][0]]) {
                  this.affordable = false;
               }
            }

            if (this.affordable) {
               options = new int[6];
            } else {
               options = new int[4];
            }

            options[this.indexShift] = 0;
            options[this.indexShift + 1] = plotType;
            if (this.affordable) {
               options[this.indexShift + 2] = 1;
               options[this.indexShift + 3] = 189;
            } else {
               this.indexShift -= 2;
            }

            options[this.indexShift + 4] = 15;
            options[this.indexShift + 5] = 111;
            // Cost pairs (resource icon, amount) for layout 3, 2 × 4 = 8 entries.
            int[] costs = new int[this.staffCostTable.length / 3 * 2];

            for (int n = 0; n < this.staffCostTable.length / 3; ++n) {
               costs[n * 2] = Townsmen5.resourceIcons[this.staffCostTable[n + plotLevel * 4][0]];
               costs[n * 2 + 1] = this.staffCostTable[n + plotLevel * 4][1];
            }

            this.titleText = Townsmen5.getText(87);
            this.showMenu(3, options, -1, costs, Townsmen5.getText(74));
            break;
         }
         case 191: {
            Task task = new Task(game, 19, partner, game.plots[game.cursorRow][game.cursorCol]);
            if (game.tasks == null) {
               game.tasks = new Vector();
               game.tasks.addElement(task);
            } else {
               game.tasks.addElement(task);
            }

            task.start();
            game.setState(28);

            // Pays the four staff-cost rows of the plot's level from the storehouse once the task
            // has started.
            for (int n = 0; n < this.staffCostTable.length / 3; ++n) {
               game.storehouse.stock[this.staffCostTable[n + plotLevel * 4][0]] -= this.staffCostTable[n + plotLevel * 4][1];
            }
            break;
         }
         case 193: {
            String message = wrapText(Townsmen5.getText(259) + "\n", Townsmen5.font, 84);
            if (this.countLines(message) > this.visibleLines) {
               options = new int[8];
               // Here indexShift is set outright rather than lowered. With scroll pairs it is 5,
               // so the 1 pair lands at slots 6 and 7 of 8; without them it is 1, so the pair
               // lands at 2 and 3 of 4. The 0 pair leads to 195 and the 1 pair to 194.
               this.indexShift = 5;
               options[2] = 10;
               options[3] = 181;
               options[4] = 11;
               options[5] = 185;
            } else {
               this.indexShift = 1;
               options = new int[4];
            }

            options[0] = 0;
            options[1] = 195;
            options[this.indexShift + 1] = 1;
            options[this.indexShift + 2] = 194;
            this.showMenu(5, options, -1, null, message);
            break;
         }
         default:
            break;
      }

      // Fills and shows the chosen screen
      switch (choice) {
         case 0: {
            boolean hasNext = true;
            // Scans buildOrder from its first entry for a type that is allowed
            // (buildingLimits[t][0] above -1) and under its count limit (maxBuildingCount -1 means
            // no limit). When the last entry is reached and fails too, the next pass starts on it
            // and breaks with hasNext false.
            this.targetIndex = Townsmen5.buildOrder[0];
            int pos = -1;

            do {
               if (this.targetIndex == Townsmen5.buildOrder[Townsmen5.buildOrder.length - 1]) {
                  hasNext = false;
                  break;
               }

               ++pos;
               this.targetIndex = Townsmen5.buildOrder[pos];
            } while (Townsmen5.buildingLimits[this.targetIndex][0] <= -1 || game.countBuildings(this.targetIndex) >= Townsmen5.maxBuildingCount[this.targetIndex] && Townsmen5.maxBuildingCount[this.targetIndex] != -1);

            int[] menu;
            // The build pair (8,104) needs a buildable type and an idle, unblocked plot; otherwise
            // the info pair moves up to slots 2 and 3.
            if (hasNext && plot.buildTimer == 0 && !plot.blocked) {
               menu = new int[6];
            } else {
               menu = new int[4];
            }

            menu[this.indexShift] = 1;
            menu[this.indexShift + 1] = 100;
            if (hasNext && plot.buildTimer == 0 && !plot.blocked) {
               menu[this.indexShift + 2] = 8;
               menu[this.indexShift + 3] = 104;
            } else {
               this.indexShift -= 2;
            }

            menu[this.indexShift + 4] = 15;
            menu[this.indexShift + 5] = 111;
            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[Townsmen5.typeIndex[choice]]);
            this.showMenu(1, menu, 0, null, Townsmen5.getText(238));
            break;
         }
         case 1:
         case 2:
         case 3:
         case 4:
         case 14: {
            // A type 2 plot at frame 3 or more gets its own title and text and no resource info.
            if (choice == 2 && plot.frame >= 3) {
               this.titleText = Townsmen5.getText(22);
            } else {
               this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[Townsmen5.typeIndex[choice]]);
            }

            if (choice == 1) {
               this.showMenu(1, options, game.typeSprites[choice * 2], null, Townsmen5.getText(Townsmen5.nameIds[choice]));
               break;
            }

            if (choice == 14) {
               // info[0] is 1, which is not negative, so layout 1 draws level stars for info[1]
               // instead of resources.
               int[] info = new int[]{1, plotLevel};
               this.showMenu(1, options, game.typeSprites[choice * 2 + 1], info, Townsmen5.getText(Townsmen5.nameIds[choice]));
               break;
            }

            String message;
            int[] info;
            if (choice == 2 && plot.frame >= 3) {
               message = Townsmen5.getText(21);
               info = null;
            } else {
               // info[0] = -1 selects the cycling resource display of layout 1. Pairs at 2–3, 4–5
               // and 6–7 hold (icon, amount), with icon -1 where the type lacks that resource.
               info = new int[8];
               info[0] = -1;
               info[1] = 2;
               info[2] = Townsmen5.resourceIcons[Townsmen5.productResources[choice * 3 + 0]];
               info[3] = amounts[0];
               if (Townsmen5.productResources[choice * 3 + 1] != -1) {
                  info[4] = Townsmen5.resourceIcons[Townsmen5.productResources[choice * 3 + 1]];
                  info[5] = amounts[1];
               } else {
                  info[4] = -1;
               }

               if (Townsmen5.productResources[choice * 3 + 2] != -1) {
                  info[6] = Townsmen5.resourceIcons[Townsmen5.productResources[choice * 3 + 2]];
                  info[7] = amounts[2];
               } else {
                  info[6] = -1;
               }

               message = Townsmen5.getText(Townsmen5.nameIds[choice]);
            }

            // Type 2 uses the first sprite entry of its type, the other types the second.
            if (choice == 2) {
               this.showMenu(1, options, game.typeSprites[choice * 2], info, message);
            } else {
               this.showMenu(1, options, game.typeSprites[choice * 2 + 1], info, message);
            }
            break;
         }
         case 5:
         case 6:
         case 8:
         case 11:
         case 15: {
            // Layout-1 info is [0, level, product, product icon, product stock in the plot,
            // capacity]. Without a product the icon and stock are -1, so paintScreen draws the
            // empty icon 32 and no bar.
            int[] info = new int[6];
            info[0] = 0;
            info[1] = plotLevel;
            if (plot.product == -1) {
               info[2] = -1;
               info[3] = -1;
               info[4] = -1;
               info[5] = 0;
            } else {
               info[2] = plot.product;
               info[3] = Townsmen5.resourceIcons[Townsmen5.productResources[plot.type * 3 + plot.product]];
               info[4] = plot.stock[Townsmen5.productResources[plot.type * 3 + plot.product]];
               // The capacity index is entry 13 of the recipe for this level and product, which
               // names the resource it makes.
               info[5] = Townsmen5.storageCapacity[plot.type - 5][Townsmen5.productionRecipes[plot.type - 5][plot.level * 3 + plot.product][13]][plot.level];
            }

            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[Townsmen5.typeIndex[choice]]);
            if (plot.product != -1) {
               // A producing building gets text 67 added below its title.
               this.titleText = this.titleText + "\n\n" + Townsmen5.getText(67);
            }

            this.showMenu(1, options, Townsmen5.typeIndex[choice], info, Townsmen5.getText(Townsmen5.nameIds[choice]));
            break;
         }
         case 7:
         case 13: {
            int[] info = new int[6];
            info[0] = 0;
            info[1] = plotLevel;
            if (plot.product == -1) {
               info[2] = -1;
               info[3] = -1;
               info[4] = -1;
               info[5] = 0;
            } else {
               info[2] = plot.product;
               info[3] = Townsmen5.resourceIcons[Townsmen5.productResources[plot.type * 3 + plot.product]];
               // Types 7 and 13 show the product icon but no stock bar, since info[4] is -1.
               info[4] = -1;
               info[5] = 0;
            }

            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[Townsmen5.typeIndex[choice]]);
            this.showMenu(1, options, Townsmen5.typeIndex[choice], info, Townsmen5.getText(Townsmen5.nameIds[choice]));
            break;
         }
         case 9: {
            // Same strip as the production types but with the (9,105) pair after (16,112), sized
            // 12, 10, 6 or 4. Idle and upgradable gives (1,100), (16,112), (9,105), (13,109),
            // (14,110) and (15,111).
            if (buildTimer == 0 && !plot.blocked) {
               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  options = new int[12];
               } else {
                  options = new int[10];
               }
            } else if (!plot.blocked) {
               options = new int[6];
            } else {
               options = new int[4];
            }

            options[this.indexShift] = 1;
            options[this.indexShift + 1] = 100;
            this.indexShift -= 2;
            if (buildTimer == 0 && !plot.blocked) {
               options[this.indexShift + 4] = 16;
               options[this.indexShift + 5] = 112;
               this.indexShift -= 2;
               options[this.indexShift + 8] = 9;
               options[this.indexShift + 9] = 105;
               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  options[this.indexShift + 10] = 13;
                  options[this.indexShift + 11] = 109;
               } else {
                  this.indexShift -= 2;
               }

               options[this.indexShift + 12] = 14;
               options[this.indexShift + 13] = 110;
            } else if (!plot.blocked) {
               options[this.indexShift + 4] = 9;
               options[this.indexShift + 5] = 105;
               this.indexShift -= 8;
            } else {
               this.indexShift -= 10;
            }

            options[this.indexShift + 14] = 15;
            options[this.indexShift + 15] = 111;
            // The bar compares the plot's total stock with its total capacity, both without
            // resource 9; info[3] is fixed to icon 18.
            int[] info = new int[6];
            info[0] = 0;
            info[1] = plotLevel;
            if (plot.product == -1) {
               info[2] = -1;
               info[3] = -1;
               info[4] = this.plotStock(plot);
               info[5] = this.plotCapacity(plot);
            } else {
               info[2] = plot.product;
               info[3] = 18;
               info[4] = this.plotStock(plot);
               info[5] = this.plotCapacity(plot);
            }

            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[9]);
            // Kept so that screen 149 can reuse it.
            this.buildingInfo = info;
            this.showMenu(1, options, 9, info, Townsmen5.getText(29));
            break;
         }
         case 10: {
            this.hasAnyStock();
            int[] menu;
            // Type 10 strip: the staff pair (12,190) needs a partner, and the upgrade pair
            // (13,109) needs a level below 2 within buildingLimits. Idle with both gives 8
            // entries, with one gives 6, with none gives 4. While building, only the 100 pair and
            // the info pair remain.
            if (buildTimer == 0) {
               if (available[0]) {
                  if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                     menu = new int[8];
                  } else {
                     menu = new int[6];
                  }
               } else if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  menu = new int[6];
               } else {
                  menu = new int[4];
               }
            } else {
               menu = new int[4];
            }

            menu[this.indexShift] = 1;
            menu[this.indexShift + 1] = 100;
            if (buildTimer == 0) {
               if (available[0]) {
                  menu[this.indexShift + 2] = 12;
                  menu[this.indexShift + 3] = 190;
               } else {
                  this.indexShift -= 2;
               }

               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  menu[this.indexShift + 4] = 13;
                  menu[this.indexShift + 5] = 109;
               } else {
                  this.indexShift -= 2;
               }
            } else {
               this.indexShift -= 4;
            }

            menu[this.indexShift + 6] = 15;
            menu[this.indexShift + 7] = 111;
            int[] info = new int[6];
            info[0] = 0;
            info[1] = plotLevel;
            info[2] = -1;
            // The bar shows stock[9] of this plot against a fixed maximum of 100, next to icon 44.
            info[3] = 44;
            info[4] = plot.stock[9];
            info[5] = 100;
            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[10]);
            this.showMenu(1, menu, 10, info, Townsmen5.getText(19));
            break;
         }
         case 12: {
            // Base size is 16, 18 or 20 when idle, depending on level, 12 while building and 10
            // when blocked (its 27/116 pair is written over). The bonus pair adds 2, and level 0
            // drops 2 because its 16/112 pair is left out, so while building or blocked level 0
            // starts 2 higher.
            if (buildTimer == 0 && !plot.blocked) {
               if (plot.level < 2 && plot.level > 0) {
                  if (Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                     options = new int[20];
                  } else {
                     options = new int[18];
                  }
               } else if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1 || plot.level > 0) {
                  options = new int[18];
               } else {
                  options = new int[16];
               }
            } else if (!plot.blocked) {
               options = new int[plotLevel == 0 ? 14 : 12];
            } else {
               options = new int[plotLevel == 0 ? 12 : 10];
            }

            // Each resize allocates a new array, so these run before any entry is written.
            if (game.bonusActive) {
               options = new int[options.length + 2];
            }

            if (plotLevel == 0) {
               options = new int[options.length - 2];
            }

            // The (34,149) pair opens the trade list and appears only while bonusActive is set.
            options[this.indexShift] = 1;
            options[this.indexShift + 1] = 100;
            if (game.bonusActive) {
               options[this.indexShift + 2] = 34;
               options[this.indexShift + 3] = 149;
            } else {
               this.indexShift -= 2;
            }

            if (buildTimer == 0 && !plot.blocked) {
               if (plotLevel != 0) {
                  options[this.indexShift + 4] = 16;
                  options[this.indexShift + 5] = 112;
               } else {
                  this.indexShift -= 2;
               }

               options[this.indexShift + 6] = 9;
               options[this.indexShift + 7] = 105;
               options[this.indexShift + 8] = 27;
               options[this.indexShift + 9] = 116;
               if (plot.level < 2 && Townsmen5.buildingLimits[plot.type][0] >= plot.level + 1) {
                  options[this.indexShift + 10] = 13;
                  options[this.indexShift + 11] = 109;
               } else {
                  this.indexShift -= 2;
               }

               if (plot.level > 0) {
                  options[this.indexShift + 12] = 14;
                  options[this.indexShift + 13] = 110;
               } else {
                  this.indexShift -= 2;
               }
            } else if (!plot.blocked) {
               options[this.indexShift + 4] = 27;
               options[this.indexShift + 5] = 116;
               this.indexShift -= 8;
            } else {
               options[this.indexShift + 4] = 27;
               options[this.indexShift + 5] = 116;
               this.indexShift -= 10;
            }

            // The last four pairs open screens 102 and 103, whose commit writes or reads a slot,
            // then 177 (end of round) and the info screen.
            options[this.indexShift + 14] = 6;
            options[this.indexShift + 15] = 102;
            options[this.indexShift + 16] = 7;
            options[this.indexShift + 17] = 103;
            options[this.indexShift + 18] = 36;
            options[this.indexShift + 19] = 177;
            options[this.indexShift + 20] = 15;
            options[this.indexShift + 21] = 111;
            int[] info = new int[6];
            info[0] = 0;
            info[1] = plotLevel;
            if (plot.product == -1) {
               info[2] = -1;
               info[3] = -1;
            } else {
               info[2] = plot.product;
               info[3] = Townsmen5.resourceIcons[Townsmen5.productResources[plot.type * 3 + plot.product]];
            }

            // The storehouse bar shows totals without resource 9.
            info[4] = this.storehouseStock();
            info[5] = this.storehouseCapacity();
            this.titleText = Townsmen5.getText(Townsmen5.descriptionIds[12]);
            this.buildingInfo = info;
            this.showMenu(1, options, 12, info, Townsmen5.getText(25));
            break;
         }
         case 104: {
            // Starts the browse from buildOrder[0]. pos counts from the start of the list rather
            // than from the current target, and only a target equal to the last entry resets to
            // the first entry. The loop ends on the first type that passes the buildability test
            // of case 0.
            int pos = -1;

            do {
               if (this.targetIndex == Townsmen5.buildOrder[Townsmen5.buildOrder.length - 1]) {
                  this.targetIndex = Townsmen5.buildOrder[0];
               } else {
                  ++pos;
                  this.targetIndex = Townsmen5.buildOrder[pos];
               }
            } while (Townsmen5.buildingLimits[this.targetIndex][0] <= -1 || game.countBuildings(this.targetIndex) >= Townsmen5.maxBuildingCount[this.targetIndex] && Townsmen5.maxBuildingCount[this.targetIndex] != -1);

            // enoughStock only tints the ticker; screen 114 checks the costs again before it
            // offers the confirm pair.
            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > game.storehouse.stock[n]) {
                  this.enoughStock = false;
               }
            }

            // Fixed strip: back to the building screen, next and previous type, choose (114) and
            // info.
            int[] menu = new int[10];
            menu[0] = 0;
            menu[1] = plotType;
            menu[2] = 10;
            menu[3] = 181;
            menu[4] = 11;
            menu[5] = 185;
            menu[6] = 1;
            menu[7] = 114;
            menu[8] = 15;
            menu[9] = 111;
            this.titleText = Townsmen5.getText(79);
            this.showMenu(2, menu, this.targetIndex, null, Townsmen5.getText(Townsmen5.nameIds[this.targetIndex]) + ": " + Townsmen5.getText(Townsmen5.descriptionIds[this.targetIndex]));
            break;
         }
         case 105: {
            int[] menu = new int[10];
            menu[0] = 0;
            menu[1] = plotType;
            menu[2] = 10;
            menu[3] = 181;
            menu[4] = 11;
            menu[5] = 185;
            menu[6] = 1;
            menu[7] = plotType;
            menu[8] = 15;
            menu[9] = 111;
            this.titleText = Townsmen5.getText(86);
            String message;
            // actionParams still holds the building screen's info here, so index 2 is the current
            // product. Layout 4 reuses that array, 181 and 185 edit index 2 in place, and commit
            // case 4 reads it when the screen is left.
            if (this.actionParams[2] != -1) {
               message = Townsmen5.getText(73) + " " + Townsmen5.getText(Townsmen5.resourceNameIds[Townsmen5.productResources[plot.type * 3 + this.actionParams[2]]]);
            } else {
               message = Townsmen5.getText(73) + " " + Townsmen5.getText(132);
            }

            // Workers shown are the smaller of free population and requiredWorkers; a plot that
            // already produces counts as fully staffed.
            int workers = game.population - game.employed < game.requiredWorkers(plot) ? game.population - game.employed : game.requiredWorkers(plot);
            if (plot.product != -1) {
               workers = game.requiredWorkers(plot);
            }

            this.summaryText = workers + " / " + game.requiredWorkers(plot);
            this.showMenu(4, menu, -1, this.actionParams, message);
            break;
         }
         case 109: {
            // Upgrade costs come from the row of the next level; any shortfall hides the (1,113)
            // confirm pair.
            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[plotType - 5][plotLevel + 1][n] > game.storehouse.stock[n]) {
                  this.affordable = false;
               }
            }

            int[] menu;
            if (this.affordable) {
               menu = new int[6];
            } else {
               menu = new int[4];
            }

            menu[this.indexShift] = 0;
            menu[this.indexShift + 1] = plotType;
            if (this.affordable) {
               menu[this.indexShift + 2] = 1;
               menu[this.indexShift + 3] = 113;
            } else {
               this.indexShift -= 2;
            }

            menu[this.indexShift + 4] = 15;
            menu[this.indexShift + 5] = 111;
            // Two passes: the first counts nonzero costs and the second fills (icon, amount)
            // pairs, so the array holds only the resources actually needed.
            int count = 0;
            int pos = 0;

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[plotType - 5][plotLevel + 1][n] > 0) {
                  ++count;
               }
            }

            int[] costs = new int[count * 2];

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[plotType - 5][plotLevel + 1][n] > 0) {
                  costs[pos] = Townsmen5.resourceIcons[n];
                  costs[pos + 1] = Townsmen5.buildCosts[plotType - 5][plotLevel + 1][n];
                  pos += 2;
               }
            }

            this.titleText = Townsmen5.getText(90);
            this.showMenu(3, menu, -1, costs, Townsmen5.getText(75));
            break;
         }
         case 110: {
            int[] menu;
            // Level 0 uses text 64 and other levels text 65; the +1 leaves a line for the title.
            if (this.countLines(wrapText(Townsmen5.getText(plot.level == 0 ? 64 : 65) + "\n", Townsmen5.font, 84)) + 1 > this.visibleLines) {
               menu = new int[10];
            } else {
               menu = new int[6];
            }

            menu[this.indexShift] = 0;
            menu[this.indexShift + 1] = plotType;
            if (this.countLines(wrapText(Townsmen5.getText(plot.level == 0 ? 64 : 65) + "\n", Townsmen5.font, 84)) + 1 > this.visibleLines) {
               menu[this.indexShift + 2] = 10;
               menu[this.indexShift + 3] = 181;
               menu[this.indexShift + 4] = 11;
               menu[this.indexShift + 5] = 185;
            } else {
               this.indexShift -= 4;
            }

            menu[this.indexShift + 6] = 1;
            // The (1,140) pair leads to the refund screen, whose confirm runs the demolition.
            menu[this.indexShift + 7] = 140;
            menu[this.indexShift + 8] = 15;
            menu[this.indexShift + 9] = 111;
            this.titleText = Townsmen5.getText(81);
            String prompt = Townsmen5.getText(plot.level == 0 ? 64 : 65);
            this.showMenu(5, menu, -1, null, wrapText(prompt + "\n", Townsmen5.font, 84));
            break;
         }
         case 111: {
            // The title of the screen being left becomes the info text, wrapped to 84 pixels.
            this.titleText = wrapText(this.titleText + "\n", Townsmen5.font, 84);
            this.needsRedraw = true;
            int[] table = null;
            // Recipe table for a producing building opened from its own screen. Each level gets an
            // output pair (icon of entry 13, amount from entry 14) followed by 13 (icon, input
            // amount) pairs: 28 values per level, 84 of the 90 slots.
            if (this.pendingAction == plotType && this.pendingAction != 110 && this.pendingAction != 109 && plot.product != -1) {
               switch (plotType) {
                  case 5:
                  case 6:
                  case 8:
                  case 11:
                  case 15: {
                     if (plot.type == 7 && plot.product == 0) {
                        break;
                     }

                     int pos = 0;
                     table = new int[90];

                     for (int lvl = 0; lvl <= 2; ++lvl) {
                        table[pos] = Townsmen5.resourceIcons[Townsmen5.productionRecipes[plotType - 5][lvl * 3 + plot.product][13]];
                        ++pos;
                        table[pos] = Townsmen5.productionRecipes[plotType - 5][lvl * 3 + plot.product][14];
                        ++pos;

                        for (int n = 0; n < 13; ++n) {
                           table[pos] = Townsmen5.resourceIcons[n];
                           ++pos;
                           table[pos] = Townsmen5.productionRecipes[plotType - 5][lvl * 3 + plot.product][n];
                           ++pos;
                        }
                     }
                     break;
                  }
                  default:
                     break;
               }
            } else if (this.pendingAction == 114) {
               this.titleText = wrapText(this.titleText + "\n" + Townsmen5.getText(76) + "\n", Townsmen5.font, 84);
               int pos = 0;
               table = new int[90];

               for (int lvl = 0; lvl <= 2; ++lvl) {
                  table[pos] = 0;
                  ++pos;
                  table[pos] = Townsmen5.incomeTable[Townsmen5.orderTypes[this.targetIndex] - 5][lvl][14];
                  ++pos;

                  for (int n = 0; n < 13; ++n) {
                     table[pos] = Townsmen5.resourceIcons[n];
                     ++pos;
                     table[pos] = Townsmen5.incomeTable[Townsmen5.orderTypes[this.targetIndex] - 5][lvl][n];
                     ++pos;
                  }
               }
            } else if (this.pendingAction == 110 || this.pendingAction == 109) {
               this.titleText = wrapText(this.titleText + "\n" + Townsmen5.getText(76) + "\n", Townsmen5.font, 84);
               int pos = 0;
               table = new int[90];

               for (int lvl = 0; lvl <= 2; ++lvl) {
                  table[pos] = 0;
                  ++pos;
                  table[pos] = Townsmen5.incomeTable[plotType - 5][lvl][14];
                  ++pos;

                  for (int n = 0; n < 13; ++n) {
                     table[pos] = Townsmen5.resourceIcons[n];
                     ++pos;
                     table[pos] = Townsmen5.incomeTable[plotType - 5][lvl][n];
                     ++pos;
                  }
               }

               this.targetIndex = Townsmen5.typeIndex[plotType];
            }

            int[] menu;
            // A table, or text longer than a page, adds the scroll pairs. The remaining pair (1,
            // pendingAction) returns to the screen that opened the info.
            if (this.countLines(this.titleText) + 1 > this.visibleLines || table != null) {
               menu = new int[6];
               menu[2] = 10;
               menu[3] = 181;
               menu[4] = 11;
               menu[5] = 185;
            } else {
               menu = new int[2];
            }

            menu[0] = 1;
            menu[1] = this.pendingAction;
            // Tables go to layout 9, which draws one block per level under the text; plain info
            // uses text layout 5.
            if (table != null) {
               this.showMenu(9, menu, this.targetIndex, table, this.titleText);
            } else {
               this.showMenu(5, menu, this.targetIndex, this.actionParams, this.titleText);
            }
            break;
         }
         case 112: {
            int[] menu = new int[4];
            menu[0] = 1;
            menu[1] = plotType;
            menu[2] = 15;
            menu[3] = 111;
            // count starts at 1 for the head pair, whose icon is income entry 13 and whose amount
            // comes from entry 14.
            int count = 1;
            int pos = 0;

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.incomeTable[plotType - 5][plotLevel][n] > 0) {
                  ++count;
               }
            }

            int[] income = new int[count * 2];
            income[0] = Townsmen5.incomeTable[plotType - 5][plotLevel][13];
            // Profit uses the commit formula of applyChoice without changing the plot.
            this.profitAmount = plot.produced + plot.productionRate * (1050 - plot.productionTime - plot.productionStart) * 100 / 1050;
            // Amounts are rounded to the nearest whole: (entry × profit + 1000) / 2000. With entry
            // 3 and profit 1047 this is (3141 + 1000) / 2000 = 2.
            income[1] = (Townsmen5.incomeTable[plotType - 5][plotLevel][14] * this.profitAmount + 1000) / 2000;

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.incomeTable[plotType - 5][plotLevel][n] > 0) {
                  income[pos + 2] = Townsmen5.resourceIcons[n];
                  income[pos + 3] = (Townsmen5.incomeTable[plotType - 5][plotLevel][n] * this.profitAmount + 1000) / 2000;
                  pos += 2;
               }
            }

            this.titleText = Townsmen5.getText(91);
            this.rowScroll = 0;
            this.showMenu(8, menu, -1, income, Townsmen5.getText(59));
            break;
         }
         case 113:
            // actionType 1 is an order: its cost is taken from stock[9], and the order starts with
            // 150 ticks per duration unit.
            switch (this.actionType) {
               case 1:
                  game.storehouse.stock[9] -= Townsmen5.orderCosts[Townsmen5.orderTypes[this.targetIndex]];
                  game.startOrder(plot, Townsmen5.orderTypes[this.targetIndex], (short) (Townsmen5.orderDurations[Townsmen5.orderTypes[this.targetIndex]] * 150), true);
                  break;
               case 3:
                  switch (this.pendingAction) {
                     case 109:
                        // chargeUpgrade charges the costs of plot.level + 1, so it must run before
                        // upgradePlot raises the level.
                        this.chargeUpgrade(plot);
                        game.upgradePlot(plot);
                        break;
                     case 114:
                        game.placeBuilding(plot, Townsmen5.orderTypes[this.targetIndex]);
                        break;
                     case 140:
                        // refundHalfCost reads plot.type and plot.level, so it runs while they
                        // still describe the building.
                        this.refundHalfCost(plot);
                        game.demolish(plot, true, false);
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            // Layout 6 closes the screen on the next paint.
            this.showMenu(6, null, -1, null, null);
            break;
         case 114: {
            // Build costs for the chosen target at the plot's level. The back pair returns to 104,
            // and confirm 113 places the building through pendingAction 114.
            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > game.storehouse.stock[n]) {
                  this.affordable = false;
               }
            }

            int[] menu;
            if (this.affordable) {
               menu = new int[6];
            } else {
               menu = new int[4];
            }

            menu[this.indexShift] = 0;
            menu[this.indexShift + 1] = 104;
            if (this.affordable) {
               menu[this.indexShift + 2] = 1;
               menu[this.indexShift + 3] = 113;
            } else {
               this.indexShift -= 2;
            }

            menu[this.indexShift + 4] = 15;
            menu[this.indexShift + 5] = 111;
            int count = 0;
            int pos = 0;

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > 0) {
                  ++count;
               }
            }

            int[] costs = new int[count * 2];

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > 0) {
                  costs[pos] = Townsmen5.resourceIcons[n];
                  costs[pos + 1] = Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n];
                  pos += 2;
               }
            }

            this.titleText = Townsmen5.getText(80);
            this.showMenu(3, menu, this.targetIndex, costs, Townsmen5.getText(69));
            break;
         }
         case 116:
         case 143:
         case 192: {
            int[] stockList;
            // Code 192 lists all 13 resource deltas, 2 + 26 = 28 values. The others list the
            // storehouse without resource 9, 2 + 24 = 26 values. The head pair (-1, 0) is not
            // drawn because its icon is negative.
            if (this.lastAction == 192) {
               stockList = new int[28];
            } else {
               stockList = new int[26];
            }

            stockList[0] = -1;
            stockList[1] = 0;
            int skipped = 0;

            for (int n = 0; n < 13; ++n) {
               // Once resource 9 is passed, skipped shifts every later resource down one pair.
               if (n == 9 && this.lastAction != 192) {
                  skipped = 1;
               } else if (this.lastAction == 192) {
                  // resourceDeltas is created and zeroed on first use.
                  if (game.resourceDeltas == null) {
                     this.clearDeltas();
                  }

                  stockList[(n - skipped) * 2 + 2] = Townsmen5.resourceIcons[n];
                  stockList[(n - skipped) * 2 + 2 + 1] = game.resourceDeltas[n];
               } else {
                  stockList[(n - skipped) * 2 + 2] = Townsmen5.resourceIcons[n];
                  stockList[(n - skipped) * 2 + 2 + 1] = game.storehouse.stock[n];
               }
            }

            int[] menu;
            // With 26 or 28 values, length / 4 is 6 or 7, so the scroll pairs are included.
            if (stockList.length / 4 > 1) {
               menu = new int[8];
               menu[this.indexShift + 2] = 10;
               menu[this.indexShift + 3] = 181;
               menu[this.indexShift + 4] = 11;
               menu[this.indexShift + 5] = 185;
            } else {
               menu = new int[4];
               this.indexShift -= 4;
            }

            menu[0] = 1;
            // Code 116 returns to the building screen; 143 and 192 return to 100.
            if (this.lastAction == 116) {
               menu[1] = plotType;
            } else {
               menu[1] = 100;
            }

            menu[this.indexShift + 6] = 15;
            menu[this.indexShift + 7] = 111;
            this.rowScroll = 0;
            if (this.lastAction == 192) {
               this.titleText = Townsmen5.getText(247);
               this.showMenu(8, menu, -1, stockList, Townsmen5.getText(268));
            } else {
               this.titleText = Townsmen5.getText(82);
               this.showMenu(8, menu, -1, stockList, Townsmen5.getText(71));
            }
            break;
         }
         case 126:
            // Each trade code opens the trade layout for one resource index, and all of them lead
            // back to the trade list 149.
            this.showTrade(0, options, null, null, 149);
            break;
         case 127:
            this.showTrade(5, options, null, null, 149);
            break;
         case 128:
            this.showTrade(2, options, null, null, 149);
            break;
         case 129:
            this.showTrade(4, options, null, null, 149);
            break;
         case 130:
            this.showTrade(6, options, null, null, 149);
            break;
         case 131:
            this.showTrade(1, options, null, null, 149);
            break;
         case 132:
            this.showTrade(3, options, null, null, 149);
            break;
         case 133:
            this.showTrade(7, options, null, null, 149);
            break;
         case 134:
            this.showTrade(8, options, null, null, 149);
            break;
         case 135:
            this.showTrade(11, options, null, null, 149);
            break;
         case 136:
            this.showTrade(10, options, null, null, 149);
            break;
         case 138:
            this.showTrade(12, options, null, null, 149);
            break;
         case 140: {
            int[] menu = new int[6];
            menu[0] = 0;
            menu[1] = 110;
            menu[2] = 1;
            menu[3] = 113;
            menu[4] = 15;
            menu[5] = 111;
            int count = 0;
            int pos = 0;

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[plotType - 5][plotLevel][n] > 0) {
                  ++count;
               }
            }

            // The refund shows half of each cost, rounded down. Confirm 113 with pendingAction 140
            // pays it out and demolishes the plot.
            int[] refund = new int[count * 2];

            for (int n = 0; n < 13; ++n) {
               if (Townsmen5.buildCosts[plotType - 5][plotLevel][n] > 0) {
                  refund[pos] = Townsmen5.resourceIcons[n];
                  refund[pos + 1] = Townsmen5.buildCosts[plotType - 5][plotLevel][n] / 2;
                  pos += 2;
               }
            }

            this.titleText = Townsmen5.getText(81);
            this.showMenu(3, menu, -1, refund, Townsmen5.getText(70));
            break;
         }
         case 144: {
            int[] results = game.computeResults();
            // Text 249, or text 240 when the goal is not reached, followed by resultValue and
            // results[0].
            String message = wrapText(Townsmen5.getText(249) + "\n\n" + Townsmen5.getText(253) + ":\n" + game.resultValue + "\n\n" + Townsmen5.getText(61) + ":\n" + results[0] + "\n", Townsmen5.font, 84);
            if (!game.goalReached) {
               message = wrapText(Townsmen5.getText(240) + "\n\n" + Townsmen5.getText(253) + ":\n" + game.resultValue + "\n\n" + Townsmen5.getText(61) + ":\n" + results[0] + "\n", Townsmen5.font, 84);
            }

            int[] menu;
            if (this.countLines(message) + 1 > this.visibleLines) {
               menu = new int[6];
               menu[2] = 10;
               menu[3] = 181;
               menu[4] = 11;
               menu[5] = 185;
            } else {
               menu = new int[2];
            }

            menu[0] = 1;
            menu[1] = 100;
            this.showMenu(10, menu, -1, null, message);
            break;
         }
         case 145: {
            Townsmen5.updateTotals();
            int[] income = new int[28];

            // Sums income over every unblocked building of type 5 or above, rounded as on screen
            // 112. income[1] collects the head amounts and slots 2 to 27 the 13 resources;
            // income[0] stays 0 and serves as the head icon.
            for (int row = 0; row < game.mapRows; ++row) {
               for (int col = 0; col < game.mapCols; ++col) {
                  if (game.plots[row][col].type >= 5 && !game.plots[row][col].blocked) {
                     this.profitAmount = game.plots[row][col].produced + game.plots[row][col].productionRate * (1050 - game.plots[row][col].productionTime - game.plots[row][col].productionStart) * 100 / 1050;
                     income[1] += (Townsmen5.incomeTable[game.plots[row][col].type - 5][game.plots[row][col].level][14] * this.profitAmount + 1000) / 2000;
                     int pos = 2;

                     for (int n = 0; n < 13; ++n) {
                        income[pos] = Townsmen5.resourceIcons[n];
                        income[pos + 1] += (Townsmen5.incomeTable[game.plots[row][col].type - 5][game.plots[row][col].level][n] * this.profitAmount + 1000) / 2000;
                        pos += 2;
                     }
                  }
               }
            }

            int count = 0;

            // Counts pairs with a positive amount, since layout 8 skips empty ones on this screen.
            // More than 4, which is over two rows, adds the scroll pairs.
            for (int n = 0; n < income.length; n += 2) {
               if (income[n + 1] > 0) {
                  ++count;
               }
            }

            int[] menu;
            if (count > 4) {
               menu = new int[8];
               menu[this.indexShift + 2] = 10;
               menu[this.indexShift + 3] = 181;
               menu[this.indexShift + 4] = 11;
               menu[this.indexShift + 5] = 185;
            } else {
               menu = new int[4];
               this.indexShift -= 4;
            }

            menu[0] = 1;
            menu[1] = 100;
            menu[this.indexShift + 6] = 15;
            menu[this.indexShift + 7] = 111;
            this.rowScroll = 0;
            this.titleText = Townsmen5.getText(232);
            this.showMenu(8, menu, -1, income, Townsmen5.getText(231));
            break;
         }
         case 149: {
            int[] menu;
            // The trade list grows with level: 5 resources at level 0 (14 entries), 9 at level 1
            // (22) and 12 at level 2 (28), each between the back pair and the info pair.
            if (plot.level == 0) {
               menu = new int[14];
            } else if (plot.level == 1) {
               menu = new int[22];
            } else {
               menu = new int[28];
            }

            menu[this.indexShift] = 1;
            menu[this.indexShift + 1] = plotType;
            menu[this.indexShift + 2] = 24;
            menu[this.indexShift + 3] = 126;
            menu[this.indexShift + 4] = 19;
            menu[this.indexShift + 5] = 127;
            menu[this.indexShift + 6] = 17;
            menu[this.indexShift + 7] = 131;
            menu[this.indexShift + 8] = 21;
            menu[this.indexShift + 9] = 128;
            menu[this.indexShift + 10] = 25;
            menu[this.indexShift + 11] = 132;
            if (plot.level > 0) {
               menu[this.indexShift + 12] = 23;
               menu[this.indexShift + 13] = 130;
               menu[this.indexShift + 14] = 26;
               menu[this.indexShift + 15] = 129;
               menu[this.indexShift + 16] = 31;
               menu[this.indexShift + 17] = 138;
               menu[this.indexShift + 18] = 20;
               menu[this.indexShift + 19] = 134;
            } else {
               this.indexShift -= 8;
            }

            if (plot.level > 1) {
               menu[this.indexShift + 20] = 29;
               menu[this.indexShift + 21] = 135;
               menu[this.indexShift + 22] = 28;
               menu[this.indexShift + 23] = 136;
               menu[this.indexShift + 24] = 33;
               menu[this.indexShift + 25] = 133;
            } else {
               this.indexShift -= 6;
            }

            menu[this.indexShift + 26] = 15;
            menu[this.indexShift + 27] = 111;
            this.titleText = Townsmen5.getText(89);
            // buildingInfo must hold the info of screen 9 or 12.
            this.buildingInfo[4] = this.storehouseStock();
            this.buildingInfo[5] = this.storehouseCapacity();
            this.showMenu(1, menu, 12, this.buildingInfo, Townsmen5.getText(25));
            break;
         }
         case 177:
            game.endRound();
            this.finished = true;
            this.showMenu(6, null, -1, null, null);
            break;
         case 181:
            switch (this.actionType) {
               case 1:
                  // Order browse: moves to the next index up to 4, skipping entries with
                  // orderCosts 0 and the plot's own type. Past 4 it wraps to 0, or to 1 when the
                  // plot type is 0; at 4 itself nothing moves.
                  if (this.targetIndex < 4) {
                     ++this.targetIndex;

                     while (Townsmen5.orderCosts[this.targetIndex] == 0 || this.targetIndex == plotType) {
                        if (this.targetIndex == 4) {
                           if (plotType == 0) {
                              this.targetIndex = 1;
                           } else {
                              this.targetIndex = 0;
                           }
                        } else {
                           ++this.targetIndex;
                        }
                     }
                  }

                  this.setItemDetail();
                  break;
               case 2:
                  // Build browse: finds the current target in buildOrder and steps to the next
                  // entry, wrapping from the last to the first. It repeats until a type passes the
                  // buildability test of case 0.
                  do {
                     int pos = 0;

                     while (Townsmen5.buildOrder[pos] != this.targetIndex) {
                        ++pos;
                     }

                     if (this.targetIndex == Townsmen5.buildOrder[Townsmen5.buildOrder.length - 1]) {
                        this.targetIndex = Townsmen5.buildOrder[0];
                     } else {
                        ++pos;
                        this.targetIndex = Townsmen5.buildOrder[pos];
                     }
                  } while (Townsmen5.buildingLimits[this.targetIndex][0] <= -1 || game.countBuildings(this.targetIndex) >= Townsmen5.maxBuildingCount[this.targetIndex] && Townsmen5.maxBuildingCount[this.targetIndex] != -1);

                  this.setDetailText();

                  for (int n = 0; n < 13; ++n) {
                     if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > game.storehouse.stock[n]) {
                        this.enoughStock = false;
                     }
                  }
                  break;
               case 4: {
                  // Recomputes affordable for the production screen. The storehouse must cover
                  // each input of incomeTable, and the two resources named through entry 13 must
                  // together cover entry 14. Free workers must also reach requiredWorkers. If any
                  // check fails, no product can be picked and the step ends at -1.
                  for (int n = 0; n < 13; ++n) {
                     if (Townsmen5.incomeTable[plotType - 5][plotLevel][n] > game.storehouse.stock[n]) {
                        this.affordable = false;
                     }
                  }

                  if (Townsmen5.incomeTable[plotType - 5][plotLevel][13] >= 0 && Townsmen5.incomeTable[plotType - 5][plotLevel][14] > game.storehouse.stock[Townsmen5.resourcePairs[Townsmen5.incomeTable[plotType - 5][plotLevel][13]][0]] + game.storehouse.stock[Townsmen5.resourcePairs[Townsmen5.incomeTable[plotType - 5][plotLevel][13]][1]]) {
                     this.affordable = false;
                  }

                  int workers = game.population - game.employed < game.requiredWorkers(plot) ? game.population - game.employed : game.requiredWorkers(plot);
                  if (plot.product != -1) {
                     workers = game.requiredWorkers(plot);
                  }

                  if (workers < game.requiredWorkers(plot)) {
                     this.affordable = false;
                  }

                  // Steps to the next product that can be produced here
                  while (true) {
                     ++this.actionParams[2];
                     // Past product 2, or when the type allows no product, the choice becomes -1
                     // (none). A product is taken when the type makes it, affordable holds and the
                     // product does not exceed buildingLimits[type][1]. From -1 the step runs 0,
                     // 1, 2, then back to -1.
                     if (this.actionParams[2] > 2 || Townsmen5.buildingLimits[plot.type][1] <= -1) {
                        this.actionParams[2] = -1;
                        this.actionParams[3] = -1;
                        break;
                     }

                     if (Townsmen5.productResources[plot.type * 3 + this.actionParams[2]] != -1 && this.affordable && Townsmen5.buildingLimits[plot.type][1] >= this.actionParams[2]) {
                        this.actionParams[3] = Townsmen5.resourceIcons[Townsmen5.productResources[plot.type * 3 + this.actionParams[2]]];
                        break;
                     }
                  }

                  if (this.actionParams[2] != -1) {
                     this.messageText = Townsmen5.getText(73) + " " + Townsmen5.getText(Townsmen5.resourceNameIds[Townsmen5.productResources[plot.type * 3 + this.actionParams[2]]]);
                  } else {
                     this.messageText = Townsmen5.getText(73) + " " + Townsmen5.getText(132);
                  }
                  break;
               }
               case 5:
               case 10:
                  // Text layouts: scrolling stops once the last line reaches the page, and text
                  // shorter than a page stays at 0.
                  if (this.countLines(this.messageText) < this.visibleLines) {
                     this.scrollTop = 0;
                  } else if (this.countLines(this.messageText) + 1 - this.visibleLines > this.scrollTop) {
                     ++this.scrollTop;
                  }
                  break;
               case 7:
                  switch (plotType) {
                     case 12: {
                        int resource = 0;

                        // Finds the resource index whose icon is actionParams[0], or 0 if none
                        // matches.
                        for (int n = 0; n < Townsmen5.resourceIcons.length; ++n) {
                           if (Townsmen5.resourceIcons[n] == this.actionParams[0]) {
                              resource = n;
                           }
                        }

                        if (this.actionParams[1] > 0) {
                           // Selling one step, or up to 5 with fastTrade. A step never crosses the
                           // current stock, so one price applies to it: above the stock
                           // tradePrices[0] is credited, at or below it tradePrices[1]. Example:
                           // stock 10, amount 12, fastTrade: step min(12,5) = 5 is clamped to 12 −
                           // 10 = 2, leaving amount 10 and a credit of 2 × tradePrices[0].
                           int step = 1;
                           if (game.fastTrade) {
                              step = this.actionParams[1] < 5 ? this.actionParams[1] : 5;
                              if (this.actionParams[1] > game.storehouse.stock[resource] && this.actionParams[1] - step < game.storehouse.stock[resource]) {
                                 step = this.actionParams[1] - game.storehouse.stock[resource];
                              }
                           }

                           this.actionParams[1] -= step;
                           if (this.actionParams[1] >= game.storehouse.stock[resource]) {
                              this.actionParams[4] += Townsmen5.tradePrices[0][plotLevel][resource] * step;
                              this.messageText = Townsmen5.getText(63);
                           } else {
                              this.actionParams[4] += Townsmen5.tradePrices[1][plotLevel][resource] * step;
                              this.messageText = Townsmen5.getText(78);
                           }

                           // Text 78 at the current stock and text 92 at capacity; the capacity
                           // check comes last, so it wins.
                           if (this.actionParams[1] == game.storehouse.stock[resource] && this.actionParams[1] < Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
                              switch (resource) {
                                 default:
                                    this.messageText = Townsmen5.getText(78);
                              }
                           }

                           if (this.actionParams[1] == Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
                              this.messageText = Townsmen5.getText(92);
                           }
                        }
                        break;
                     }
                     default:
                        break;
                  }
                  break;
               case 8:
                  // Scrolls one 36-pixel row while rows remain below, stopping at −36 × (rowTotal
                  // − 1). With 4 rows it stops at −108, since 4 − 2 − 3 + 1 is 0.
                  if (this.rowTotal - 2 + this.rowScroll / 36 + 1 > 0) {
                     this.rowScroll -= 36;
                  }
                  break;
               case 9:
                  // Layout 9 allows extra lines for the three 75-pixel level blocks (225 pixels)
                  // plus 3 more; layout 11 allows 100 pixels plus 1.
                  if (this.countLines(this.messageText) + 1 + 225 / Townsmen5.font.getHeight() + 3 - this.visibleLines > this.scrollTop) {
                     ++this.scrollTop;
                  }
                  break;
               case 11:
                  if (this.countLines(this.messageText) + 1 + 100 / Townsmen5.font.getHeight() + 1 - this.visibleLines > this.scrollTop) {
                     ++this.scrollTop;
                  }
                  break;
               default:
                  break;
            }

            // Re-shows the same screen with the edited fields, which also restarts the ticker.
            this.showMenu(this.actionType, this.optionList, this.targetIndex, this.actionParams, this.messageText);
            break;
         case 185:
            switch (this.actionType) {
               case 1:
                  // Order browse backwards: 0 wraps to 3, skipping entries with orderCosts 0 and
                  // the plot's own type.
                  if (this.targetIndex > -1) {
                     do {
                        if (this.targetIndex == 0) {
                           this.targetIndex = 3;
                        } else {
                           --this.targetIndex;
                        }
                     } while (Townsmen5.orderCosts[this.targetIndex] == 0 || this.targetIndex == plotType);
                  }

                  this.setItemDetail();
                  break;
               case 2:
                  // Same as the forward build browse but stepping back, wrapping from the first
                  // entry to the last.
                  do {
                     int pos = 0;

                     while (Townsmen5.buildOrder[pos] != this.targetIndex) {
                        ++pos;
                     }

                     if (this.targetIndex == Townsmen5.buildOrder[0]) {
                        this.targetIndex = Townsmen5.buildOrder[Townsmen5.buildOrder.length - 1];
                     } else {
                        --pos;
                        this.targetIndex = Townsmen5.buildOrder[pos];
                     }
                  } while (Townsmen5.buildingLimits[this.targetIndex][0] <= -1 || game.countBuildings(this.targetIndex) >= Townsmen5.maxBuildingCount[this.targetIndex] && Townsmen5.maxBuildingCount[this.targetIndex] != -1);

                  this.setDetailText();

                  for (int n = 0; n < 13; ++n) {
                     if (Townsmen5.buildCosts[this.targetIndex - 5][plotLevel][n] > game.storehouse.stock[n]) {
                        this.enoughStock = false;
                     }
                  }
                  break;
               case 4: {
                  for (int n = 0; n < 13; ++n) {
                     if (Townsmen5.incomeTable[plotType - 5][plotLevel][n] > game.storehouse.stock[n]) {
                        this.affordable = false;
                     }
                  }

                  if (Townsmen5.incomeTable[plotType - 5][plotLevel][13] >= 0 && Townsmen5.incomeTable[plotType - 5][plotLevel][14] > game.storehouse.stock[Townsmen5.resourcePairs[Townsmen5.incomeTable[plotType - 5][plotLevel][13]][0]] + game.storehouse.stock[Townsmen5.resourcePairs[Townsmen5.incomeTable[plotType - 5][plotLevel][13]][1]]) {
                     this.affordable = false;
                  }

                  int workers = game.population - game.employed < game.requiredWorkers(plot) ? game.population - game.employed : game.requiredWorkers(plot);
                  if (plot.product != -1) {
                     workers = game.requiredWorkers(plot);
                  }

                  if (workers < game.requiredWorkers(plot)) {
                     this.affordable = false;
                  }

                  // Steps to the previous product that can be produced here
                  while (true) {
                     // Steps the product down: from -1 it wraps to 2, then runs 1, 0 and back to
                     // -1 (none). It takes the first product that passes the same test as code
                     // 181.
                     --this.actionParams[2];
                     if (this.actionParams[2] == -1 || Townsmen5.buildingLimits[plot.type][1] <= -1) {
                        this.actionParams[2] = -1;
                        this.actionParams[3] = -1;
                        break;
                     }

                     if (this.actionParams[2] < -1) {
                        this.actionParams[2] = 2;
                     }

                     if (Townsmen5.productResources[plot.type * 3 + this.actionParams[2]] != -1 && this.affordable && Townsmen5.buildingLimits[plot.type][1] >= this.actionParams[2]) {
                        this.actionParams[3] = Townsmen5.resourceIcons[Townsmen5.productResources[plot.type * 3 + this.actionParams[2]]];
                        break;
                     }
                  }

                  if (this.actionParams[2] != -1) {
                     this.messageText = Townsmen5.getText(73) + " " + Townsmen5.getText(Townsmen5.resourceNameIds[Townsmen5.productResources[plot.type * 3 + this.actionParams[2]]]);
                  } else {
                     this.messageText = Townsmen5.getText(73) + " " + Townsmen5.getText(132);
                  }
                  break;
               }
               case 5:
               case 10:
                  if (this.countLines(this.messageText) < this.visibleLines) {
                     this.scrollTop = 0;
                  } else if (this.scrollTop > 0) {
                     --this.scrollTop;
                  }
                  break;
               case 7:
                  switch (plotType) {
                     case 12: {
                        int resource = 0;

                        for (int n = 0; n < Townsmen5.resourceIcons.length; ++n) {
                           if (Townsmen5.resourceIcons[n] == this.actionParams[0]) {
                              resource = n;
                           }
                        }

                        // Buying applies only to resources other than 7 and 10, needs enough
                        // actionParams[4] for one unit at tradePrices[0], and needs room below the
                        // storehouse capacity. fastTrade steps up to 5, limited by the room left
                        // and by the units actionParams[4] pays for. Example: capacity 50 and
                        // amount 48 give a step of 2.
                        if (resource != 7 && resource != 10 && this.actionParams[4] >= Townsmen5.tradePrices[0][plotLevel][resource] && this.actionParams[1] < Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
                           int step = 1;
                           if (game.fastTrade) {
                              step = Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level] - this.actionParams[1] < 5 ? Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level] - this.actionParams[1] : 5;
                              if (step > (this.actionParams[4] / Townsmen5.tradePrices[0][plotLevel][resource] < 5 ? this.actionParams[4] / Townsmen5.tradePrices[0][plotLevel][resource] : 5)) {
                                 step = this.actionParams[4] / Townsmen5.tradePrices[0][plotLevel][resource] < 5 ? this.actionParams[4] / Townsmen5.tradePrices[0][plotLevel][resource] : 5;
                              }
                           }

                           // A step that starts below the stock stops at the stock, so one price
                           // applies to the whole step.
                           if (this.actionParams[1] < game.storehouse.stock[resource] && this.actionParams[1] + step > game.storehouse.stock[resource]) {
                              step = game.storehouse.stock[resource] - this.actionParams[1];
                           }

                           if ((resource == 10 || resource == 7) && this.actionParams[1] == game.storehouse.stock[resource]) {
                              step = 0;
                           }

                           // Raising an amount that stays at or below the stock undoes a sale at
                           // tradePrices[1]; above the stock it buys at tradePrices[0].
                           this.actionParams[1] += step;
                           if (this.actionParams[1] <= game.storehouse.stock[resource]) {
                              this.actionParams[4] -= Townsmen5.tradePrices[1][plotLevel][resource] * step;
                              this.messageText = Townsmen5.getText(78);
                           } else {
                              this.actionParams[4] -= Townsmen5.tradePrices[0][plotLevel][resource] * step;
                              this.messageText = Townsmen5.getText(63);
                           }

                           if (this.actionParams[1] == game.storehouse.stock[resource] && this.actionParams[1] < Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
                              switch (resource) {
                                 default:
                                    this.messageText = Townsmen5.getText(78);
                              }
                           }

                           if (this.actionParams[1] == Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
                              this.messageText = Townsmen5.getText(92);
                           }
                        }
                        break;
                     }
                     default:
                        break;
                  }
                  break;
               case 8:
                  // Scrolls the grid back up one row until it reaches 0.
                  if (this.rowScroll < 0) {
                     this.rowScroll += 36;
                  }
                  break;
               case 9:
               case 11:
                  if (this.scrollTop > 0) {
                     --this.scrollTop;
                  }
                  break;
               default:
                  break;
            }

            this.showMenu(this.actionType, this.optionList, this.targetIndex, this.actionParams, this.messageText);
            break;
         default:
            break;
      }

      game.refresh();
   }

   /**
    * Makes a screen current: stores the five values, restarts the ticker when there is text,
    * reloads menu sprites and icons, switches to state 29 if needed, and loads the sprites the
    * layout will draw. Text layouts 5 and 9 keep the caller's needsRedraw; all other layouts force
    * a full redraw.
    */
   public void showMenu(int actionType, int[] optionList, int targetIndex, int[] actionParams, String messageText) {
      if (actionType != 5 && actionType != 9) {
         this.needsRedraw = true;
      }

      this.actionType = actionType;
      this.optionList = optionList;
      this.targetIndex = targetIndex;
      this.actionParams = actionParams;
      this.messageText = messageText;
      if (this.messageText != null) {
         this.resetScroll();
      }

      game.resetSprites();
      game.loadMenuSprites();
      game.loadIcons();
      if (game.state != 29) {
         game.setState(29);
      }

      if (this.targetIndex != -1) {
         game.loadSprite(this.targetIndex);
      }

      // A blocked cursor plot also loads sprite 32.
      if (game.plots[game.cursorRow][game.cursorCol].blocked) {
         game.loadSprite(32);
      }

      int questKind = 0;
      if (game.activeQuest != -1) {
         questKind = game.questData[game.activeQuest][0];
      }

      // For quest layout 11 and quest kinds other than 0, 1, 5 and 11, a type sprite is loaded for
      // each actionParams entry except the value 99.
      if (this.actionParams != null && this.actionType == 11 && questKind != 0 && questKind != 1 && questKind != 5 && questKind != 11) {
         for (int n = 0; n < this.actionParams.length; ++n) {
            if (this.actionParams[n] != 99) {
               game.loadSprite(game.typeSprites[this.actionParams[n] * 2 + 1]);
            }
         }
      }

      // Runs after all loadSprite calls so the whole set of sprites is finished together.
      game.finishLoading();
   }

   /**
    * 12 times the storehouse capacity of resource 0; this is the bar maximum for storehouseStock.
    */
   int storehouseCapacity() {
      return 12 * Townsmen5.storageCapacity[game.storehouse.type - 5][0][game.storehouse.level];
   }

   /**
    * Total stock of the 13 resources minus resource 9, the quantity the storehouse bar shows.
    */
   int storehouseStock() {
      int sum = 0;

      for (int n = 0; n < 13; ++n) {
         sum += game.storehouse.stock[n];
      }

      return sum - game.storehouse.stock[9];
   }

   /**
    * Total capacity of the plot over the 12 resources other than 9, for its type and level.
    */
   int plotCapacity(Plot plot) {
      int sum = 0;

      for (int n = 0; n < 13; ++n) {
         if (n != 9) {
            sum += Townsmen5.storageCapacity[plot.type - 5][n][plot.level];
         }
      }

      return sum;
   }

   /**
    * Total plot stock without resource 9, compared against plotCapacity on the type-9 screen.
    */
   int plotStock(Plot plot) {
      int sum = 0;

      for (int n = 0; n < 13; ++n) {
         sum += plot.stock[n];
      }

      return sum - plot.stock[9];
   }

   /**
    * Pays the build costs of the next level for all 13 resources, so it must run before the level
    * rises.
    */
   void chargeUpgrade(Plot plot) {
      for (int n = 0; n < 13; ++n) {
         game.storehouse.stock[n] -= Townsmen5.buildCosts[plot.type - 5][plot.level + 1][n];
      }
   }

   /**
    * Gives back half of the current level's build cost, rounded down. Resource 9 is added in full;
    * other resources stop at the storehouse capacity. Example: a half-cost of 4 with stock 48 and
    * capacity 50 sets the stock to 50.
    */
   void refundHalfCost(Plot plot) {
      for (int n = 0; n < 13; ++n) {
         if (n == 9) {
            game.storehouse.stock[n] += Townsmen5.buildCosts[plot.type - 5][plot.level][n] / 2;
         } else if (Townsmen5.storageCapacity[game.storehouse.type - 5][n][game.storehouse.level] > game.storehouse.stock[n] + Townsmen5.buildCosts[plot.type - 5][plot.level][n] / 2) {
            game.storehouse.stock[n] += Townsmen5.buildCosts[plot.type - 5][plot.level][n] / 2;
         } else {
            game.storehouse.stock[n] = Townsmen5.storageCapacity[game.storehouse.type - 5][n][game.storehouse.level];
         }
      }
   }

   /**
    * Opens layout 7 for one resource. info is [icon, stock, resource index, icon 18, stock[9], 9],
    * drawn as two rows at n = 0 and n = 3. Both the back pair and the confirm pair lead to
    * backAction, and the commit step of applyChoice writes the edited values. options, params and
    * text are not read.
    */
   void showTrade(int resource, int[] options, int[] params, String text, int backAction) {
      int[] menu = new int[10];
      menu[0] = 0;
      menu[1] = backAction;
      menu[2] = 10;
      menu[3] = 181;
      menu[4] = 11;
      menu[5] = 185;
      menu[6] = 1;
      menu[7] = backAction;
      menu[8] = 15;
      menu[9] = 111;
      int[] info = new int[6];
      info[0] = Townsmen5.resourceIcons[resource];
      info[1] = game.storehouse.stock[resource];
      info[2] = resource;
      info[3] = 18;
      info[4] = game.storehouse.stock[9];
      info[5] = 9;
      this.titleText = Townsmen5.getText(84);
      // Text 92 marks a resource already at storehouse capacity; otherwise text 78 is shown.
      if (game.storehouse.stock[resource] == Townsmen5.storageCapacity[game.storehouse.type - 5][resource][game.storehouse.level]) {
         this.showMenu(7, menu, -1, info, Townsmen5.getText(92));
      } else {
         switch (resource) {
            default:
               this.showMenu(7, menu, -1, info, Townsmen5.getText(78));
         }
      }
   }

   /**
    * Ticker text for order browsing; actionParams[3] receives the order's cost.
    */
   void setItemDetail() {
      this.messageText = Townsmen5.getText(Townsmen5.nameIds[this.targetIndex]) + " - " + Townsmen5.getText(Townsmen5.descriptionIds[this.targetIndex]);
      this.actionParams[3] = Townsmen5.orderCosts[this.targetIndex];
      this.resetScroll();
   }

   void setDetailText() {
      this.messageText = Townsmen5.getText(Townsmen5.nameIds[this.targetIndex]) + ": " + Townsmen5.getText(Townsmen5.descriptionIds[this.targetIndex]);
      this.resetScroll();
   }

   /**
    * Places copy A at x 64 and copy B one text width plus 128 pixels further right, so B follows
    * A.
    */
   void resetScroll() {
      int width = this.measureWidth(this.messageText);
      this.textOffsetA = 64;
      this.textOffsetB = width + 128;
   }

   /**
    * Draws messageText at row y. It is centred when it fits the 106-pixel band and scrolling is
    * not forced, otherwise drawn as a ticker. Example: a width of 60 starts at 11 + (106 − 60) / 2
    * = 34.
    */
   void drawScrollingText(Graphics g, boolean scrolling, int y) {
      if (this.messageText != null) {
         int width = this.measureWidth(this.messageText);
         g.setColor(14803200);
         if (!this.enoughStock) {
            g.setColor(2372672);
         }

         if (width <= 106 && !scrolling) {
            g.drawString(this.messageText, 11 + (106 - width) / 2, y, 20);
         } else {
            // Two copies of the text scroll past so the ticker never runs empty
            if (this.textOffsetA <= 0 - width * 2) {
               // A wraps back to 106 once it is two widths past the left edge; B wraps to width +
               // 53 once it is width + 53 past.
               this.textOffsetA = 106;
            } else {
               this.textOffsetA -= 3;
            }

            if (this.textOffsetB <= 0 - width - 53) {
               this.textOffsetB = width + 53;
            } else {
               this.textOffsetB -= 3;
            }

            int offset = 0;
            // Draws character by character, skips characters outside −15 to 121, and clips to the
            // band from x 11 to 117.
            g.setClip(11, 0, 106, 149);

            for (int n = 0; n < this.messageText.length(); ++n) {
               if (this.textOffsetA + offset > -15 && this.textOffsetA + offset < 121) {
                  g.drawString("" + this.messageText.charAt(n), this.textOffsetA + offset, y, 20);
               }

               if (this.textOffsetB + offset > -15 && this.textOffsetB + offset < 121) {
                  g.drawString("" + this.messageText.charAt(n), this.textOffsetB + offset, y, 20);
               }

               offset += Townsmen5.font.charWidth(this.messageText.charAt(n));
            }

            g.setClip(0, 0, 128, 149);
         }

         g.setColor(0);
      }
   }

   /**
    * True when any resource other than 2, 9 and 12 is held in the storehouse.
    */
   boolean hasAnyStock() {
      boolean found = false;

      for (int n = 0; n < 13; ++n) {
         if (n != 2 && n != 9 && n != 12 && game.storehouse.stock[n] > 0) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Turns whole multiples of 70 into reputation, capped at 100, and keeps the remainder, so at
    * the cap the surplus is dropped. Example: 150 gives 2 points and leaves 10. updateReputation
    * runs in every case.
    */
   void convertXp() {
      if (this.xpRemainder / 70 > 0) {
         if (game.reputation + this.xpRemainder / 70 > 100) {
            game.reputation = 100;
         } else {
            game.reputation += this.xpRemainder / 70;
         }

         this.xpRemainder %= 70;
      }

      game.updateReputation();
   }

   /**
    * Draws the page of wrapped text from scrollTop, one line per font height from y 22 at x 22,
    * only while needsRedraw is set. visibleLines is lowered by one around the loop so exactly
    * visibleLines lines are drawn, then restored. Lines past the end come back null and are
    * skipped.
    */
   public void drawTextLines(Graphics g) {
      if (messageText == null) {
         return;
      }

      // Refreshed on every call, even when nothing is drawn, because layouts 9 and 11 place
      // content below the text using it.
      lineCount = countLines(messageText);

      if (needsRedraw) {
         if (messageText != null) {
            // Set a brownish color for menu text
            g.setColor(0x381703);
            visibleLines = visibleLines-1;
            for (int i = scrollTop; i <= visibleLines+scrollTop; i++) {
               String line = getLine(messageText, i);
               if (line != null) {
                  g.drawString(line, 22, 22 + (i - scrollTop) * Townsmen5.font.getHeight(), 20);
               }
            }
            visibleLines = visibleLines+1;
            g.setColor(0x000000); // Reset color
         }
         needsRedraw = false;
      }
   }

   /**
    * Wraps text at maxLineWidth pixels measured with Font.charWidth. Text is only written out at a
    * newline or a break, so anything after the last newline is dropped, which is why every caller
    * appends "\n". A newline begins the next segment, and the final one is added when it ends the
    * input.
    */
   public static String wrapText(String input, Font currentFont, int maxLineWidth) {
      String output = "";
      int currentWidth = 0;
      int lastWordBreak = -1;
      int lineStartIndex = 0;

      for (int i = 0; i < input.length(); i++) {
         char currentChar = input.charAt(i);

         if (currentChar == '\n') {
            // Reset wrapping at newline
            output += input.substring(lineStartIndex, i);
            lineStartIndex = i;
            currentWidth = 0;
            if (i == input.length() - 1) {
               output += "\n";
            }
         } else {
            currentWidth += currentFont.charWidth(currentChar);
            // At the width limit with a space seen, the line is cut at the last space and scanning
            // resumes after it, the width restarting from that character. With no space seen yet,
            // the line is cut before the current character.
            if (currentWidth >= maxLineWidth) {
               if (lastWordBreak != -1) {
                  if (lineStartIndex == lastWordBreak) {
                     output += input.substring(lineStartIndex, i);
                     lineStartIndex = lastWordBreak = i;
                  } else {
                     if (lastWordBreak < lineStartIndex) {
                        output += input.substring(lastWordBreak, lineStartIndex);
                     } else {
                        output += input.substring(lineStartIndex, lastWordBreak);
                     }
                     lastWordBreak++;
                     i = lineStartIndex = lastWordBreak;
                  }
                  currentWidth = currentFont.charWidth(input.charAt(i));
               } else {
                  // Fallback character-wise wrapping
                  output += input.substring(lineStartIndex, i);
                  lineStartIndex = i;
                  currentWidth = 0;
               }
               output += "\n";
            }
         }
         if (currentChar == ' ') {
            lastWordBreak = i;
         }
      }
      return output;
   }

   /**
    * Counts newline characters; wrapped text ends with one, so the count equals its number of
    * lines.
    */
   int countLines(String text) {
      int count = 0;

      for (int n = text.length() - 1; n >= 0; --n) {
         if (text.charAt(n) == '\n') {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns line index of text, meaning its characters up to and including the newline that ends
    * it, trimmed. Returns null when that line has no characters, as happens past the end.
    */
   String getLine(String text, int index) {
      int line = 0;
      String result = "";

      for (int n = 0; n < text.length(); ++n) {
         if (line == index) {
            result = result + text.charAt(n);
         }

         if (text.charAt(n) == '\n') {
            ++line;
         }
      }

      if (result.equals("")) {
         return null;
      } else {
         return result.trim();
      }
   }

   /**
    * Sums Font.charWidth over messageText for text.length() characters; both callers pass
    * messageText.
    */
   int measureWidth(String text) {
      int width = 0;

      for (int n = 0; n < text.length(); ++n) {
         width += Townsmen5.font.charWidth(this.messageText.charAt(n));
      }

      return width;
   }

   /**
    * Random values for the 13 slots. A slot of kind k, if 3 or more and not 7, 10 or 11, gets
    * randomRange(3, k + 6 × level); kind 9 instead uses 9 + 9 × level below level 2 and 18 × level
    * from 2. Other slots get 0. Example at level 2: slot 0 (kind 6) uses randomRange(3, 18) and
    * slot 9 (kind 30) uses randomRange(3, 42).
    */
   public int[] computeStats(int level) {
      int[] stats = new int[13];

      for (int n = 0; n < this.slotKinds.length; ++n) {
         if (this.slotKinds[n] != 7 && this.slotKinds[n] != 11 && this.slotKinds[n] != 10 && this.slotKinds[n] >= 3) {
            int range;
            if (this.slotKinds[n] != 9) {
               range = this.slotKinds[n] + 6 * level;
            } else if (level < 2) {
               range = this.slotKinds[n] + this.slotKinds[n] * level;
            } else {
               range = (this.slotKinds[n] + this.slotKinds[n]) * level;
            }

            stats[n] = Townsmen5.randomRange(3, range);
         } else {
            stats[n] = 0;
         }
      }

      return stats;
   }

   /**
    * Creates resourceDeltas with 13 entries on first use and sets every entry to 0.
    */
   public void clearDeltas() {
      if (game.resourceDeltas == null) {
         game.resourceDeltas = new short[13];
      }

      for (int n = 0; n < game.resourceDeltas.length; ++n) {
         game.resourceDeltas[n] = 0;
      }
   }

   /**
    * Adds each delta to resourceDeltas, creating it first if needed. deltas may hold at most 13
    * values, and += narrows each sum to short.
    */
   public void addDeltas(int[] deltas) {
      if (game.resourceDeltas == null) {
         this.clearDeltas();
      }

      for (int n = 0; n < deltas.length; ++n) {
         game.resourceDeltas[n] += deltas[n];
      }
   }

   /**
    * Picks a plot from findPlotsInRange for a staff task: the first one that no task from a
    * type-10 plot already targets. With no tasks the first plot is returned; if every plot is
    * taken the result is null.
    */
   Plot findWorker(int col, int row) {
      Vector found = game.findPlotsInRange(col, row, 7, 13, true);
      if (found == null) {
         return null;
      }

      Plot result = null;
      if (found.size() > 0) {
         Vector tasks = game.tasks;
         if (tasks != null && tasks.size() != 0) {
            for (int n = 0; n < found.size(); ++n) {
               result = (Plot) found.elementAt(n);

               for (int m = 0; m < tasks.size(); ++m) {
                  Task task = (Task) tasks.elementAt(m);
                  if (task.target == result && task.origin.type == 10) {
                     result = null;
                  }
               }

               if (result != null) {
                  return result;
               }
            }

            return result;
         }

         result = (Plot) found.elementAt(0);
      }

      return result;
   }

   /**
    * Same search as findWorker, but a plot counts as taken when a task from a type-14 or type-0
    * plot targets it.
    */
   Plot findBuilding(int col, int row) {
      Vector found = game.findPlotsInRange(col, row, 13, 13, true);
      if (found == null) {
         return null;
      }

      Plot result = null;
      if (found.size() > 0) {
         Vector tasks = game.tasks;
         if (tasks != null && tasks.size() != 0) {
            for (int n = 0; n < found.size(); ++n) {
               result = (Plot) found.elementAt(n);

               for (int m = 0; m < tasks.size(); ++m) {
                  Task task = (Task) tasks.elementAt(m);
                  if (task.target == result && (task.origin.type == 14 || task.origin.type == 0)) {
                     result = null;
                  }
               }

               if (result != null) {
                  return result;
               }
            }

            return result;
         }

         result = (Plot) found.elementAt(0);
      }

      return result;
   }

   /**
    * Draws the icon as a frame of sprite 17, two pixels in, then sprite 18 in its current frame at
    * (x, y) over it.
    */
   void drawHighlight(Graphics g, int icon, int x, int y) {
      game.spriteFrame[17] = (byte) icon;
      game.spriteX[17] = (short) (x + 2);
      game.spriteY[17] = (short) (y + 2);
      game.drawSprite(g, 17);
      game.spriteX[18] = (short) x;
      game.spriteY[18] = (short) y;
      game.drawSprite(g, 18);
   }

   /**
    * Draws the picture of a type at (x, y). The animation state is read from and written to the
    * cursor plot, whatever type is drawn.
    */
   void drawTile(Graphics g, int sprite, int x, int y, boolean animate) {
      if (game.typeSprites[sprite * 2] != -1) {
         game.spriteFrame[game.typeSprites[sprite * 2]] = 0;
         game.spriteX[game.typeSprites[sprite * 2]] = (short) x;
         game.spriteY[game.typeSprites[sprite * 2]] = (short) y;
         game.drawSprite(g, game.typeSprites[sprite * 2]);
      }

      Plot plot = game.plots[game.cursorRow][game.cursorCol];
      // Idle buildings with a product animate on animTick 0. For most types the frame runs 1 → 2 →
      // 3 and back; types 5, 6, 11, 12 and 15 only count up, wrapped by frameCount. Frame 0
      // becomes 1. Without animation or product the frame rests at 1.
      if (plot.buildTimer == 0 && plot.type >= 5 && plot.type != 10) {
         if (animate && plot.product > -1) {
            if (game.animTick == 0) {
               if (plot.animReverse && plot.type != 15 && plot.type != 5 && plot.type != 11 && plot.type != 12 && plot.type != 6) {
                  plot.frame--;
                  if (plot.frame <= 1) {
                     plot.animReverse = false;
                  }
               } else {
                  plot.frame++;
                  if (plot.frame >= 3) {
                     plot.animReverse = true;
                  }
               }

               plot.frame %= game.frameCount(sprite);
               if (plot.frame == 0) {
                  plot.frame = 1;
               }
            }
         } else {
            plot.frame = 1;
         }
      }

      byte blink = 0;
      // Buildings draw frame 0 as a base layer first.
      if (plot.type >= 5 && plot.type != 10) {
         game.spriteFrame[sprite] = 0;
         game.spriteX[sprite] = (short) x;
         game.spriteY[sprite] = (short) y;
         game.drawSprite(g, sprite);
      } else if (plot.type == 2 && plot.frame == 3) {
         ++game.blinkCounter;
         if (game.blinkCounter > 3) {
            game.blinkCounter = 0;
         }

         blink = (byte) (game.blinkCounter / 2);
      }

      // Layout 11 takes the frame from the active quest. While browsing build targets (104 or
      // 114), frame 0 is drawn first and frame 1 over it.
      if (this.actionType == 11) {
         game.spriteFrame[sprite] = game.quests[game.activeQuest].frame;
      } else if (this.lastAction != 104 && this.pendingAction != 114) {
         game.spriteFrame[sprite] = (byte) (game.plots[game.cursorRow][game.cursorCol].frame + blink);
      } else {
         game.spriteFrame[sprite] = 0;
         game.spriteX[sprite] = (short) x;
         game.spriteY[sprite] = (short) y;
         game.drawSprite(g, sprite);
         game.spriteFrame[sprite] = 1;
      }

      game.spriteX[sprite] = (short) x;
      game.spriteY[sprite] = (short) y;
      game.drawSprite(g, sprite);
      // Blocked plots with warningVisible get sprites 29 and 35 at an 18-pixel offset.
      if (game.plots[game.cursorRow][game.cursorCol].blocked && game.plots[game.cursorRow][game.cursorCol].warningVisible) {
         game.spriteFrame[29] = 0;
         game.spriteX[29] = (short) (x + 18);
         game.spriteY[29] = (short) (y + 18);
         game.drawSprite(g, 29);
         game.loadSprite(35);
         game.spriteFrame[35] = 0;
         game.spriteX[35] = (short) (x + 18);
         game.spriteY[35] = (short) (y + 18);
         game.drawSprite(g, 35);
      }

      if (sprite == 14) {
         game.drawPlotOverlay(g, plot, x, y, true);
      }

      // Type 3 plots draw an extra sprite 82 + frame − 1, whose frame comes from animFrames
      // indexed by animState after updateAnimation.
      if (plot.type == 3 && plot.frame > 0) {
         game.updateAnimation();
         game.spriteFrame[82 + (plot.frame - 1)] = Townsmen5.animFrames[plot.frame - 1][Townsmen5.animState[plot.frame - 1][0]][Townsmen5.animState[plot.frame - 1][1]];
         game.spriteX[82 + (plot.frame - 1)] = (short) x;
         game.spriteY[82 + (plot.frame - 1)] = (short) y;
         game.drawSprite(g, 82 + (plot.frame - 1));
      }

      if (plot.type == 12 && game.bonusActive) {
         game.spriteFrame[86] = 0;
         game.spriteX[86] = (short) x;
         game.spriteY[86] = (short) y;
         game.drawSprite(g, 86);
      }
   }

   void drawFrame(Graphics g, int x, int y) {
      // Tiles sprite 51 every 10 pixels across the width at y −12; x and y are not used.
      for (int pos = 0; pos < 128; pos += 10) {
         game.spriteFrame[51] = 0;
         game.spriteX[51] = (short) pos;
         game.spriteY[51] = -12;
         game.drawSprite(g, 51);
      }
   }

   void drawBackground(Graphics g, int x, int y) {
      // Builds the panel from sprites 74 to 80. It draws two corner pieces, a strip of sprite 80
      // from x 35 to 90, and sprite 79 at 62 and every 10 pixels out to 22 and 102. Side pieces go
      // from y 23 to 119, followed by a bottom row at y 125 and two single pieces.
      game.spriteFrame[74] = 0;
      game.spriteX[74] = 0;
      game.spriteY[74] = 0;
      game.drawSprite(g, 74);
      game.spriteFrame[74] = 1;
      game.spriteX[74] = 93;
      game.spriteY[74] = 0;
      game.drawSprite(g, 74);

      for (int pos = 35; pos < 93; pos += 5) {
         game.spriteFrame[80] = 0;
         game.spriteX[80] = (short) pos;
         game.spriteY[80] = 0;
         game.drawSprite(g, 80);
      }

      game.spriteFrame[79] = 0;
      game.spriteX[79] = 62;
      game.spriteY[79] = 0;
      game.drawSprite(g, 79);
      int left = 62;

      while (left - 10 > 12) {
         left -= 10;
         game.spriteFrame[79] = 0;
         game.spriteX[79] = (short) left;
         game.spriteY[79] = 0;
         game.drawSprite(g, 79);
      }

      int right = 62;

      while (right + 15 < 116) {
         right += 10;
         game.spriteFrame[79] = 0;
         game.spriteX[79] = (short) right;
         game.spriteY[79] = 0;
         game.drawSprite(g, 79);
      }

      for (int pos = 23; pos < 125; pos += 24) {
         game.spriteFrame[75] = 0;
         game.spriteX[75] = 0;
         game.spriteY[75] = (short) pos;
         game.drawSprite(g, 75);
         game.spriteFrame[75] = 1;
         game.spriteX[75] = 117;
         game.spriteY[75] = (short) pos;
         game.drawSprite(g, 75);
      }

      for (int pos = 0; pos < 128; pos += 40) {
         game.spriteFrame[76] = 0;
         game.spriteX[76] = (short) pos;
         game.spriteY[76] = 125;
         game.drawSprite(g, 76);
      }

      game.spriteFrame[77] = 0;
      game.spriteX[77] = 0;
      game.spriteY[77] = 101;
      game.drawSprite(g, 77);
      game.spriteFrame[78] = 0;
      game.spriteX[78] = 114;
      game.spriteY[78] = 120;
      game.drawSprite(g, 78);
   }

   /**
    * Ignores layer and draws the common background.
    */
   void drawBackgroundLayer(Graphics g, int x, int y, int layer) {
      this.drawBackground(g, x, y);
   }

   /**
    * Fills black bands at the top (0 to 22) and bottom (138 to 160). It then draws the strip of
    * sprite 89 at x 22 to 88 and the four corners of sprite 88.
    */
   void drawBorders(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 128, 22);
      g.fillRect(0, 138, 128, 22);

      for (int pos = 22; pos < 106; pos += 22) {
         game.spriteFrame[89] = 0;
         game.spriteX[89] = (short) pos;
         game.spriteY[89] = 0;
         game.drawSprite(g, 89);
         game.spriteFrame[89] = 1;
         game.spriteX[89] = (short) pos;
         game.spriteY[89] = 127;
         game.drawSprite(g, 89);
      }

      game.spriteFrame[89] = 2;
      game.spriteX[89] = 84;
      game.spriteY[89] = 127;
      game.drawSprite(g, 89);
      game.spriteFrame[88] = 0;
      game.spriteX[88] = 0;
      game.spriteY[88] = 0;
      game.drawSprite(g, 88);
      game.spriteFrame[88] = 1;
      game.spriteX[88] = 106;
      game.spriteY[88] = 0;
      game.drawSprite(g, 88);
      game.spriteFrame[88] = 2;
      game.spriteX[88] = 0;
      game.spriteY[88] = 127;
      game.drawSprite(g, 88);
      game.spriteFrame[88] = 3;
      game.spriteX[88] = 106;
      game.spriteY[88] = 127;
      game.drawSprite(g, 88);
   }

   /**
    * Fills rows from y 22 to 110 with edge pieces of sprite 90 and tiles of sprite 87 every 22
    * pixels, only while needsRedraw is set.
    */
   void drawGrid(Graphics g) {
      int y = 22;
      if (this.needsRedraw) {
         for (; y < 127; y += 22) {
            game.spriteFrame[90] = 0;
            game.spriteX[90] = 0;
            game.spriteY[90] = (short) y;
            game.drawSprite(g, 90);

            for (int x = 22; x < 106; x += 22) {
               game.spriteFrame[87] = 0;
               game.spriteX[87] = (short) x;
               game.spriteY[87] = (short) y;
               game.drawSprite(g, 87);
            }

            game.spriteFrame[90] = 1;
            game.spriteX[90] = 106;
            game.spriteY[90] = (short) y;
            game.drawSprite(g, 90);
         }
      }
   }

   /**
    * Paints the current screen by actionType. Layouts 1 to 4 and 7 draw details over the panel; 5,
    * 9, 10 and 11 draw text pages over the grid; 8 and 14 draw a grid of resource pairs; 6 closes
    * the screen. Afterwards it adds borders where needed and draws the option strip with its
    * cursor.
    */
   public void paintScreen(Graphics g) {
      if (this.needsRedraw) {
         g.setColor(0);
         g.fillRect(0, 0, 128, 149);
      }

      paintSwitch:
      switch (this.actionType) {
         case 1:
            this.drawFrame(g, 0, 0);
            this.drawBackground(g, 0, 0);
            if (this.targetIndex >= 0) {
               if (this.actionParams != null && this.actionParams.length > 4 && this.actionParams[0] <= -1) {
                  // nothing extra to draw here
               }

               this.drawTile(g, this.targetIndex, 14, 65, true);
            }

            if (this.actionParams != null) {
               if (this.actionParams[0] >= 0) {
                  // Stars run from 0 to the level inclusive, so level 0 shows one star; type 10
                  // reads the level from the cursor plot.
                  int stars = this.actionParams[1];
                  if (this.targetIndex == 10) {
                     stars = game.plots[game.cursorRow][game.cursorCol].level;
                  }

                  for (int n = 0; n <= stars; ++n) {
                     game.spriteX[24] = (short) (15 + n * 11);
                     game.spriteY[24] = 85;
                     game.drawSprite(g, 24);
                  }

                  // Type 14 stops after the stars and type 9 after the icon, since their info
                  // arrays hold no bars.
                  if (this.targetIndex == 14) {
                     this.drawScrollingText(g, false, 20);
                     break;
                  }

                  if (this.actionParams[3] != -1) {
                     this.drawHighlight(g, this.actionParams[3], 62, 48);
                  } else {
                     this.drawHighlight(g, 32, 62, 48);
                  }

                  if (this.targetIndex == 9) {
                     this.drawScrollingText(g, false, 20);
                     break;
                  }

                  // Bars come from (value, max) pairs starting at index 4: width 53 × value / max,
                  // labelled "value / max". Pairs with a negative value are skipped.
                  for (int n = 4; n < this.actionParams.length; n += 2) {
                     if (this.actionParams.length > 4 && this.actionParams[n] >= 0) {
                        g.setColor(926510);
                        g.drawRect(62, 48 + (n - 2) / 2 * 27, 56, 10);
                        g.setColor(16776960);
                        g.fillRect(64, 48 + (n - 2) / 2 * 27 + 2, 53 * this.actionParams[n] / this.actionParams[n + 1], 7);
                        g.drawString("" + this.actionParams[n] + " / " + this.actionParams[n + 1], 62, 48 + (n - 2) / 2 * 27 + 13, 20);
                        g.setColor(0);
                     }
                  }
               } else if (this.actionParams[0] < 0) {
                  int shown = 0;
                  int current = 0;

                  // Counts the resources present among pairs 2–3, 4–5 and 6–7.
                  for (int n = 2; n <= 6; n += 2) {
                     if (this.actionParams[n] != -1) {
                        ++shown;
                     }
                  }

                  // Cycles through the resources when there are several
                  if (shown > 1) {
                     if (game.cycleTimer <= 15) {
                        current = 0;
                     } else if (game.cycleTimer <= 30) {
                        current = 1;
                     } else {
                        current = 2;
                     }
                  }

                  this.drawHighlight(g, this.actionParams[current * 2 + 2], 74, 56);
                  g.setColor(16777215);
                  g.drawString("" + this.actionParams[current * 2 + 3], 74, 81, 20);
                  g.setColor(0);
                  if (shown > 1) {
                     // Each resource shows for 15 ticks. From shown * 15 on (a timer left higher by
                     // a screen with more resources too) it is set to -1, and the increment brings
                     // it back to 0; with two resources, 0-15 shows the first and 16-30 the second.
                     if (game.cycleTimer >= shown * 15) {
                        game.cycleTimer = -1;
                     }

                     ++game.cycleTimer;
                  }
               }
            }

            this.drawScrollingText(g, false, 20);
            break;
         case 2:
            this.drawFrame(g, 0, 0);
            if (this.targetIndex >= 0) {
               this.drawTile(g, this.targetIndex, 44, 37, true);
            }

            this.drawScrollingText(g, true, 20);
            this.drawBackgroundLayer(g, 0, 0, 1);
            break;
         case 3:
            this.drawFrame(g, 0, 0);
            this.drawBackgroundLayer(g, 0, 0, 1);
            if (this.actionParams != null) {
               for (int n = 0; n < this.actionParams.length; n += 2) {
                  // Lists (icon, amount) pairs in two rows of two. An amount the storehouse cannot
                  // cover is drawn in the second color, except on the refund screen (lastAction
                  // 140).
                  if ((this.lastAction != 116 || this.actionParams[n] != Townsmen5.resourceIcons[9]) && this.actionParams[n] >= 0) {
                     boolean enough = true;

                     for (int m = 0; m < Townsmen5.resourceIcons.length; ++m) {
                        if (this.actionParams[n] == Townsmen5.resourceIcons[m] && this.actionParams[n + 1] > game.storehouse.stock[m]) {
                           enough = false;
                        }
                     }

                     if (n <= 3) {
                        this.drawHighlight(g, this.actionParams[n], 15 + n / 2 * 60, 40);
                        if (enough || this.lastAction == 140) {
                           g.setColor(14803200);
                        } else {
                           g.setColor(2372672);
                        }

                        g.drawString("" + this.actionParams[n + 1], 40 + n / 2 * 60, 42, 20);
                     } else {
                        this.drawHighlight(g, this.actionParams[n], 15 + (n - 4) / 2 * 60, 66);
                        if (enough || this.lastAction == 140) {
                           g.setColor(14803200);
                        } else {
                           g.setColor(2372672);
                        }

                        g.drawString("" + this.actionParams[n + 1], 15 + (n - 4) / 2 * 60 + 25, 68, 20);
                     }

                     g.setColor(0);
                  }
               }
            }

            this.drawScrollingText(g, false, 20);
            break;
         case 4:
            this.drawFrame(g, 0, 0);
            this.drawBackgroundLayer(g, 0, 0, 2);
            if (this.actionParams != null) {
               // The step equals the array length, so only index 2 (product) and index 3 (its
               // icon) are read; -1 shows icon 32.
               for (int n = 2; n < this.actionParams.length; n += this.actionParams.length) {
                  if (this.actionParams[n] >= -1) {
                     if (this.actionParams[n + 1] != -1) {
                        this.drawHighlight(g, this.actionParams[n + 1], 56, 40);
                     } else {
                        this.drawHighlight(g, 32, 56, 40);
                     }
                  }
               }

               // Worker summary centred in the band, with icon 42 in front of it.
               this.drawHighlight(g, 42, (106 - Townsmen5.font.stringWidth(this.summaryText)) / 2, 70);
               g.setColor(14803200);
               g.drawString(this.summaryText, (106 - Townsmen5.font.stringWidth(this.summaryText)) / 2 + 16 + 6, 72, 20);
            }

            this.drawScrollingText(g, false, 20);
            break;
         case 5:
            this.drawGrid(g);
            this.drawBorders(g);
            this.drawTextLines(g);
            break;
         case 6:
            // Closing clears the screen data and pendingAction and returns the game to state 28.
            this.optionList = null;
            this.actionParams = null;
            this.messageText = null;
            this.pendingAction = 0;
            game.setState(28);
            break;
         case 7:
            this.drawFrame(g, 0, 0);
            this.drawBackgroundLayer(g, 0, 0, 1);
            if (this.actionParams != null) {
               // Rows every 3 values: n = 0 holds the traded resource and its edited amount, n = 3
               // holds icon 18 and the stock[9] value. Amounts show at most 99999.
               for (int n = 0; n < this.actionParams.length; n += 3) {
                  if (this.actionParams[n] >= 0 && n < 6) {
                     this.drawHighlight(g, this.actionParams[n], 48, 40 + n / 2 * 26);
                     g.setColor(16777215);
                     if (n == 0 && this.actionParams.length == 3) {
                        g.drawString("" + this.actionParams[n + 1] + " / " + (game.storehouse.stock[this.actionParams[n + 2]] - (this.actionParams[n + 1] - game.plots[game.cursorRow][game.cursorCol].stock[this.actionParams[2]])), 73, 42 + n / 2 * 26, 20);
                     } else {
                        g.drawString("" + (this.actionParams[n + 1] < 99999 ? this.actionParams[n + 1] : 99999), 73, 42 + n / 2 * 26, 20);
                     }

                     g.setColor(0);
                  }
               }
            }

            this.drawScrollingText(g, false, 20);
            break;
         case 8:
         case 14: {
            this.drawFrame(g, 0, 0);
            this.drawBackgroundLayer(g, 0, 0, 1);
            byte row = 0;
            this.columnIndex = 0;
            if (this.actionParams != null) {
               for (int n = 0; n < this.actionParams.length; n += 2) {
                  if (this.actionParams[n] >= 0) {
                     boolean enough = true;

                     for (int m = 0; m < Townsmen5.resourceIcons.length; ++m) {
                        if (this.actionParams[n] == Townsmen5.resourceIcons[m] && this.actionParams[n + 1] > game.storehouse.stock[m]) {
                           enough = false;
                        }
                     }

                     if (this.lastAction != 145 || this.lastAction == 145 && this.actionParams[n + 1] > 0) {
                        // A cell is drawn only while its row lies between y 40 and 110 minus
                        // sprite 92's size. Rows are 36 pixels apart, shifted by rowScroll, with
                        // two 60-pixel columns each; on screen 145 empty amounts take no cell.
                        if (110 - Townsmen5.spriteSizes[92] > 40 + 36 * row + this.rowScroll && 40 + 36 * row + this.rowScroll >= 40) {
                           this.drawHighlight(g, this.actionParams[n], 15 + this.columnIndex * 30 * 2, 40 + 36 * row + this.rowScroll);
                           if (enough || this.lastAction == 192) {
                              g.setColor(14803200);
                           } else {
                              g.setColor(2372672);
                           }

                           g.drawString("" + this.actionParams[n + 1], 15 + this.columnIndex * 30 * 2 + 25, 42 + 36 * row + this.rowScroll, 20);
                        }

                        if (this.columnIndex > 0) {
                           this.columnIndex = 0;
                           ++row;
                        } else {
                           ++this.columnIndex;
                        }
                     }

                     g.setColor(0);
                  }
               }

               // A half-filled last row still counts in rowTotal.
               if (this.columnIndex == 1) {
                  ++row;
               }

               this.rowTotal = row;
            }

            if (this.lastAction == 145) {
               if (game.campaignMode) {
                  String label = Townsmen5.getText(116) + " " + (game.campaignLevel + 1);
                  g.setColor(2372672);
                  g.drawString(label, (128 - Townsmen5.font.stringWidth(label)) / 2, 105, 20);
               }

               // When screen 145 has no rows, the ticker switches to text 85.
               if (this.rowTotal == 0) {
                  this.messageText = Townsmen5.getText(85);
               }
            }

            this.drawScrollingText(g, false, 20);
            break;
         }
         case 9:
            this.drawGrid(g);
            this.drawBorders(g);
            this.drawTextLines(g);
            this.columnIndex = 0;
            if (this.actionParams != null) {
               g.setColor(14803200);

               // One block per building level, scrolled below the text
               for (int lvl = 0; lvl <= 2; ++lvl) {
                  // Each level block sits 75 pixels below the previous one, starting three lines
                  // under the text and moved up by scrollTop lines. Each part is drawn only when
                  // its y lies in the visible band, with margins from spriteSizes.
                  if (lvl == 1 && 10 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 < 0) {
                     this.overflowed = true;
                  }

                  if (10 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[2]
                        && 10 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 129 + Townsmen5.spriteSizes[this.targetIndex * 5 + 2]) {
                     this.drawTile(g, this.targetIndex, 10, 10 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, false);
                  }

                  if (30 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[122]
                        && 30 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                     for (int n = 0; n < lvl + 1; ++n) {
                        game.spriteX[24] = (short) (11 + n * 11);
                        game.spriteY[24] = (short) (30 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                        game.drawSprite(g, 24);
                     }
                  }

                  // For build, upgrade and demolish info, the head amount is shown with icons 26
                  // and 23, and inputs start at column 2. For recipes the inputs come first and
                  // the output follows them.
                  if (this.pendingAction != 114 && this.pendingAction != 110 && this.pendingAction != 109) {
                     this.columnIndex = 0;
                  } else if (this.actionParams[lvl * 2 + lvl * 26 + 1] > 0) {
                     if (-8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                           && -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                        this.drawHighlight(g, 26, 52, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                        this.drawHighlight(g, 23, 72, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                        g.drawString("" + this.actionParams[lvl * 2 + lvl * 26 + 1], 96, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                     }

                     this.columnIndex = 2;
                  } else {
                     this.columnIndex = 0;
                  }

                  for (int n = 2 + lvl * 2 + lvl * 26; n < 2 + lvl * 2 + lvl * 26 + 26; n += 2) {
                     if (this.actionParams[n + 1] > 0) {
                        // Up to two inputs per row: columns 0–1 on the first row, 2–3 on a row 22
                        // pixels down, the rest 44 pixels down. Recipe inputs the plot's stock
                        // cannot cover use the second color.
                        if (this.columnIndex < 2) {
                           if (-8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                                 && -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                              this.drawHighlight(g, this.actionParams[n], 52 + this.columnIndex * 40, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                              if (this.pendingAction != 114
                                    && this.pendingAction != 110
                                    && this.pendingAction != 109
                                    && this.actionParams[n + 1] > game.plots[game.cursorRow][game.cursorCol].stock[Townsmen5.iconResources[this.actionParams[n]]]) {
                                 g.setColor(2372672);
                              }

                              g.drawString("" + this.actionParams[n + 1], 52 + this.columnIndex * 40 + 24, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                              g.setColor(14803200);
                           }
                        } else if (this.columnIndex < 4) {
                           if (-8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                                 && -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75 <= 119) {
                              this.drawHighlight(g, this.actionParams[n], 52 + (this.columnIndex - 2) * 40, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75);
                              if (this.pendingAction != 114
                                    && this.pendingAction != 110
                                    && this.pendingAction != 109
                                    && this.actionParams[n + 1] > game.plots[game.cursorRow][game.cursorCol].stock[Townsmen5.iconResources[this.actionParams[n]]]) {
                                 g.setColor(2372672);
                              }

                              g.drawString("" + this.actionParams[n + 1], 52 + (this.columnIndex - 2) * 40 + 24, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75, 20);
                              g.setColor(14803200);
                           }
                        } else if (-8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                              && -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 22 + lvl * 75 <= 119) {
                           this.drawHighlight(g, this.actionParams[n], 52 + (this.columnIndex - 4) * 40, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 44 + lvl * 75);
                           if (this.pendingAction != 114
                                 && this.pendingAction != 110
                                 && this.pendingAction != 109
                                 && this.actionParams[n + 1] > game.plots[game.cursorRow][game.cursorCol].stock[Townsmen5.iconResources[this.actionParams[n]]]) {
                              g.setColor(2372672);
                           }

                           g.drawString("" + this.actionParams[n + 1], 52 + (this.columnIndex - 4) * 40 + 24, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 44 + lvl * 75, 20);
                           g.setColor(14803200);
                        }

                        ++this.columnIndex;
                     }
                  }

                  if (this.pendingAction != 114 && this.pendingAction != 110 && this.pendingAction != 109) {
                     g.setColor(14803200);
                     // The "= output" line goes on the row after the inputs: the first row when
                     // there are none, 22 pixels down for up to 2, and 44 pixels down for more.
                     if (this.columnIndex == 0) {
                        if (-8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                              && -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                           this.drawHighlight(g, this.actionParams[lvl * 2 + lvl * 26], 75, -8 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                           g.drawString("=", 57, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                           g.drawString("" + this.actionParams[lvl * 2 + lvl * 26 + 1], 99, -6 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                        }
                     } else if (this.columnIndex <= 2) {
                        if (14 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                              && 14 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                           this.drawHighlight(g, this.actionParams[lvl * 2 + lvl * 26], 75, 14 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                           g.drawString("=", 57, 16 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                           g.drawString("" + this.actionParams[lvl * 2 + lvl * 26 + 1], 99, 16 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                        }
                     } else if (36 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 >= 10 - Townsmen5.spriteSizes[92]
                           && 36 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75 <= 119) {
                        this.drawHighlight(g, this.actionParams[lvl * 2 + lvl * 26], 75, 36 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75);
                        g.drawString("=", 57, 38 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                        g.drawString("" + this.actionParams[lvl * 2 + lvl * 26 + 1], 99, 38 + (3 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + lvl * 75, 20);
                     }
                  }
               }
            }
            break;
         case 10:
            this.drawGrid(g);
            this.drawBorders(g);
            this.drawTextLines(g);
            break;
         case 11:
            this.drawGrid(g);
            this.drawBorders(g);
            this.drawTextLines(g);
            // Quest kinds 1, 5 and 11 show an icon and amount. Kinds 2, 8, 10 and 3, 6, 7 go on to
            // the tile of actionParams[0], or of actionParams[1] when [0] is 99; kinds 3, 6 and 7
            // first draw [1]'s tile 50 pixels lower. Other kinds show only text.
            switch (game.questData[game.activeQuest][0]) {
               case 1:
               case 5:
               case 11:
                  this.drawHighlight(g, this.actionParams[0], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight());
                  g.setColor(3675907);
                  g.drawString("" + this.actionParams[1], 41, 26 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight(), 20);
                  g.setColor(0);
                  break paintSwitch;
               case 2:
               case 8:
               case 10:
                  break;
               case 3:
               case 6:
               case 7:
                  if (this.actionParams[0] != 99) {
                     if (game.typeSprites[this.actionParams[1] * 2 + 1] == -1) {
                        this.drawTile(g, game.typeSprites[this.actionParams[1] * 2], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 50, true);
                     } else {
                        this.drawTile(g, game.typeSprites[this.actionParams[1] * 2 + 1], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 50, true);
                     }
                  }
                  break;
               default:
                  break paintSwitch;
            }

            if (this.actionParams[0] != 99) {
               if (game.typeSprites[this.actionParams[0] * 2 + 1] == -1) {
                  this.drawTile(g, game.typeSprites[this.actionParams[0] * 2], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight(), true);
               } else {
                  this.drawTile(g, game.typeSprites[this.actionParams[0] * 2 + 1], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight(), true);
               }
            } else if (game.typeSprites[this.actionParams[1] * 2 + 1] == -1) {
               this.drawTile(g, game.typeSprites[this.actionParams[1] * 2], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight() + 50, true);
            } else {
               this.drawTile(g, game.typeSprites[this.actionParams[1] * 2 + 1], 16, 25 + (1 - this.scrollTop + this.lineCount) * Townsmen5.font.getHeight(), true);
            }
            break;
         default:
            break;
      }

      // Layouts outside 1 to 4, 6 to 8 and 13 get the border drawn after their content.
      if (this.actionType != 13 && this.actionType != 8 && this.actionType != 7 && this.actionType != 4 && this.actionType != 3 && this.actionType != 2 && this.actionType != 1 && this.actionType != 6) {
         this.drawBorders(g);
      }

      if (this.optionList != null) {
         // Keeps the selected option inside the visible strip
         if (game.menuCursor / 2 * game.sprites[29].getWidth() + game.sprites[29].getWidth() > 128 - this.panelX) {
            // menuCursor counts array slots, so /2 gives the pair. With a 24-pixel sprite and
            // cursor 10, the right edge is 5 × 24 + 24 = 144, which exceeds 128, so panelX becomes
            // −16.
            this.panelX = 128 - (game.menuCursor / 2 * game.sprites[29].getWidth() + game.sprites[29].getWidth());
         } else if (game.menuCursor / 2 * game.sprites[29].getWidth() < 0 - this.panelX) {
            this.panelX = 0 - game.menuCursor / 2 * game.sprites[29].getWidth();
         }

         for (int n = 0; n < this.optionList.length; n += 2) {
            if (this.optionList[n] >= 0) {
               // Icons are spaced by spriteSizes[86] plus 4 pixels per pair (n × 2), at y 129.
               this.drawHighlight(g, this.optionList[n], this.panelX + n / 2 * Townsmen5.spriteSizes[86] + n * 2, 129);
            }
         }
      }

      if (this.optionList != null) {
         // Sprite 19 marks the selected pair, shifted by panelX like the icons.
         game.spriteFrame[19] = 0;
         game.spriteX[19] = (short) (this.panelX + game.menuCursor / 2 * game.sprites[29].getWidth());
         game.spriteY[19] = 129;
         game.drawSprite(g, 19);
      }
   }
}
