/*
 * Builds a scaled info panel for one monster entity by drawing its condition, description, status
 * effects, army lists, battle state and trait icons into one cached image, and registers hover
 * controls and an optional medicine button as child elements over that image. Each draw step takes
 * the current vertical cursor and returns the advanced one, so the order of calls in createImage
 * sets the vertical order of sections and each section can collapse to nothing. The panel is laid
 * out twice because the image height is only known after drawing. Before the first layout, the
 * constructor asks the prosperity service to update guards at any location this entity is fighting
 * over.
 */
package dot.gui.monsterinfobox;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.battle.BattleService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.traits.MonsterTrait;
import dot.data.traits.MonsterTraitBank;
import dot.data.traits.TraitAssignmentUtil;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.StatusEffectComponent;
import dot.factions.FactionArmyUnitGroup;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.SimpleToolTip;
import dot.gui.ToolTipPositionService;
import dot.gui.TooltipCreator;
import dot.gui.controls.textcontrol.HoverTextControl;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.gui.statuseffects.StatusEffectTooltip;
import dot.gui.statuseffects.WoundIconUtil;
import dot.interaction.playermovement.PlayerInputMedicineMenuEvent;
import dot.quests.data.NpcType;
import dot.services.prosperity.ProsperityService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Child controls are placed at shape.x/shape.y plus the local offset used on the image, so they
 * line up with the drawn text only while the element stays at the position it had when it was
 * built.
 */
public class MonsterInfoDetails extends UxConcreteElement
{
    private final GameContextService service;
    private final Monster monster;
    private final Entity monsterEntity;
    private final Pane parent;

    private BufferedImage image;
    public boolean showTooltip;

    public MonsterInfoDetails(GameContextService service, Entity monsterEntity, Pane parent, Monster monster, int x, int y, int width, boolean showTooltip)
    {
        // The starting height of 200 is only a first guess used to size the first image;
        // createImage replaces it with the measured height.
        super(new Rectangle(x, y, width, 200));
        this.shape.height = Utils.uiScale(this.shape.height);
        this.service = service;
        this.monster = monster;
        this.monsterEntity = monsterEntity;
        this.showTooltip = showTooltip;
        this.parent = parent;

        // Runs before refresh, so any guard spawn or despawn it triggers is already applied when
        // the sections read the entity and location state.
        locationProsperityRefresh();
        refresh();
    }
    //region Monster info refresh

    /**
     * If the entity is battling at a location, refresh that location's guards.
     */
    private void locationProsperityRefresh()
    {
        // Each link from battle component to location to overworld location to its npcReferences
        // is checked in turn, and any missing link leaves the guards untouched.
        ProsperityService prosperityService = this.service.prosperityService;

        OverworldBattleComponent overworldBattleComponent = this.monsterEntity.overworldBattleComponent;
        if (overworldBattleComponent == null)
            return;

        Entity locationEntity = overworldBattleComponent.battlingLocation;
        if (locationEntity == null)
            return;

        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;
        if (locationComponent == null)
            return;

        OverworldLocation overworldLocation = locationComponent.overworldLocation;
        if (overworldLocation == null)
            return;

        if (overworldLocation.npcReferences == null)
            return;

        prosperityService.spawnAndDespawnGuards(overworldLocation);
    }

    private void refresh()
    {
        // The first pass measures the height; the second draws with it.
        createImage();

        // Calling createImage again also rebuilds childItems, because each pass clears them first.
        // Without that clear, the hover areas and the button from the measuring pass would stay as
        // duplicates.
        createImage();
    }

    //endregion

