/*
 * Provides a full-screen canvas that passes key input to the game and runs a frame loop of update,
 * draw and flush, capped near one frame per 100 ms. Screen size and graphics are written into
 * shared fields on construction and on resize, and the current view is rebuilt after a resize.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable
{
	private Townsmen5 game;
	public boolean running=true;
	public boolean updating=true;
	private long lastFrameTime;
	public GameScreen(Townsmen5 game,int viewWidth,int viewHeight)
	{
		super(false);
		this.game=game;
		setFullScreenMode(true);
		// The host makes a new buffer when the screen mode or size changes, so the graphics are
		// taken after it.
		game.screenGraphics=getGraphics();
		Townsmen5.screenWidth=getWidth();
		Townsmen5.screenHeight=getHeight();
		game.viewWidth=Townsmen5.screenWidth;
		game.viewHeight=Townsmen5.screenHeight;		
	}
	public void paint(Graphics g)
	{
		super.paint(g);
	}
	protected void keyPressed(int keyCode)
	{
		game.keyRepeating=false;
		game.handleKeyPressed(keyCode);
	}
	protected void keyRepeated(int keyCode)
	{
		// these keys do not auto-repeat
		if (keyCode==-21 || keyCode==-20 || keyCode==-22 || keyCode==53 || keyCode==48 || keyCode==42)
			return;
		game.keyRepeating=true;
		game.handleKeyPressed(keyCode);
	}
	protected void keyReleased(int keyCode)
	{
		game.handleKeyReleased(keyCode);
	}
	public void run()
	{
		while (true) 
		{
	        if (updating)
	        {	
	            game.updateGame();
				game.drawFrame();
		        flushGraphics();
			}
            // The time since the end of the last pause includes the update and draw, so a 30 ms
            // frame sleeps for 70 ms. On the first pass lastFrameTime is 0, so there is no sleep.
            long now=System.currentTimeMillis();
            long elapsed=now-lastFrameTime;
            // limit to one frame per 100 ms
            if (elapsed<100) 
            {
                try
				{
                    Thread.sleep(100-elapsed);
                }
                catch (Exception e)
				{
				}
            }
            lastFrameTime=System.currentTimeMillis();
			
			// Because running is checked after each frame, clearing it stops the loop after at
			// most one more frame. Clearing updating keeps the thread alive but not drawing.
			if (!running) 
				break;
        }
	}
	public void hideNotify()
	{
		// showNotify does not resume the game.
		game.pauseApp();
	}
	public void showNotify()
	{
	}
	public void sizeChanged(int w, int h)
    {
		game.screenGraphics=getGraphics();
		Townsmen5.screenWidth=w;
		Townsmen5.screenHeight=h;
		game.viewWidth=Townsmen5.screenWidth;
		game.viewHeight=Townsmen5.screenHeight;
		// In state 111 the state is set again instead of repainting and rebuilding viewState.
		if(game.state==111)
		{	
			game.setState(111);
		}
		else
		{	
			repaint();
			game.rebuildView(game.viewState);		
		}
	}
}
