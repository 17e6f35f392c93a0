/*
 * Runs a background loop that, about every 100 ms, fires expired timers kept in the Townsmen5
 * timer arrays and then handles the events that queueEvent added. The static queue and the flags
 * are shared between callers and this thread. queueEvent creates the queue on its first use.
 */
import java.util.Vector;

public class EventLoopThread extends Thread
{
	static Vector queue;
	static boolean started=false;
	static boolean idle=false;
	static int tickCount=0;
	public static void queueEvent(int value)
	{
		if(queue==null) 
			queue=new Vector(1, 1);
		if(idle)
			;
		queue.addElement(new Integer(value));
	}
	public static void dispatchEvent(int value)
	{
		if(value>=0) 
			Townsmen5.handleEvent(value);
	}
	public void run()
	{
		while(true)
		{
			try
			{
				tickCount++;
				idle=false;
				started=true;
				// The size is read before the timers fire, so any event queued later in this tick
				// waits for the next one.
				int count=0;
				if(queue!=null)
					count=queue.size();
				try
				{
					// fire timers whose deadline has passed
					if(Townsmen5.timersActive)
					{
						long curTime=System.currentTimeMillis();
						for(int i=0;i<Townsmen5.timerCount;i++)
						{
							if((Townsmen5.timerDeadlines[i]>0) && (curTime>=Townsmen5.timerDeadlines[i]))
							{
								// A timer in state 1 keeps its deadline and is checked again.
								// Other states clear the deadline to -1, and only state 0 fires
								// and moves to state 2.
								if(Townsmen5.timerStates[i]!=1)
								{
									Townsmen5.timerDeadlines[i]=-1;
									int id=Townsmen5.timerData[i][0];
									if(Townsmen5.timerStates[i]==0)
									{
										Townsmen5.fireTimer(id);
										Townsmen5.timerStates[i]=2;
										Townsmen5.timerFinished(i);
									}
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					// handle the events queued before this tick
					if(count>0)
					{
						for(int i=0;i<count;i++)
						{
							// The loop always reads index 0 and removes it only after processing,
							// so events run in order. If an event throws, it stays at the head and
							// is tried again on the next tick.
							int value=((Integer)queue.elementAt(0)).intValue();
							Townsmen5.processQueuedEvent(value);
							Townsmen5.finishQueuedEvent(value);
							queue.removeElementAt(0);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				idle=true;
				// The outer catch also absorbs an interrupted sleep, so the loop never ends.
				Thread.sleep(100);
			}
			catch(Exception e)
			{
			}
		}
	}
}
