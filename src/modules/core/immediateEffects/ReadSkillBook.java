/*
 * Handles reading a skill book, which grants skill and Reading experience the first time it is
 * studied. execute checks that six params are present and resolve: skill, RequiredSkillLevel,
 * RequiredReadingLevel, RewardTier, Book and an ItemBank entry for the book. A missing or
 * unresolved param is only logged and returns false. The player then needs the skill unlocked and
 * must meet either the Reading level or the skill level. The experience grant is built as a
 * command that runs when the book pane hands it back or, with no book text, right away. The book
 * is never removed from the inventory.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.player.PlayerExperienceService;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class ReadSkillBook implements ImmediateEffectFactory
{

    public ReadSkillBook()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("ReadSkillBook", this);
    }

    public boolean execute(GameContextService service, Entity source, Params params)
    {
        GuiCreationService guiCreationService = service.guiCreationService;
        NotificationService notificationService = service.notificationService;
        PlayerBooks playerBooks = service.playerBooks;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        PlayerSkills playerSkills = service.playerSkills;

        // Each missing or unresolvable param ends the effect with a log line rather than a player
        // message, because these come from item data, not from player action.
        String skillStr = params.getStr("skill");
        if (skillStr == null)
        {
            Logger.information("No skill specified.");
            return false;
        }

        SkillData skill = Skills.safeGet(skillStr);

        if (skill == null)
        {
            Logger.information("No skill '" + skillStr + "' found.");
            return false;
        }

        Integer requiredSkillLevel = params.getInt("RequiredSkillLevel");
        if (requiredSkillLevel == null)
        {
            Logger.information("No skill level specified.");
            return false;
        }

        Integer requiredReadingLevel = params.getInt("RequiredReadingLevel");
        if (requiredReadingLevel == null)
        {
            Logger.information("No Reading level specified.");
            return false;
        }

        Integer rewardTier = params.getInt("RewardTier");
        if (rewardTier == null)
        {
            Logger.information("No reward tier specified.");
            return false;
        }

        String book = params.getStr("Book");
        if (book == null)
        {
            Logger.information("No book specified.");
            return false;
        }

        ItemData matchingItem = ItemBank.instance.getSafe(book);

        if (matchingItem == null)
        {
            Logger.information("No book '" + book + "' found.");
            return false;
        }

        boolean isUnlocked = playerSkills.isUnlocked(skill);

        if (!isUnlocked)
        {
            String name = StringUtils.upperCaseFirst(L(skill.nameText));
            String text = L("%1$s must be a known skill to read this book.",
                    __description__("%1$s is a name of a skill, e.g. \"Cooking\"."), name);
            notificationService.addMessage(text, NotificationType.Standard);
            return false;
        }

        final int readingLevel = playerSkills.getSkillLevel(Skills.Reading);
        final int skillLevel = playerSkills.getSkillLevel(skill);
        // The two requirements are alternatives, so the book is refused only when both fall short.
        // Example: with Reading 10 or Cooking 8 required, a player at Reading 6 and Cooking 9
        // passes.
        if (readingLevel < requiredReadingLevel && skillLevel < requiredSkillLevel)
        {
            // A failed attempt still makes Reading a discovered skill, so the player can see the
            // skill they need to raise.
            playerExperienceService.discoverSkill(Skills.Reading);

            String name = StringUtils.upperCaseFirst(L(skill.nameText));

            String text = L("You need either %1$s Reading or %2$s %3$s to read this book.",
                    __description__("%1$s is the required Reading skill level, e.g. \"10\".\n\n" +
                            "%2$s is the required level of another skill, e.g. \"8\",\n\n" +
                            "%3$s is the name of this another skill, e.g. \"Cooking\".\n"),
                    requiredReadingLevel, requiredSkillLevel, name
            );
            notificationService.addMessage(text, NotificationType.Standard);
            return false;
        }

        // The command stays null once the book has been studied, so a reread shows the text but
        // grants no experience.
        ICommand gainXpCommand = null;

        if (!playerBooks.isStudied(book))
        {
            gainXpCommand = () ->
            {
                // The levels were captured as finals before the lambda was created, so the 15 or 7
                // Reading multiplier reflects the player's Reading level at the time of reading.
                // Meeting the Reading requirement gives the larger multiplier even if the skill
                // requirement was also met.
                if (readingLevel >= requiredReadingLevel)
                    readBook(service, skill, rewardTier, book, 15);
                else
                    readBook(service, skill, rewardTier, book, 7);

                playerBooks.markAsStudied(book);
            };

        }

        // A book with text opens the pane and passes it the command, which may be null. Books
        // without text run the command directly.
        ItemBookInfo bookInfo = matchingItem.bookInfo;
        if (bookInfo != null && bookInfo.bookText != null)
            guiCreationService.showBookPane(bookInfo.bookText, gainXpCommand);
        else
        {
            // No pane to show, automatically read
            if (gainXpCommand != null) gainXpCommand.execute();
        }



        // Returns true whenever the requirements are met, whether or not any experience was
        // granted.
        return true;
    }

    /**
     * Grants the reward for one first reading. Skill experience comes from the reward tier, and
     * Reading experience is readingMultiplier times the tier. Both grants use the book's study
     * reason. An overhead text shows for each grant that gainExperience reports as successful. The
     * chat message always states the skill amount, whether or not that grant succeeded.
     */
    private void readBook(GameContextService service, SkillData skill, Integer rewardTier, String book, int readingMultiplier)
    {
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;

        final int experienceGained = getSkillXpForRewardTier(rewardTier);
        LocalizableText experienceText = playerExperienceService.getBookStudyReason(book);
        String skillName = StringUtils.upperCaseFirst(L(skill.nameText));
        boolean didGainExperience = playerExperienceService.gainExperience(skill, experienceGained, experienceText);
        if (didGainExperience)
        {
            String text = L("%1$s XP Gained",
                    __description__("%1$s is the name of the skill, e.g. \"Cooking\"."), skillName);
            overheadTextService.createOverheadText(text, new Color(0xFCDF6C));
        }

        // Example: tier 2 with the 15 multiplier gives 30 Reading XP, and with 7 gives 14.
        final int readingExperience =
                readingMultiplier *
                        rewardTier;
        didGainExperience = playerExperienceService.gainExperience(Skills.Reading, readingExperience, experienceText);
        if (didGainExperience)
        {
            overheadTextService.createOverheadText(L("Reading XP Gained"), new Color(0xFCDF6C));
        }

        PlayerBooks playerBooks = service.playerBooks;
        playerBooks.markAsStudied(book);

        String text = L("You read the text, gaining %1$s %2$s experience.",
                __description__("%1$s is the amount of skill experience gained, e.g. \"120\".\n\n" +
                            "%2$s is the name of the skill, e.g. \"Cooking\".\n"),
                experienceGained, skillName);
        notificationService.addMessage(text, NotificationType.Standard);
    }

    private int getSkillXpForRewardTier(Integer rewardTier)
    {
        // Grows with the square of the tier. Tier 1 gives 60, tier 2 gives 120 and tier 3 gives
        // 220. rewardTier must be non-null, which execute ensures before this is reached.
        return 40 + 20 * (int)Math.pow(rewardTier, 2);
    }

    /**
     * Builds a plain, unlocalized summary. It returns null without a Reading requirement and falls
     * back to the Reading-only sentence whenever the skill level or skill cannot be resolved. It
     * uses skill.name rather than the localized name.
     */
    public String getDescription(GameContextService service, Params params)
    {
        Integer requiredReadingLevel = params.getInt("RequiredReadingLevel");
        if (requiredReadingLevel == null) return null;
        String description = "Requires level " + requiredReadingLevel + " Reading to read.";

        Integer requiredSkillLevel = params.getInt("RequiredSkillLevel");
        if (requiredSkillLevel == null) return description;

        String skillStr = params.getStr("skill");
        if (skillStr == null) return description;

        SkillData skill = Skills.safeGet(skillStr);
        if (skill == null) return description;

        return "Requires either level " + requiredReadingLevel
                + " Reading or level " + requiredSkillLevel + " " + skill.name + " to read.";
    }

    /**
     * Mirrors getDescription with the same fallbacks, but builds LocalizableText from the skill's
     * nameText so the text can be translated.
     */
    public LocalizableText getDescriptionText(GameContextService service, Params params)
    {
        Integer requiredReadingLevel = params.getInt("RequiredReadingLevel");
        if (requiredReadingLevel == null) return null;
        LocalizableText description = LocalizableText.T("Requires level %1$s Reading to read.", requiredReadingLevel);

        Integer requiredSkillLevel = params.getInt("RequiredSkillLevel");
        if (requiredSkillLevel == null) return description;

        String skillStr = params.getStr("skill");
        if (skillStr == null) return description;

        SkillData skill = Skills.safeGet(skillStr);
        if (skill == null) return description;

        LocalizableText text = LocalizableText.T("Requires either level %1$s Reading or level %2$s %3$s to read.",
                __description__("%1$s is the required Reading skill level, e.g. \"10\".\n\n" +
                        "%2$s is the required level of another skill, e.g. \"8\",\n\n" +
                        "%3$s is the name of this another skill, e.g. \"Cooking\".\n"),
                requiredReadingLevel, requiredSkillLevel, skill.nameText);
        return text;
    }


}