    private void createImage()
    {
        // The controls are recreated from scratch on every layout pass, and their positions depend
        // on the cursor values of that pass.
        this.childItems.clear();

        // The image is 16 scaled pixels taller than the current height. That leaves room for
        // content drawn slightly below the final cursor, such as trait icons whose tops sit at the
        // cursor.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height + Utils.uiScale(16), 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int xAt = Utils.uiScale(10);
        int yAt = 0;

        yAt = drawCondition(g, xAt, yAt);
        yAt = drawDescription(g, xAt, yAt);
        yAt = drawStatusEffects(g, xAt, yAt);
        yAt = drawArmyComposition(g, xAt, yAt);
        yAt = drawBattleArmyComposition(g, xAt, yAt);
        yAt = drawTraits(g, xAt, yAt);
        addMedicineButton(g, xAt, yAt);

        // Measured height example: if the last section leaves yAt at 180 unscaled, the element
        // becomes 190 tall, and the second pass allocates a 206 pixel image.
        this.shape.height = yAt + Utils.uiScale(10);

        g.dispose();
        this.image = newImage;
    }

    private void addMedicineButton(Graphics2D g, int xAt, int yAt)
    {
        // Only entities summoned by the player get the button, so other monsters show no medicine
        // option.
        if (!this.monsterEntity.isPlayerSummoned()) return;

        // The button's top is 14 scaled pixels above the final cursor, which places it over the
        // lower part of the last drawn section rather than below it.
        ComplexButton button = new ComplexButton(
            this.service,
            shape.x + xAt,
            shape.y + yAt - Utils.uiScale(14),
            " " + GameContextService.L("Apply Medicine") + " ", () ->
        {
            // The range check happens on click, not at build time. An entity more than one tile
            // away by line distance gets a notification, and the menu stays open.
            if(this.service.player.lineDistanceTo(monsterEntity) > 1)
            {
                this.service.notificationService.notifyInvalidAction(GameContextService.L("You are too far away!"));
                return;
            }
            // The owning pane is closed before the medicine event fires, so the medicine menu does
            // not open while this panel is still showing.
            this.parent.close();
            EventBus.fire(new PlayerInputMedicineMenuEvent(monsterEntity));
        });
        button.shape.width = Utils.uiScale(100);
        button.textFont = Utils.uiScale(DefinedFonts.Text15);
        button.backgroundColor = new Color(1336382);
        button.borderColor = new Color(9803157);

        this.childItems.add(button);
    }

    //region Battle army composition

    private int drawBattleArmyComposition(Graphics2D g, int xAt, int yAt)
    {
        // Draws nothing and keeps the cursor when the entity has no battle component. When there
        // is one, the strategic window line is always drawn, whether or not a location is
        // involved.
        BattleService battleService = this.service.battleService;
        WorldTime worldTime = this.service.worldTime;

        OverworldBattleComponent overworldBattleComponent = this.monsterEntity.overworldBattleComponent;
        if (overworldBattleComponent == null)
            return yAt;

        Entity battlingLocation = overworldBattleComponent.battlingLocation;
        if(battlingLocation != null)
        {
            // Show them that the group is under attack.
            g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
            g.setColor(DefinedColors.ErrorText);
            yAt = yAt + Utils.uiScale(12);
            g.drawString(GameContextService.L("Under attack!"), xAt, yAt += Utils.uiScale(21));
        }
        else
        {
            // With no besieged location, the cursor moves 16 scaled pixels instead of the 12 plus
            // 21 used for the "Under attack!" heading.
            yAt = yAt + Utils.uiScale(16);
        }

        // Show how long the strategic window stays open.
        g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
        g.setColor(DefinedColors.WarningText);

        long completeTime = overworldBattleComponent.battleCompleteTime;
        long currentTime = worldTime.getTimeInTicks();
        // Remaining ticks until the battle completes. This becomes the span shown as the strategic
        // window, for example complete at 500 and now at 200 gives 300 ticks.
        long timeDiff = completeTime - currentTime;

        WorldTime windowTime = WorldTime.create(timeDiff);

        int lineHeight = Utils.uiScale(17);

        // The fled notice is drawn in the current italic font above the strategic window line and
        // takes one extra line.
        if(overworldBattleComponent.isFled)
        {
            // Battle has been fled. Notify the player.
            g.setColor(new Color(8750505));
            g.drawString(GameContextService.L("Battle Fled (cannot rejoin)"), xAt, yAt += lineHeight);
        }

        String text = GameContextService.L("Strategic window: %1$s", GameContextService.LocalizationDescription.__description__("""
            %1$s is a time until the strategic window will close, e.g. "7 hours".
            E.g.: "Strategic window: 7 hours".
            """), windowTime.toStringDisplaySpan());

        g.drawString(text, xAt, yAt += lineHeight);

        int xLeft = xAt;
        int xRight = xAt + Utils.uiScale(165);

        // Enemy groups go in the left column, and allied groups go in a right column 165 scaled
        // pixels further right. Both columns start from the same cursor.
        BattleService.ArmySides sides = battleService.determineSides(overworldBattleComponent.battlingEntities);
        ArrayList<Entity> alliedArmy = sides.alliedEntities;
        ArrayList<Entity> enemyArmy = sides.enemyEntities;

        int yBefore = yAt;
        int yAt1 = drawArmyGroup(g, xLeft, yBefore, enemyArmy);
        int yAt2 = drawArmyGroup(g, xRight, yBefore, alliedArmy);
        // The location's local defenders continue the right column under the allied armies.
        yAt2 = drawArmyGroup(g, xRight, yAt2, battlingLocation);

        // The section ends below whichever column is taller. For example, a left column ending at
        // 300 and a right at 260 returns 300.
        yAt = Math.max(yAt1, yAt2);

        return yAt;
    }

