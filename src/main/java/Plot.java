/**
 * One square of the town map: a free plot (type 0), a resource plot (1-4) or a building (5-15).
 */
public class Plot {
   byte type = 0;
   byte level = 0;
   /**
    * Product index into Townsmen5.productResources[type * 3 + product], or -1 for none.
    */
   byte product = -1;
   byte frame = 0;
   /**
    * Ticks left of the construction; 0 when the plot is ready.
    */
   short buildTimer = 0;
   /**
    * Ticks left of the round's production window of 1050 ticks.
    */
   short productionTime = 0;
   short productionStart = 0;
   int productionRate = 0;
   /**
    * Output booked in this round before the last change of product, on the profit scale of screen
    * 112 (2000 is one full round at rate 20).
    */
   int produced = 0;
   /**
    * The plot's own goods by resource. The storehouse's stock is the town's; a house keeps its
    * inhabitants in stock[9].
    */
   int[] stock = new int[13];
   /**
    * What is left of the resources shown on a resource plot's screen, -1 for unlimited.
    */
   int[] resourceAmounts = new int[]{-1, -1, -1};
   boolean blocked = false;
   boolean animReverse = false;
   boolean warningVisible = false;
}
