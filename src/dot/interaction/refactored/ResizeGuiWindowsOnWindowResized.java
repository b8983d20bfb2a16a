package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.WindowResizedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

/**
 * Debounces resizes. After 2 seconds without one, a resize fires at once. Otherwise a ScreenResize
 * thread fires once, 200 ms after the latest size.
 */
public class ResizeGuiWindowsOnWindowResized implements 
        IConsumes<WindowResizedEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -1102408757161044577L;

    private GameContextService service;
    
    public ResizeGuiWindowsOnWindowResized(GameContextService service) { this.service = service; }

    @Override
    public void subscribe()
    {
        EventBus.subscribe(WindowResizedEvent.class, this);
        // The GUI resize itself happens only here, for both immediate and delayed firings.
        EventBus.subscribe(WindowResizedExecuteEvent.class, (e) -> {
            GuiManager.Instance.resize(e.width, e.height);
        });
    }

    private long lastResizeMillis;

    /**
     * Resize gui windows, firing the WindowResizedExecuteEvent only after a short delay of no repeated WindowResizedEvent.
     */
    @Override
    public synchronized void consumeEvent(WindowResizedEvent event)
    {
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - lastResizeMillis;

        // More than 2000 ms since the last handled resize event.
        if (difference > 2 * 1000)
        {
            if (resize != null && !resize.isFinished)
            {
                // We are over 2 seconds since the last resizing attempt.

                // This is all fine, they're still waiting for a resize to finish off. 
                // We just update the resize remit and requeue it.
                resize.setSize(event.width, event.height);
                resize.resetTime();
                lastResizeMillis = System.currentTimeMillis();
                return;
            }
            else
            {
                // We are over 2 seconds since the last resizing attempt.

                // No resize is pending, so fire it immediately.
                EventBus.fire(new WindowResizedExecuteEvent(event.width, event.height));
                lastResizeMillis = System.currentTimeMillis();
                return;
            }
        }
        else
        {
            // We are still waiting for the resize to finish off.

            if (resize != null && !resize.isFinished)
            {
                // This is all fine, they're still waiting for a resize to finish off. 
                // We just update the resize remit and requeue it.
                resize.setSize(event.width, event.height);
                resize.resetTime();
                lastResizeMillis = System.currentTimeMillis();
                return;
            }
        }

        // Reached only within the 2-second window with no pending thread. Starts a new one with
        // this size.
        resize = new ScreenResize(event.width, event.height);
        resize.resetTime();
        resize.start();
        lastResizeMillis = System.currentTimeMillis();
    }

    ScreenResize resize;

    class ScreenResize extends Thread
    {
        private int width;
        private int height;
        private long time;
        public boolean isFinished;
        
        public ScreenResize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        @Override
        public void run()
        {
            // Polls every 50 ms until the deadline. Each resetTime pushes the deadline 200 ms past
            // the latest size.
            int firedWidth;
            int firedHeight;
            while (true) {
                Utils.sleep(50);
                
                synchronized (ResizeGuiWindowsOnWindowResized.this)
                {
                    long currentTime = System.currentTimeMillis();

                    if (currentTime < time) continue;
                    // Once set, the next resize starts a new thread instead of updating this one.
                    isFinished = true;
                    firedWidth = width;
                    firedHeight = height;
                }
                break;
            }

            EventBus.fire(new WindowResizedExecuteEvent(firedWidth, firedHeight));
        }

        public void setTime(long l)
        {
            time = l;
        }
        public void setSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
        public void resetTime()
        {
            time = System.currentTimeMillis() + 200;
        }
    }
}
