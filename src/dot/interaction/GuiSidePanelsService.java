/*
 * Opens, closes and remembers the side panes. These are one right pane (the inventory), one left
 * pane (skills, character, masteries, magic or stats) and a skill-details sub-pane on the left
 * side. Each openClose method toggles its pane, first closing whatever occupies that side, and
 * adds new panes through GuiManager's queue. saveOpenPanes records the visible panes as string
 * keys, and loadOpenPanes reopens them from those keys. The skill shown in the sub-pane is
 * remembered separately for skills, masteries and magic, so reopening one of those panes selects
 * that skill again.
 */
package dot.interaction;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.UxClosableElement;
import dot.gui.sidepanes.character.CharacterPane;
import dot.gui.sidepanes.inventory.InventoryPane;
import dot.gui.sidepanes.magic.MagicPane;
import dot.gui.sidepanes.sidepanemanager.RightPanesClosedEvent;
import dot.gui.sidepanes.sidepanemanager.RightPanesOpenEvent;
import dot.gui.sidepanes.skilldetails.SkillDetailsPane;
import dot.gui.sidepanes.skills.SkillsPane;
import dot.gui.sidepanes.stats.StatsPane;
import dot.gui.sidepanes.weaponmastery.WeaponMasteryPane;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxElement;

public class GuiSidePanelsService {
    private final GameContextService service;

    /**
     * Key of the right pane to restore. It starts as inventory, so the first loadOpenPanes opens
     * the inventory. saveOpenPanes sets it to an empty string when no inventory is visible.
     */
    public String rightPane = "inventory";
    /**
     * Left pane key to restore. It is null before the first save, which loadOpenPanes treats like
     * an unknown key.
     */
    public String leftPane;
    /**
     * Skill keys last shown in the details sub-pane while each of these panes was open; null means
     * there is nothing to reselect.
     */
    public String magicSubPane;
    public String skillsSubPane;
    public String weaponSubPane;

    /**
     * Panes currently held by this service; each is null when its slot is closed.
     */
    public UxClosableElement activeLeftPane;
    public UxClosableElement activeLeftSubPane;
    public UxClosableElement activeRightPane;

    public GuiSidePanelsService(GameContextService service) {
        this.service = service;
    }

    /**
     * Decides from visibility, not from the active fields, so hidden panes are recorded as closed.
     * Left panes are tested in turn and each match overwrites the last. If several are visible,
     * the later check wins: stats over magic, magic over masteries, and so on.
     */
    public void saveOpenPanes() {
        rightPane = "";
        leftPane = "";
        var paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof InventoryPane)
                        .anyMatch(UxElement::isVisible);

        if (paneOpen) {
            rightPane = "inventory";
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof SkillsPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            leftPane = "skills";
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof CharacterPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            leftPane = "character";
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof WeaponMasteryPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            leftPane = "masteries";
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof MagicPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            leftPane = "magic";
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof StatsPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            leftPane = "stats";
        }


