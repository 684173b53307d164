/*
 * Keeps a clock in hundredths of the unit passed to updateTimers, and a priority queue of timers
 * ordered by their next trigger time. Callers create timers by tag and advance the clock each
 * frame. They then call getElapsedTimer until it returns 0: each call hands back at most one due
 * tag, re-queues a repeating timer and drops a one-shot. Periods count the same hundredths.
 */
package fenrovio.edu.framework;

import java.util.PriorityQueue;

public class DETimers
{
    private int runningTime = 0;
    private float runningFraction = 0;
    private final TimerQueue timerQueue = new TimerQueue();
    
    public void updateTimers(float realTime)
    {
        // Whole hundredths are added; the fraction is carried to the next call, so 0.016 a frame
        // adds 1.6 on average.
        runningFraction += realTime * 100.0f;
        runningTime += (int) runningFraction;
        runningFraction -= (int) runningFraction;
    }
    
    @SuppressWarnings("serial")
    static class TimerQueue extends PriorityQueue<TimerQueue.Timer>
    {
        static class Timer implements Comparable<Timer>
        {
            private final int tag;
            private int period1 = 0;
            private int period2 = 0;    // = 0 drugi raz nie uruchamia
            private int startTime = 0;
            private int triggerTime = 0;
            private int elapsedTime = 0;
            private int elapsedCounter = 0;
            
            public Timer(int tag, int runningTime, int period1, int period2)
            {
                this.tag = tag;
                this.period1 = period1;
                this.period2 = period2;
                this.elapsedTime = 0;
                this.elapsedCounter = 0;
                // period1 is the first delay and period2 the repeat interval. A repeat timer has
                // period1 0, so its first firing comes period2 after creation.
                if (period1 == 0) this.triggerTime = runningTime + period2;
                else this.triggerTime = runningTime + period1;
            }
            
            @Override
            public int compareTo(Timer another)
            {
                if (this.triggerTime > another.triggerTime) return 1;
                else if (this.triggerTime < another.triggerTime) return -1;
                else return 0;
            }
            
            /**
             * A triggerTime of 0 marks a timer that has fired for the last time.
             */
            private boolean elapsed(int runningTime)
            {
                // czy minął czas?
                if (triggerTime != 0 && triggerTime <= runningTime) return true;
                else return false;
            }
            
            private boolean handleTimer(int runningTime)
            {
                // elapsedTime counts from creation, not from the previous firing; elapsedCounter
                // counts firings.
                elapsedTime = runningTime - startTime;
                elapsedCounter++;
                if (period2 != 0)
                {
                    // The next trigger is measured from the clock at handling time. A 50-tick
                    // repeat created at 100 and handled at 153 next fires at 203, not 200.
                    triggerTime = runningTime + period2;
                    return true;
                }
                else
                {
                    triggerTime = 0;
                    return false;
                }
            }
        }
    }
    
    private void createTimer(int tag, int period1, int period2)
    {
        TimerQueue.Timer timer = new TimerQueue.Timer(tag, runningTime, period1,
                period2);
        timer.startTime = runningTime;
        timerQueue.add(timer);
    }
    
    public void createOneShotTimer(int tag, int period1)
    {
        createTimer(tag, period1, 0);
    }
    
    public void createRepeatTimer(int tag, int period2)
    {
        createTimer(tag, 0, period2);
    }
    
    public void createDelayedRepeatTimer(int tag, int period1, int period2)
    {
        createTimer(tag, period1, period2);
    }
    
    private TimerQueue.Timer getTimer(int tag)
    {
        // Scans in the queue's internal order, so with duplicate tags the match returned does not
        // follow trigger time.
        for (TimerQueue.Timer timer : timerQueue)
        {
            if (timer.tag == tag) return timer;
        }
        return null;
    }
    
    public void cancelTimer(int tag)
    {
        TimerQueue.Timer timer = getTimer(tag);
        if (timer != null)
        {
            timerQueue.remove(timer);
        }
    }
    
    public int getElapsedTimer()
    {
        TimerQueue.Timer timer = timerQueue.peek();
        if (timer != null)
        {
            if (timer.elapsed(runningTime))
            {
                // The timer leaves the queue before handleTimer changes its triggerTime and is
                // re-added afterwards. Changing the key while it sat in the queue would break the
                // heap order.
                timerQueue.poll();
                if (timer.handleTimer(runningTime)) timerQueue.add(timer);
                return timer.tag;
            }
            else return 0;
        }
        else return 0;
    }
    
    public int getElapsedTime(int tag)
    {
        TimerQueue.Timer timer = getTimer(tag);
        // A finished one-shot has left the queue, so its elapsed time and counter read as 0 here.
        if (timer != null) return timer.elapsedTime;
        else return 0;
    }
    
    public int getElapsedCounter(int tag)
    {
        TimerQueue.Timer timer = getTimer(tag);
        if (timer != null) return timer.elapsedCounter;
        else return 0;
    }
}
