/*
 * Defines the sunscorch wound, which lowers move speed and attack speed by 5 and carry weight by
 * 2. shouldRemove reads the zone currently set on the service locator, not any location of the
 * entity. It keeps the wound while there is no zone, while the zone has no dungeonKey, or while
 * the key is "desert_dungeon". Outside those cases each call ends the wound when
 * Utils.randDouble() is at most 0.01, the 1% that the description states.
 */
package dot.data.statuseffects.wounds;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.statuseffects.AutoRemoveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class SunscorchActiveStatusEffect extends AutoRemoveStatusEffect
{

	private static final long serialVersionUID = -4977299409284374756L;

    public SunscorchActiveStatusEffect()
    {
        super();
        this.icon = "wounds_11";
        this.color = new Color(0xFA6E4B);
        String name = JavaScanner.M("Sunscorch");
        this.name = name;
        this.nameText = LocalizableText.T(name);
        this.key = "sunscorch";
        this.statusType = JavaScanner.M("wound");
        String desc = JavaScanner.M(
"Seared by the merciless sun, your skin crisps and tightens, sapping your vitality and\n"
+ "burdening every step.\n[p]\nSeek cactus lotion to quell this scorching affliction.\n[p]\nHas a 1% chance to remove itself every turn you are not in the desert.\n");
        this.description = desc;
        this.descriptionText = LocalizableText.T(desc);
        this.modifiers = new ArrayList<>();
        this.modifiers.add(DefinedStatModifiers.MoveSpeedBonus.of(-5));
        this.modifiers.add(DefinedStatModifiers.AttackSpeedBonus.of(-5));
        this.modifiers.add(DefinedStatModifiers.CarryWeight.of(-2));
    }
    @Override
    public boolean shouldRemove(Entity entity)
    {
        GameContextService ctx = GameContextService.serviceLocator;
        NotificationService notify = ctx.notificationService;
        MapZone zone = ctx.currentZone;
        // With no loaded zone, removal is never attempted.
        if(zone == null) {
            return false;
        }

        // Zones without a dungeonKey also never clear the wound, so removal needs a known zone
        // that is not the desert.
        if(zone.dungeonKey == null){
            return false;
        }
        //Only remove while NOT in desert
        boolean playerIsInDesert = StringUtils.isEqual(zone.dungeonKey, "desert_dungeon");
        if(playerIsInDesert) {
            return false;
        }

        double oddsToRemove = 0.01;
        // On success a player gets a message, but the wound is removed for any entity.
        if (Utils.randDouble() <= oddsToRemove) {
            if (entity.isPlayer()) {
                notify.addMessage(
                        GameContextService.L("Your Sunscorch wound heals itself."),
                        NotificationType.Standard
                                 );
            }
            return true;
        }

        return false;
    }
}
