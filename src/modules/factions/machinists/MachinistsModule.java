/*
 * Registers the machinists faction's temple content as a loadable module. Each call to load builds
 * one ModuleData holding the immediate effects, the data file loaders and the dialogs. The module
 * reports standard caching, a display name wrapped by JavaScanner.M, and nothing to preload.
 */
package modules.factions.machinists;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.LootTablesFileLoader;
import dot.loading.fileloader.StatusEffectsFileLoader;

import java.util.ArrayList;

import modules.factions.machinists.dialog.CollectorDialog;
import modules.factions.machinists.dialog.CrystalDialog;
import modules.factions.machinists.dialog.DurkDialog;
import modules.factions.machinists.immedateeffects.BeaconPowerOff;
import modules.factions.machinists.immedateeffects.ChargeNullCreature;
import modules.factions.machinists.immedateeffects.ConduitPowerOff;
import modules.factions.machinists.immedateeffects.DealEssenceDamage;
import modules.factions.machinists.immedateeffects.PlayerReadsTablet;
import modules.factions.machinists.immedateeffects.PlayerSmashesOrb;
import modules.factions.machinists.immedateeffects.PlayerUsesFragmentSlot;
import modules.factions.machinists.immedateeffects.RaiseAlarm;
import modules.factions.machinists.immedateeffects.SwapNullSprite;
import modules.factions.machinists.immedateeffects.TeleportTrap;
import modules.factions.machinists.immedateeffects.TempleGrowerOff;

public class MachinistsModule implements IModuleLoader {
    public MachinistsModule() {
    }

    @Override
    public ModuleCacheSetting getCacheSetting() {
        return ModuleCacheSetting.Standard;
    }

    @Override
    public String getName() {
        // The display name is "Temples", not the package name. It is wrapped by JavaScanner.M from
        // the localization package.
        return JavaScanner.M("Temples");
    }

    @Override
    public ModuleData load(GameContextService context) {
        // A new ModuleData is built on every call, so repeated loads do not share lists.
        var data = new ModuleData();

        // The immediate effects are added in groups separated by blank lines; the order within the
        // list is kept as written.
        data.immediateEffects.add(new DealEssenceDamage());

        data.immediateEffects.add(new ChargeNullCreature());
        data.immediateEffects.add(new SwapNullSprite());
        data.immediateEffects.add(new PlayerSmashesOrb());

        data.immediateEffects.add(new BeaconPowerOff());
        data.immediateEffects.add(new ConduitPowerOff());
        data.immediateEffects.add(new RaiseAlarm());
        data.immediateEffects.add(new TempleGrowerOff());

        data.immediateEffects.add(new PlayerUsesFragmentSlot());
        data.immediateEffects.add(new PlayerReadsTablet());
        data.immediateEffects.add(new TeleportTrap());

        // Common files each get a single path and a loader for their kind. The images loader also
        // needs the context's zoom settings.
        data.files.add(new StatusEffectsFileLoader("/modules/factions/machinists/common/statusEffects.xml"));
        data.files.add(new ImagesFileLoader("/modules/factions/machinists/common/images.xml", context.zoomSettings));
        data.files.add(new LootTablesFileLoader("/modules/factions/machinists/common/lootTables.xml"));
        data.files.add(new DataFileLoader("/modules/factions/machinists/common/monsterAbilities.xml"));
        data.files.add(new DataFileLoader("/modules/factions/machinists/common/monsterSoundPacks.xml"));

        // These two loaders are given a wildcard path instead of a single file name.
        data.files.add(new DataFileLoader("/modules/factions/machinists/features/*"));
        data.files.add(new DataFileLoader("/modules/factions/machinists/monsters/*"));

        // The faction's three dialogs are registered alongside its effects and files.
        data.dialogs.add(new CrystalDialog());
        data.dialogs.add(new DurkDialog());
        data.dialogs.add(new CollectorDialog());

        return data;
    }

    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService context) {
        // No files are preloaded. The result is null, not an empty list.
        return null;
    }
}
