/**
 * People walking between two plots: settlers from an inn (target) to a house (origin), or carriers
 * from a harbour (origin) to an inn (target). While the task exists its target counts as taken;
 * on arrival it leaves game.tasks and the origin gains 10 inhabitants.
 */
public class Task {
   /**
    * Ticks the walk takes for each plot of distance: 3 seconds at 100 ms a tick.
    */
   static final int TICKS_PER_PLOT = 30;
   private Townsmen5 game;
   Plot target;
   Plot origin;
   int ticksLeft = 0;

   public Task(Townsmen5 game, int sprite, Plot target, Plot origin) {
      this.game = game;
      this.target = target;
      this.origin = origin;
   }

   /**
    * Sets the walk from the distance between the two plots, counted in plots along the longer of
    * the two axes.
    */
   public void start() {
      int[] from = this.locate(this.origin);
      int[] to = this.locate(this.target);
      this.ticksLeft = TICKS_PER_PLOT * Math.max(Math.abs(from[0] - to[0]), Math.abs(from[1] - to[1]));
   }

   /**
    * One tick of the walk; on arrival the task ends.
    */
   void walk() {
      if (--this.ticksLeft > 0) {
         return;
      }

      this.game.tasks.removeElement(this);
      this.origin.stock[9] = Math.min(100, this.origin.stock[9] + 10);
   }

   private int[] locate(Plot plot) {
      for (int row = 0; row < this.game.mapRows; ++row) {
         for (int col = 0; col < this.game.mapCols; ++col) {
            if (this.game.plots[row][col] == plot) {
               return new int[]{row, col};
            }
         }
      }

      return new int[]{0, 0};
   }
}
