package dot.interaction.refactored;

import dot.GameContextService;
import dot.Logger;
import dot.WindowMode;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.events.WindowResizedEvent;
import dot.interaction.TimerService;
import dot.items.IConsumes;
import dot.options.OptionsService;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.runnablequeue.RunnableQueue;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores the window size as the launch size only in Windowed mode with the launch size option set
 * to "last".
 */
public class SaveLastWindowSize implements
        IConsumes<WindowResizedEvent>,
        ISubscribes
{
    private static final long serialVersionUID = -1102408757161044577L;

    private GameContextService service;

    public SaveLastWindowSize(GameContextService service) { this.service = service; }

    @Override
    public void subscribe()
    {
        EventBus.subscribe(WindowResizedEvent.class, this);
    }

    // ----------------------------------------------------------------------

    private final AtomicReference<Entity> delayedSaveSettingsEntity = new AtomicReference<>(null);

    @Override
    public void consumeEvent(WindowResizedEvent event)
    {
        OptionsService optionsService = service.optionsService;

        String windowModeSelected = optionsService.getOptionSelectedKey("windowMode");

        boolean windowModeValue = StringUtils.isEqual(windowModeSelected, WindowMode.Windowed.value);
        if (!windowModeValue) return;

        String windowedLaunchSizeSelected = optionsService.getOptionSelectedKey("windowedLaunchSize");

        if (!StringUtils.isEqual(windowedLaunchSizeSelected, "last")) return;

        // GameSettings and options update on every event. Only the disk save is debounced.
        GameSettings.windowedLaunchWidth = event.width;
        GameSettings.windowedLaunchHeight = event.height;

        optionsService.setOption("windowedLaunchWidth", StringUtils.safeCastToString(GameSettings.windowedLaunchWidth));
        optionsService.setOption("windowedLaunchHeight", StringUtils.safeCastToString(GameSettings.windowedLaunchHeight));

        // Save these numbers to disk.
        // Queue it, and use a delay as this can get called many times in a second when resizing.
        RunnableQueue.add("saveSettings", () -> {
            // Queued under the key "saveSettings" and run through saveSettingsWithDelay.
            saveSettingsWithDelay();
        });
    }

    /**
     * While a save is pending, calls return at once. Sizes set in the meantime are still saved,
     * since the save runs at the end of the second.
     */
    public void saveSettingsWithDelay()
    {
        TimerService timerService = service.timerService;

        // This method can be called rapidly, which could result in expensive disk operations.
        // To reduce this, we do a debounce behaviour:
        // If another timer is already active, we do nothing.
        // Otherwise, we will save the settings after 1 second.
        
        if (delayedSaveSettingsEntity.get() != null) return;
        
        if (timerService == null)
        {
            Logger.warning("Timer service is null, required for debounced settings save.");
            return;
        }

        Entity entity = timerService.executeAfter(1.0, () ->
        {
            OptionsService optionsService = service.optionsService;

            if (optionsService != null)
            {
                optionsService.save();
            }
            
            // Cleared only after saving, so the next resize can schedule a new save.
            delayedSaveSettingsEntity.set(null);
        });

        delayedSaveSettingsEntity.set(entity);
    }
}