    private int drawArmyGroup(Graphics2D g, int xAt, int yAt, Entity battlingLocation)
    {
        BattleService battleService = this.service.battleService;
        // Draws nothing when the defender map is null or empty. Otherwise it draws a heading and
        // one "countx type" line per entry, in the map's iteration order.
        Map<NpcType, Integer> list = battleService.getLocationDefenderList(battlingLocation);
        if(list == null) return yAt;

        if (list.isEmpty()) return yAt;

        yAt = yAt + Utils.uiScale(12);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);

        String title = GameContextService.L("Local Defense");
        if(GameSettings.showArmyStrength)
        {
            // Strength is computed from the defender map only when the debug setting is on, and it
            // is appended in parentheses to the heading.
            int strength = battleService.determineStrength(list);
            title = title + " (" + strength + ")";
        }
        g.drawString(title, xAt, yAt += Utils.uiScale(21));
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        for (Map.Entry<NpcType, Integer> unitGroup : list.entrySet())
        {
            String text = String.valueOf(unitGroup.getValue()) + "x " + unitGroup.getKey().toString();
            g.drawString(text, xAt, yAt += Utils.uiScale(18));
        }
        yAt = yAt + Utils.uiScale(6);

        return yAt;
    }

    /**
     * Each army entity gets its own block with its name as the heading. Entities without an agent
     * component or with no unit groups are skipped without moving the cursor.
     */
    private int drawArmyGroup(Graphics2D g, int xAt, int yAt, ArrayList<Entity> army)
    {
        for(Entity armyEntity : army)
        {
            OverworldAgentComponent overworldAgentComponent = armyEntity.overworldAgentComponent;
            if(overworldAgentComponent == null) continue;

            ArrayList<FactionArmyUnitGroup> unitGroups = overworldAgentComponent.unitGroups;
            if (unitGroups.isEmpty()) continue;

            yAt = yAt + Utils.uiScale(12);
            g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
            g.setColor(DefinedColors.PanelText);

            String title = armyEntity.getName();
            if(GameSettings.showArmyStrength)
            {
                BattleService battleService = this.service.battleService;
                int strength = battleService.determineStrength(armyEntity);
                title = title + " (" + strength + ")";
            }
            g.drawString(title, xAt, yAt += Utils.uiScale(21));
            g.setFont(Utils.uiScale(DefinedFonts.Text15));

            for (FactionArmyUnitGroup unitGroup : unitGroups)
            {
                // Unit groups whose monster key is not in the monster bank are left out of the
                // list, but the block heading is still drawn.
                Monster monster = MonsterBank.instance.getSafe(unitGroup.monsterKey);
                if (monster == null) continue;

                String text = GameContextService.L("%1$sx %2$s__monster__", GameContextService.LocalizationValue.__value__("%1$sx %2$s"), GameContextService.LocalizationDescription.__description__("""
                    %1$s is the number of this kind of monsters, e.g. "4".
                    
                    %2$s is the name of this kind of monsters, e.g. "Gremlin Grunt".
                    
                    E.g.: "4x Gremlin Grunt".
                    """), unitGroup.count, monster.nameText);

                g.drawString(text, xAt, yAt += Utils.uiScale(18));
            }

            // The 6 pixel gap after each block separates consecutive armies in the same column.
            yAt = yAt + Utils.uiScale(6);
        }

        return yAt;
    }

    //endregion

    //region Army composition

    private int drawArmyComposition(Graphics2D g, int xAt, int yAt)
    {
        // Lists the entity's own unit groups. It is skipped when the entity is not an overworld
        // agent or has no groups.
        OverworldAgentComponent overworldAgentComponent = this.monsterEntity.overworldAgentComponent;
        if(overworldAgentComponent == null) return yAt;

        ArrayList<FactionArmyUnitGroup> unitGroups = overworldAgentComponent.unitGroups;
        if (unitGroups.isEmpty()) return yAt;

        yAt = yAt + Utils.uiScale(12);

        String title = GameContextService.L("Army Composition");
        if(GameSettings.showArmyStrength)
        {
            BattleService battleService = this.service.battleService;
            int strength = battleService.determineStrength(monsterEntity);
            title = title + " (" + strength + ")";
        }
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);
        g.drawString(title, xAt, yAt += Utils.uiScale(21));
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        for (FactionArmyUnitGroup unitGroup : unitGroups)
        {
            // Unknown monster keys are skipped, so the listed counts can add up to fewer units
            // than the entity holds.
            Monster monster = MonsterBank.instance.getSafe(unitGroup.monsterKey);
            if (monster == null) continue;

            String text = GameContextService.L("%1$sx %2$s__monster__", GameContextService.LocalizationValue.__value__("%1$sx %2$s"), GameContextService.LocalizationDescription.__description__("""
                %1$s is the number of this kind of monsters, e.g. "4".
                
                %2$s is the name of this kind of monsters, e.g. "Gremlin Grunt".
                
                E.g.: "4x Gremlin Grunt".
                """), unitGroup.count, monster.nameText);

            g.drawString(text, xAt, yAt += Utils.uiScale(18));
        }

        yAt = yAt + Utils.uiScale(6);

        return yAt;
    }

    //endregion

    //region Trait drawing

    private int drawTraits(Graphics2D g, int xAt, int yAt)
    {
        // Traits are read from the entity's monster component, not the monster passed to the
        // constructor. The two can differ, and this section uses the component's monster.
        Monster monster = this.monsterEntity.monsterComponent.monster;
        // Icons run right to left, starting 26 scaled pixels from the right edge. The incoming x
        // is discarded.
        xAt = this.shape.width - Utils.uiScale(26);

        List<String> traitKeyList = TraitAssignmentUtil.getTraits(monster, this.monsterEntity);
        if(traitKeyList.isEmpty()) return yAt;

        // Icon tops sit 10 pixels below the cursor, and the cursor only advances 8 more
        // afterwards. The icons are 20 tall, so they extend past the returned cursor into the
        // extra image margin.
        yAt = yAt + Utils.uiScale(10);

        for(String traitKey : traitKeyList)
        {
            MonsterTrait trait = MonsterTraitBank.instance.getSafe(traitKey);
            if (trait == null) continue;

            // Each call returns the x for the next icon. For an unscaled width of 300, icons land
            // at 274, 256, 238 and so on, and keys missing from the trait bank take no slot.
            xAt = addTrait(g, trait, xAt, yAt);
        }

        yAt = yAt + Utils.uiScale(8);

        return yAt;
    }

    private double get(StatModifierType type)
    {
        StatSet set = this.monsterEntity.statsComponent.get(type);

        double baseAmount = 0.0;
        StatModifier modifier = this.monster.modifiers.stream().filter(x -> x.type == type).findFirst().orElse(null);
        if(modifier != null)
        {
            baseAmount = modifier.amount;
        }
        else
        {
            baseAmount = set.base;
        }

        double total = baseAmount + set.equipmentBonus;

        return total;
    }

    private int addTrait(Graphics2D g, MonsterTrait trait, int xAt, int yAt)
    {
        // The tooltip is built lazily on hover from the trait's name and description and placed
        // below the hovered area.
        TooltipCreator toolTipCreator = (parent, mouseX, mouseY) ->
        {
            ToolTipPositionService toolTipPositionService = this.service.toolTipPositionService;
            SimpleToolTip toolTip = new SimpleToolTip(trait.nameText, trait.descriptionText, mouseX, mouseY);
            toolTipPositionService.placeBottom(toolTip, parent);
            return toolTip;
        };

        // Add hover area.
        TooltipAreaControl toolTip = new TooltipAreaControl(this.service, shape.x + xAt, shape.y + yAt, Utils.uiScale(18), Utils.uiScale(20), toolTipCreator);
        toolTip.showHighlight = true;
        this.childItems.add(toolTip);

        // Draw image.
        BufferedImage tooltipImage = ImageBank.instance.getImageUIScaledAlias(trait.icon);
        // A missing icon is drawn as a red block of the same 18 by 20 size, so the layout and the
        // hover area stay the same.
        if (tooltipImage == null)
        {
            g.setColor(Color.red);
            g.fillRect(xAt, yAt, Utils.uiScale(18), Utils.uiScale(20));
        }
        else
        {
            g.drawImage(tooltipImage, xAt, yAt, null);
        }

        // Steps left by exactly the icon width, so adjacent icons touch with no gap.
        xAt -= Utils.uiScale(18);

        return xAt;
    }

    //endregion

    //region Describe general status

    private int drawCondition(Graphics2D g, int xAt, int yAt)
    {
        LifeComponent lifeComponent = monsterEntity.lifeComponent;
        // Entities without a life component show no condition line.
        if(lifeComponent == null) return yAt;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        String condition = "";
        double healthPercent = lifeComponent.getLifePercent();
        // Health above 55 percent shows nothing. Above 10 percent shows "Badly Wounded", and
        // anything at or below 10 percent shows "Near Death". For example, 0.3 gives "Badly
        // Wounded", and from a cursor of 0 the line is drawn at 20 and the method returns 22.
        if(healthPercent > 0.55) return yAt;
        else if(healthPercent > 0.1)
        {
            condition = GameContextService.L("Badly Wounded");
            g.setColor(DefinedColors.HealthBadlyWounded);
        }
        else
        {
            // Near death.
            condition = GameContextService.L("Near Death");
            g.setColor(DefinedColors.HealthNearDeath);
        }

        yAt = yAt + Utils.uiScale(2);
        g.drawString(condition, xAt, yAt += Utils.uiScale(18));
        yAt = yAt + Utils.uiScale(2);

        return yAt;
    }

    private int drawStatusEffects(Graphics2D g, int xAt, int yAt)
    {
        StatusEffectComponent statusEffectComponent = this.monsterEntity.statusEffectComponent;
        if(statusEffectComponent == null) return yAt;

        ArrayList<ActiveStatusEffect> statusEffects = statusEffectComponent.activeStatusEffects.statusEffects;
        if(statusEffects.isEmpty()) return yAt;

        // Hidden effects are dropped first, then effects sharing a grouping key are merged into
        // one entry. The entries follow the map's iteration order, not the order of the effect
        // list.
        Map<String, List<ActiveStatusEffect>> uniqueStatusEffects = statusEffects.stream()
            .filter(x -> !x.shouldHide)
            .collect(Collectors.groupingBy(x -> x.getGroupingKey()));
        // If every effect is hidden, the whole section, heading included, is skipped.
        if(uniqueStatusEffects.isEmpty()) return yAt;

        yAt = yAt + Utils.uiScale(12);

        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Status Effects"), xAt, yAt += Utils.uiScale(21));
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        int tooltipPadding = Utils.uiScale(10);
        int xStart = tooltipPadding;
        // Wrapping stops 20 scaled pixels before the right edge while lines start 10 in, giving
        // the same margin on both sides.
        int xMax = this.shape.width - (tooltipPadding * 2);
        int yLineHeight = Utils.uiScale(19);
        int xTextPadding = Utils.uiScale(5);

        xAt = tooltipPadding;
        int size = uniqueStatusEffects.size();
        int index = 0;
        yAt = yAt + Utils.uiScale(6);

        for(List<ActiveStatusEffect> statusEffectGroup : uniqueStatusEffects.values())
        {
            // The first effect of each group stands for the whole group in both the label and the
            // tooltip.
            ActiveStatusEffect statusEffect = statusEffectGroup.getFirst();
            String name = GameContextService.L(statusEffect.nameText);

            int groupSize = statusEffectGroup.size();
            if(groupSize > 1)
            {
                name = name + " x" + groupSize;
            }
            ++index;
            // The comma goes on every label except the last drawn one. The index counts groups,
            // not individual effects.
            if(index < size) name = name + ",";

            int width = GraphicsUtility.getWidth(g, name) + xTextPadding;

            int xNext = xAt + width;
            // Wrap example with width 300: at x 250 a label 60 wide would end at 310, past the
            // limit of 280. It moves to x 10 on the next row 19 pixels down, and the next label
            // starts at 70.
            if(xNext > xMax)
            {
                xAt = xStart;
                yAt = yAt + yLineHeight;

                xNext = xAt + width;
            }

            // The label text is rendered by the hover control itself rather than into the cached
            // image. Its top is the current row cursor, and its width includes the 5 pixel
            // padding.
            HoverTextControl textOption = new HoverTextControl(service, this.shape.x + xAt, this.shape.y + yAt, width, name);
            textOption.textFont = Utils.uiScale(DefinedFonts.Text15);
            textOption.textColor = DefinedColors.TextSpecial;
            textOption.hoverTextColor = DefinedColors.TextSpecialHover;
            textOption.shape.height = yLineHeight;
            textOption.tooltipCreator = ((parent, xCo, yCo) ->
            {
                ToolTipPositionService toolTipPositionService = this.service.toolTipPositionService;
                BufferedImage iconOverride = null;
                if(statusEffect.isWoundLike())
                {
                    iconOverride = WoundIconUtil.getIconImage(statusEffect);
                }
                // The tooltip opens 5 scaled pixels below the pointer. It tries below first and
                // then other sides to fit inside the parent.
                yCo = yCo + Utils.uiScale(5);
                StatusEffectTooltip toolTip = new StatusEffectTooltip(xCo, yCo, service, this.monsterEntity, statusEffect, iconOverride);
                toolTipPositionService.placeBottomTopRightLeft(toolTip, parent);
                return toolTip;
            });

            xAt = xNext;
            this.childItems.add(textOption);
        }

        // The cursor marks the top of the last row, so one full row height plus 4 is added to
        // clear it.
        yAt = yAt + yLineHeight + Utils.uiScale(4);

        return yAt;
    }

    //endregion

    @Override
    protected void _draw(Graphics2D g)
    {
        // The image stays null only until the constructor's first layout has run.
        if(this.image != null)
            g.drawImage(this.image, this.shape.x, this.shape.y, null);
    }

    private int drawDescription(Graphics2D g, int xAt, int yAt)
    {
        String description = GameContextService.L(monster.descriptionText);
        if(description == null)
        {
            // When the localized description is null, the cursor moves up 10 scaled pixels instead
            // of down. This tightens the gap before the next section.
            return yAt - Utils.uiScale(10);
        }
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);
        DynamicValueReplacer replacer = new DynamicValueReplacer(this.service);
        // Placeholders in the localized text are filled in for this entity's id before wrapping,
        // so the wrap widths apply to the final text.
        description = replacer.execute(description, this.monsterEntity.Id);
        // Text wraps to the panel width minus 20 scaled pixels. The returned cursor sits after the
        // last wrapped line, and the 1 pixel added after it keeps the next section from touching
        // it.
        yAt = GraphicsUtility.drawTextArea(g, description, xAt, this.shape.width - Utils.uiScale(20), yAt, Utils.uiScale(21), Utils.uiScale(18));
        yAt += 1;
        return yAt;
    }
}