        saveSubPaneSkill();
    }

    /**
     * Stores the current sub-pane skill key, which may be null, in the slot of the first visible
     * pane among skills, masteries and magic. Nothing is stored if none of them is visible.
     */
    public void saveSubPaneSkill() {
        var skill = getSubPane();

        var paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof SkillsPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            skillsSubPane = skill;
            return;
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof WeaponMasteryPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            weaponSubPane = skill;
            return;
        }

        paneOpen =
                GuiManager.Instance.items.stream()
                        .filter(x -> x instanceof MagicPane)
                        .anyMatch(UxElement::isVisible);
        if (paneOpen) {
            magicSubPane = skill;
            return;
        }
    }

    /**
     * Passes openOnly as true, so a pane that is already open stays open instead of being toggled
     * shut. Empty or unrecognised keys open nothing.
     */
    public void loadOpenPanes() {
        if (rightPane != null) {
            if (rightPane.equals("inventory")) {
                openCloseInventory(true);
            }
        }

        if (leftPane != null) {
            if (leftPane.equals("skills")) {
                openCloseSkills(true);
            } else if (leftPane.equals("character")) {
                openCloseCharacter(true);
            } else if (leftPane.equals("masteries")) {
                openCloseWeaponMastery(true);
            } else if (leftPane.equals("stats")) {
                openCloseStats(true);
            } else if (leftPane.equals("magic")) {
                openCloseMagic(true);
            }
        }
    }

    /**
     * Returns activeleftsubpane skill
     *
     * @return the key of the skill shown in activeleftsubpane, or null
     */
    public String getSubPane() {
        // openSkillDetails is the only method here that assigns this field a pane, and it always
        // creates a SkillDetailsPane, so the cast matches what this class stores.
        if (activeLeftSubPane != null) {
            var skillDetailsPane = (SkillDetailsPane) activeLeftSubPane;
            if (skillDetailsPane.skill != null) {
                return skillDetailsPane.skill.key;
            }
        }

        return null;
    }

    /**
     * Toggles the magic pane, or only opens it when openOnly is true. Opening first closes the
     * current left pane, which saves that pane's sub-pane skill, then reselects the skill
     * remembered for magic. The other left-pane methods follow the same pattern.
     */
    public void openCloseMagic(boolean openOnly) {
        if (activeLeftPane instanceof MagicPane) {
            if (openOnly) {
                return;
            }

            closeLeftPane();

            return;
        }

        closeLeftPane();

        var magicPane = new MagicPane(service.gameStateManager, service);
        activeLeftPane = magicPane;
        GuiManager.Instance.queueAdd(activeLeftPane);

        if (magicSubPane != null) {
            magicPane.selectSkill(magicSubPane);
        }
    }

    public void openCloseInventory(boolean openOnly) {
        // RightPanesOpenEvent is fired after the pane is queued; closeRightPane fires the matching
        // closed event.
        if (activeRightPane instanceof InventoryPane) {
            if (openOnly) {
                return;
            }

            closeRightPane();

            return;
        }

        closeRightPane();

        activeRightPane = new InventoryPane(service.gameStateManager, service);
        GuiManager.Instance.queueAdd(activeRightPane);
        EventBus.fire(new RightPanesOpenEvent());
    }

    public void openCloseWeaponMastery(boolean openOnly) {
        if (activeLeftPane instanceof WeaponMasteryPane) {
            if (openOnly) {
                return;
            }

            closeLeftPane();

            return;
        }

        closeLeftPane();

        var wp = new WeaponMasteryPane(service.gameStateManager, service);
        activeLeftPane = wp;
        GuiManager.Instance.queueAdd(activeLeftPane);

        // Add subpane
        if (weaponSubPane != null) {
            wp.selectSkill(weaponSubPane);
        }
    }

    public void openCloseCharacter(boolean openOnly) {
        if (activeLeftPane instanceof CharacterPane) {
            if (openOnly) {
                return;
            }

            closeLeftPane();

            return;
        }

        closeLeftPane();

        // The character and stats panes have no remembered sub-pane to restore.
        activeLeftPane = new CharacterPane(service.gameStateManager, service);
        GuiManager.Instance.queueAdd(activeLeftPane);
    }

    public void openCloseSkills(boolean openOnly) {
        if (activeLeftPane instanceof SkillsPane) {
            if (openOnly) {
                return;
            }

            closeLeftPane();

            return;
        }

        closeLeftPane();

        var skillsPane = new SkillsPane(service.gameStateManager, service);
        activeLeftPane = skillsPane;
        GuiManager.Instance.queueAdd(activeLeftPane);

        // Add subpane
        if (skillsSubPane != null) {
            skillsPane.selectSkill(skillsSubPane);
        }
    }

    /**
     * Toggles the details sub-pane for a skill. The same skill instance, compared by reference,
     * closes it. A different skill reuses the open pane and saves the new key. With no details
     * pane open, a new one is created.
     */
    public void openSkillDetails(SkillData skill) {
        if (activeLeftSubPane instanceof SkillDetailsPane) {
            var skillDetailsPane_ = (SkillDetailsPane) activeLeftSubPane;

            // close pane if equals
            if (skillDetailsPane_.skill == skill) {
                closeLeftSubPane();

                return;
            }

            // else just replace
            skillDetailsPane_.setSkill(skill);
            saveSubPaneSkill();

            return;
        }
        // otherwise, close and add new

        closeLeftSubPane();

        var skillDetailsPane = new SkillDetailsPane(service.gameStateManager, service);
        skillDetailsPane.setSkill(skill);

        activeLeftSubPane = skillDetailsPane;
        GuiManager.Instance.queueAdd(activeLeftSubPane);
    }

    public void openCloseStats(boolean openOnly) {
        if (activeLeftPane instanceof StatsPane) {
            if (openOnly) {
                return;
            }

            closeLeftPane();

            return;
        }

        closeLeftPane();

        activeLeftPane = new StatsPane(service.gameStateManager, service);
        GuiManager.Instance.queueAdd(activeLeftPane);
    }

    /**
     * Closes the sub-pane and queues its removal before dropping the reference.
     */
    private void closeLeftSubPane() {
        if (activeLeftSubPane == null) {
            return;
        }

        activeLeftSubPane.close();
        GuiManager.Instance.queueRemove(activeLeftSubPane);
        activeLeftSubPane = null;
    }

    /**
     * saveOpenPanes runs first, so leftPane names the visible left pane or is empty, and that
     * choice picks the slot for the sub-pane key. This also rewrites rightPane from what is
     * visible. The sub-pane is closed before its parent pane.
     */
    public void closeLeftPane() {
        if (activeLeftPane == null) {
            return;
        }

        saveOpenPanes();
        // save state of subpane
        if (leftPane.equals("magic")) {
            magicSubPane = getSubPane();
        } else if (leftPane.equals("masteries")) {
            weaponSubPane = getSubPane();
        } else if (leftPane.equals("skills")) {
            skillsSubPane = getSubPane();
        }

        closeLeftSubPane();

        activeLeftPane.close();
        GuiManager.Instance.queueRemove(activeLeftPane);
        activeLeftPane = null;
    }

    private void closeRightPane() {
        if (activeRightPane == null) {
            return;
        }

        activeRightPane.close();
        GuiManager.Instance.queueRemove(activeRightPane);
        activeRightPane = null;

        EventBus.fire(new RightPanesClosedEvent());
    }

    /**
     * Only changes visibility. The active fields keep their panes, so showAll brings back the same
     * instances. While the panes are hidden, saveOpenPanes records them as closed.
     */
    public void hideAll() {
        if (activeLeftSubPane != null) {
            activeLeftSubPane.setVisible(false);
        }

        if (activeRightPane != null) {
            activeRightPane.setVisible(false);
        }

        if (activeLeftPane != null) {
            activeLeftPane.setVisible(false);
        }
    }

    public void showAll() {
        if (activeLeftSubPane != null) {
            activeLeftSubPane.setVisible(true);
        }

        if (activeRightPane != null) {
            activeRightPane.setVisible(true);
        }

        if (activeLeftPane != null) {
            activeLeftPane.setVisible(true);
        }
    }

    /**
     * Forgets the saved pane keys and drops the pane references without calling close() or
     * queueRemove. The sub-pane skill keys are kept.
     */
    public void clearAll() {
        rightPane = "";
        leftPane = "";

        activeRightPane = null;
        activeLeftPane = null;
        activeLeftSubPane = null;
    }

    /**
     * Like clearAll, but keeps rightPane and leftPane, so a later loadOpenPanes can reopen the
     * same panes.
     */
    public void clear() {
        activeRightPane = null;
        activeLeftPane = null;
        activeLeftSubPane = null;
    }
}
