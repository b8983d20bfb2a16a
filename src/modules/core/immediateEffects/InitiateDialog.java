/*
 * Opens a conversation from DialogBank with a temporary speaker entity built for the occasion. The
 * speaker takes its name from the parameters and its position from the triggering entity, moved by
 * tile offsets. It also takes the triggering entity's size and shares its image component. The
 * conversation itself is created for the real entity, while the temporary one is handed to the
 * dialog service as the speaker. Returns true even when the dialog key is unknown.
 */
package modules.core.immediateEffects;

import static dot.deployment.localization.JavaScanner.M;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.NpcComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class InitiateDialog implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("initiate_dialog", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        String name = params.getStr("name", M("???"));
        // The dialog key has no default, so an absent "dialog" parameter goes to getSafe as null.
        String dialogKey = params.getStr("dialog", null);
        int offsetX = params.getInt("tile_offset_x", 0);
        int offsetY = params.getInt("tile_offset_y", 0);
        boolean hideDialogArrow = params.getBoolean("hide_dialog_arrow", false);
        
        DialogConversationFactory dialogFactory = DialogBank.instance.getSafe(dialogKey);
        if (dialogFactory == null)
        {
            Logger.information("Failed to find dialog " + dialogKey);
            return true;
        }
    
        MapPosition dialogPosition = entity.getMapPosition();
        // The speaker's tile is the entity's tile moved by the two offsets; both default to 0,
        // which keeps the same tile.
        dialogPosition = dialogPosition.shift(offsetX, offsetY);
        
        Entity fakeEntity = new Entity();
        
        fakeEntity.npcComponent = new NpcComponent();
        fakeEntity.npcComponent.name = name;
        fakeEntity.npcComponent.nameText = LocalizableText.T(name);
        
        fakeEntity.mapSpatialComponent = new MapSpatialComponent(dialogPosition);
        fakeEntity.mapSpatialComponent.size = entity.mapSpatialComponent.size;
        // The image component is shared by reference with the triggering entity, not copied.
        fakeEntity.imageRenderComponent = entity.imageRenderComponent;
        
        DialogConversation dialog = dialogFactory.create(service, entity);
        // hiddenSpeaker is only ever set to true here, never cleared.
        if (hideDialogArrow)
            dialog.hiddenSpeaker = true;
        
        service.dialogService.initiateDialog(dialog, fakeEntity);
        
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
