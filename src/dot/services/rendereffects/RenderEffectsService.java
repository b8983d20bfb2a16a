/*
 * Keeps two render effect flags, wobble and dream tint, tied to the zone they were enabled for,
 * and persists the flags and zone id in the global data store. After enabling effects, a caller
 * records the zone with setRenderZoneToCurrent. Later, disableRenderEffectsIfZoneChanged clears
 * both flags when there is no current zone or its id differs from the recorded one. saveState and
 * loadState write and read the same three keys, so flags enabled in a zone survive a save and
 * reload.
 */
package dot.services.rendereffects;

import dot.GameContextService;
import dot.Saveable;
import dot.data.MapZone;
import dot.services.data.GlobalDataService;

public class RenderEffectsService implements Saveable
{
    private final GameContextService service;
    public boolean wobbleEnabled = false;
    public boolean dreamTintEnabled = false;
    /**
     * Id of the zone the effects belong to, or -1 when it was recorded with no current zone; it is
     * 0 until set or loaded.
     */
    private int renderZoneId;

    public RenderEffectsService(GameContextService service)
    {
        this.service = service;
    }

    public void disableRenderEffectsIfZoneChanged()
    {
        MapZone currentZone = service.currentZone;
        // With no current zone the effects cannot belong to one, so both flags are cleared.
        if (currentZone == null)
        {
            disableAll();
            return;
        }

        // Zones are compared by id, so re-entering the recorded zone keeps the effects; e.g.
        // recorded 5 and current 7 clears both flags.
        if (renderZoneId != currentZone.Id)
        {
            disableAll();
            return;
        }
    }

    private void disableAll()
    {
        wobbleEnabled = false;
        dreamTintEnabled = false;
    }

    public void setRenderZoneToCurrent()
    {
        MapZone currentZone = service.currentZone;
        if (currentZone == null)
        {
            // -1 marks that no zone was current; with no current zone,
            // disableRenderEffectsIfZoneChanged clears the flags whatever this holds.
            renderZoneId = -1;
            return;
        }

        renderZoneId = currentZone.Id;
    }

    @Override
    public void saveState()
    {
        GlobalDataService globalDataService = service.globalDataService;
        // These keys must match the ones read back in loadState.
        globalDataService.setData("render_effects_wobble", wobbleEnabled);
        globalDataService.setData("render_effects_dream_tint", dreamTintEnabled);
        globalDataService.setData("render_effects_zone_id", renderZoneId);
    }

    @Override
    public void loadState()
    {
        GlobalDataService globalDataService = service.globalDataService;
        //noinspection DataFlowIssue
        Boolean wobbleEnabled = globalDataService.getData("render_effects_wobble", Boolean.class);
        // A missing key leaves the field at its current value, so a first load keeps false, false
        // and whatever zone id is already set.
        if (wobbleEnabled != null)
        {
            this.wobbleEnabled = wobbleEnabled;
        }

        //noinspection DataFlowIssue
        Boolean dreamTintEnabled = globalDataService.getData("render_effects_dream_tint", Boolean.class);
        if (dreamTintEnabled != null)
        {
            this.dreamTintEnabled = dreamTintEnabled;
        }

        //noinspection DataFlowIssue
        Integer renderZoneId = globalDataService.getData("render_effects_zone_id", Integer.class);
        if (renderZoneId != null)
        {
            this.renderZoneId = renderZoneId;
        }
    }

}
