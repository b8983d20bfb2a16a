/*
 * Builds the oracle's trigger effects and spreads them over a whole room, so stepping on any of
 * its tiles fires them. Four effect references are looked up by name in the effect bank and added
 * to the list in a fixed order: a stun, a log message, a sound, then a dialog. The dialog name is
 * built from the floor number. This ties each floor's room to the conversation registered under
 * the matching key.
 */
package modules.quests.fixed.oracle.dialog;

import dot.deployment.localization.JavaScanner;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

import java.util.ArrayList;

import modules.factions.durankirefugees.decorators.TriggerTileUtility;

public class ClockworkOracleCombinedTriggerTileUtility {
    public static void setTriggerTiles(MapGenContext map, MapRoom room, int floor) {
        ArrayList<ImmediateEffectReference> effects = new ArrayList<>();

        ImmediateEffect stunPlayer = ImmediateEffectBank.instance.getSafe("stun_player");
        ImmediateEffectReference stunPlayerReference = new ImmediateEffectReference(stunPlayer);
        effects.add(stunPlayerReference);
        
        ImmediateEffect writeLog = ImmediateEffectBank.instance.getSafe("write_log");
        ImmediateEffectReference writeLogReference = new ImmediateEffectReference(writeLog);
        // Each reference that takes arguments gets its own new Params before values are added. The
        // stun reference is added without any.
        writeLogReference.params = new Params();
        writeLogReference.params.add("text", JavaScanner.M("A voice crashes into your mind, stunning you..."));
        effects.add(writeLogReference);

        ImmediateEffect playSound = ImmediateEffectBank.instance.getSafe("PlaySound");
        ImmediateEffectReference playSoundReference = new ImmediateEffectReference(playSound);
        playSoundReference.params = new Params();
        playSoundReference.params.add("key", "evil_whoosh_9");
        effects.add(playSoundReference);

        ImmediateEffect initiateDialog = ImmediateEffectBank.instance.getSafe("initiate_dialog");
        ImmediateEffectReference initiateDialogReference = new ImmediateEffectReference(initiateDialog);
        initiateDialogReference.params = new Params();
        initiateDialogReference.params.add("name", JavaScanner.M("Strange Voice"));
        initiateDialogReference.params.add("tile_offset_x", "0");
        initiateDialogReference.params.add("tile_offset_y", "-1");
        initiateDialogReference.params.add("hide_dialog_arrow", "true");
        // The floor picks the conversation: floor 2 gives "clockwork_oracle_floor_2", which is the
        // key ClockworkOracleFloor2Dialog registers.
        initiateDialogReference.params.add("dialog", "clockwork_oracle_floor_" + floor);
        effects.add(initiateDialogReference);

        // Offsets 0,0 together with the room's full width and height cover the whole room.
        TriggerTileUtility.setTriggerTiles(effects, map, room, 0, 0, room.size.width, room.size.height);
    }
}
