/*
 * Keeps an adjustable wall clock that stores only an offset from the system clock and adds it to
 * System.currentTimeMillis() on every read. After start(), a daemon thread wakes every 250 ms.
 * Each time the second field changes, it passes year, month (1 to 12), day, hour, minute and
 * second to every registered listener. The offset, the stop flag and the listener list are shared
 * between caller threads and the clock thread, so each of them is accessed under a lock.
 */
package pl.com.galnolix.utilities.systemclock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class TSystemClock implements ISystemClock
{
    /**
     * Offset in milliseconds added to system time; it starts at 0, and start() and stop() leave it
     * untouched.
     */
    private long deltaMillis;
    private boolean stopRequested;
    private TimeRunnable clockRun;
    private Thread clockThread;              
    private TListenerTab tab;
    
    TSystemClock(){
        deltaMillis = 0;
        stopRequested = false;
        clockRun = null;
        clockThread = null;
        tab = new TListenerTab();
        clockRun = new TimeRunnable();
    } 
    
    @Override
    public synchronized void setTime(int year, int month, int day, int hour, int min, int sec) {
        // Callers pass a 1-based month, which is shifted to the 0-based Calendar month; the
        // calendar is lenient, so out-of-range fields roll over instead of throwing.
        GregorianCalendar calendarTemp = new GregorianCalendar(year, month - 1, day, hour, min, sec);
        calendarTemp.setFirstDayOfWeek(Calendar.MONDAY);
        // Reading each field back rejects rolled-over input: month 4, day 31 normalises to month
        // 5, day 1, so the day check fails and the offset stays unchanged.
        if(year != calendarTemp.get(Calendar.YEAR))return;
        if(month != calendarTemp.get(Calendar.MONTH) + 1)return;
        if(day != calendarTemp.get(Calendar.DAY_OF_MONTH))return;
        if(hour != calendarTemp.get(Calendar.HOUR_OF_DAY))return;
        if(min != calendarTemp.get(Calendar.MINUTE))return;
        if(sec != calendarTemp.get(Calendar.SECOND))return;
        
        long milisLocal = System.currentTimeMillis();
        // A time set one hour ahead of system time stores +3600000 here.
        deltaMillis = calendarTemp.getTimeInMillis() - milisLocal;        
    }
    @Override
    public void registerListener(SystemTimeListener listener) {
        tab.registerListener(listener);
    }

    @Override
    public void removeListener(SystemTimeListener listener) {
        tab.removeListener(listener);
    }
    
    @Override
    public void removeAllListeners() {
        tab.removeAll();
    }
    
    @Override
    public void start() {        
        if(clockThread != null)
            if(clockThread.isAlive())            
                return;        
        // A finished Thread cannot be restarted, so each start() wraps the same runnable in a new
        // Thread; the daemon flag keeps it from holding the JVM open.
        clockThread = new Thread(clockRun);
        clockThread.setDaemon(true);
        clockThread.start();
    }    

    @Override
    public void stop() {        
        // Sets the flag only while a clock thread runs, and waits the up to 250 ms until that
        // thread has seen it and ended, so a start() right after stop() starts a new thread.
        Thread thread = clockThread;
        if(thread == null || !thread.isAlive())
            return;
        requestStop();
        // Called from the clock thread itself, for example from a listener, join() would never
        // return, so only the flag is set and run() ends after its current pass.
        if(thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException exc) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    private synchronized void requestStop(){
        stopRequested = true;
    }
    
    private synchronized boolean isStopRequested(){
        return stopRequested;
    }
    
    private synchronized long getDeltaMillis(){
       return deltaMillis;    
    }
    
    private class TimeRunnable implements Runnable{
        
        private GregorianCalendar currentTime;
        
        TimeRunnable(){
            currentTime = new GregorianCalendar();
        }
        
        @Override
        public void run() {
            // Starts at -1, which no SECOND value equals, so the first pass always notifies.
            int last_sec = -1;
            
            int year;
            int month;
            int day;
            int hour;
            int minute;
            int second;
            
            while(true){                
                // The time is rebuilt on each pass from system time plus the current offset, so a
                // setTime() takes effect on the next pass.
                currentTime.setTimeInMillis(System.currentTimeMillis() + getDeltaMillis());
                // Polling four times a second but notifying only on a new second gives about one
                // call per second, at most 250 ms late.
                if(currentTime.get(Calendar.SECOND) != last_sec){
                    last_sec = currentTime.get(Calendar.SECOND);
                    
                    year = currentTime.get(Calendar.YEAR);
                    month = currentTime.get(Calendar.MONTH) + 1;
                    day = currentTime.get(Calendar.DAY_OF_MONTH);
                    hour = currentTime.get(Calendar.HOUR_OF_DAY);
                    minute = currentTime.get(Calendar.MINUTE);
                    second = currentTime.get(Calendar.SECOND);
                                        
                    tab.notify(year, month, day, hour, minute, second);
                }
                try {
                    Thread.sleep(250);
                } 
                catch (InterruptedException exc) {
                    break;
                }
                if(isStopRequested())break;                    
            }
            synchronized(TSystemClock.this) {
                // Clearing the flag here lets a later start() run instead of ending after its
                // first pass.
                stopRequested = false;
            }
        }
    }  
    
    private class TListenerTab{
        private ArrayList<SystemTimeListener> tab;
        
        TListenerTab() { tab = new ArrayList<SystemTimeListener>();}
        
        /**
         * Duplicates are found by identity and ignored, so a listener is called at most once per
         * tick.
         */
        synchronized void registerListener(SystemTimeListener listener){
            for(int i = 0; i < tab.size(); i++) 
                if(tab.get(i) == listener)return;
            tab.add(listener);
        }
        
        synchronized void removeListener(SystemTimeListener listener){
            for(int i = 0; i < tab.size(); i++){
                if(tab.get(i) == listener){
                    tab.remove(i);
                    return;
                }
            }
        }
        
        synchronized void removeAll(){
            tab.clear();
        }
        
        /**
         * Runs on the clock thread with the list lock held, so register or remove calls from other
         * threads wait until every listener has been called.
         */
        synchronized void notify(int year, int month, int day, int hour, int minute, int second){
            for(int index = 0; index < tab.size(); index++)
                tab.get(index).notify(year, month, day, hour, minute, second);
        }
    }

    @Override
    public long getTimeInMillis() {
        long deltaMillisLocal = getDeltaMillis();
        long milisLocal = System.currentTimeMillis();
        milisLocal += deltaMillisLocal;
        return milisLocal;
    }
}
