/*
 * Manages studying book items, using each ItemStack's studyAmount as shared state: 0 means idle,
 * any positive value means in progress, and reaching 1 completes the study. startStudy validates
 * through canStudy, enforces a concurrent-book limit and then seeds a small positive amount.
 * increaseStudy advances every in-progress book from elapsed ticks and calls completeStudy when a
 * book reaches 1. completeStudy resets the amount, shows and applies the book's rewards, marks the
 * book studied and grants any reading bonus xp. getReadingXpBonus feeds both completion and the
 * reward-text builders.
 */
package dot.services.study;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemStack;
import dot.data.skills.PlayerBooks;
import dot.engine.component.Entity;
import dot.events.PlayerStudyCancelEvent;
import dot.events.PlayerStudyStartEvent;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StudyService {

    private final GameContextService service;
    /**
     * Marked transient, so Java serialization does not write this list.
     */
    public transient ArrayList<String> studiedBooks;

    public StudyService(GameContextService gameContextService) {
        this.service = gameContextService;
        this.studiedBooks = new ArrayList<>();
    }

    /**
     * Checks run in order (already studied, no book info, then each requirement), and the first
     * failure returns false. A failing requirement with no tooltip text still blocks study but
     * shows no message.
     */
    public boolean canStudy(InventoryItem selectedItem, boolean showError) {
        var notificationService = service.notificationService;
        Entity player = service.player;
        PlayerBooks playerBooks = service.playerBooks;

        var itemData = selectedItem.itemStack.itemData;

        if (playerBooks.isStudied(itemData.key)) {
            if(showError)
                notificationService.notifyInvalidAction(GameContextService.L("You have already studied this book"));
            return false;
        }

        var bookInfo = itemData.bookInfo;
        if (bookInfo == null) {
            if(showError)
                notificationService.notifyInvalidAction(GameContextService.L("This book cannot be studied"));
            return false;
        }

        // Check requirements
        for (var requirement : bookInfo.requirements) {
            var hasRequirement = requirement.check(service,null, service.player, false);
            if (!hasRequirement) {
                var textRequirement = GameContextService.L(requirement.getTooltipTextText());
                if (showError && textRequirement != null) {
                    var text = GameContextService.L("Requires %1$s to study", textRequirement);
                    notificationService.notifyInvalidAction(text);
                }

                return false;
            }

        }

        return true;
    }

    /**
     * Fails with a notification when canStudy fails, when the number of books in progress is at
     * the limit, or when this same book is already matched. Only on success does it play a sound,
     * seed progress and fire a start event.
     */
    public boolean startStudy(InventoryItem selectedItem) {
        var notificationService = service.notificationService;
        var playerInventory = service.playerInventory;
        var playerStateService = service.playerStateService;
        var soundService = service.soundService;
        StudyService studyService = service.studyService;


        // Check requirements for starting
        if (!canStudy(selectedItem, true)) return false;


        // Counts every inventory item with positive progress. With no StudyBookLimit stat the
        // limit is 1, so one book in progress blocks a second.
        long studyBook = playerInventory.items.stream().filter(x -> x.itemStack.studyAmount > 0).count();
        int studyBookLimit = studyService.getStudyBookLimit();
        if (studyBook >= studyBookLimit) {

            if (studyBookLimit == 1)
                notificationService.notifyInvalidAction(GameContextService.L("You are already studying a book"));
            else
                notificationService.notifyInvalidAction(GameContextService.L("You are already studying the maximum allowed books"));

            return false;
        }

        // This matches on the stack's isStudied flag and the item key, which is a separate check
        // from the studyAmount count above.
        boolean isStudyingThisBook = playerInventory.items.stream().filter(x -> x.itemStack.isStudied).anyMatch(x -> x.is(selectedItem.itemStack.itemData.key));
        if(isStudyingThisBook) {
            notificationService.notifyInvalidAction(GameContextService.L("You are already studying this book"));
            return false;
        }


        soundService.playSound("special_click_06");

        // A small positive seed makes the item count as in progress for the limit check and for
        // increaseStudy. Left at 0, it would never advance.
        selectedItem.itemStack.studyAmount = 0.001d;
        EventBus.fire(new PlayerStudyStartEvent(selectedItem));
        return true;
    }


    // Get the # of books that the player max can study at the same time
    // This is increased by the "StudyBookLimit" stat
    public int getStudyBookLimit() {
        // The stat total is truncated to an int before being added, so a stat of 1.7 gives a limit
        // of 1 + 1 = 2.
        int studyBookLimit = 1;

        studyBookLimit += (int) service.player.statsComponent.getTotal("StudyBookLimit");

        return studyBookLimit;
    }

    /**
     * Returns false only when progress is exactly 0. Otherwise it resets progress to 0, which
     * removes the book from increaseStudy and frees a study slot.
     */
    public boolean cancelStudy(InventoryItem item) {
        if (item.itemStack.studyAmount == 0) return false;

        item.itemStack.studyAmount = 0d;
        EventBus.fire(new PlayerStudyCancelEvent(item));
        return true;
    }

    /**
     * Each tick adds 0.00001, scaled by (1 + StudySpeedBonus). For example, 100 ticks add 0.001,
     * or 0.0015 with a bonus of 0.5. From the 0.001 seed, a book with no bonus needs 99,900 ticks
     * to reach 1.
     */
    public void increaseStudy(int ticks) {
        List<InventoryItem> studyBookList = service.playerInventory.items.stream().filter(x -> x.itemStack.studyAmount > 0).collect(Collectors.toList());
        if (studyBookList.isEmpty()) return;

        // No study progress when more than 2 hours have passed since the last wisdom gain
        long lastWisdomGain = service.playerExperienceService.lastGainedWisdom;
        double passedHours = service.worldTime.getPassedHours(lastWisdomGain);
        // Progress is skipped only when strictly more than 2 hours have passed, so exactly 2 hours
        // still advances study.
        if(passedHours > 2)
            return;

        double speedBonus = service.player.statsComponent.getTotal("StudySpeedBonus");

        for (InventoryItem studyBook : studyBookList) {
            double readingProgress = ticks * 0.00001d;
            // A negative bonus slows progress, and a bonus of -1 stops it entirely.
            if(speedBonus != 0)
                readingProgress *= (speedBonus+1);

            var studyItem = studyBook.itemStack;
            studyItem.studyAmount += readingProgress;

            // completeStudy sets studyAmount back to 0, so a finished book does not count as in
            // progress on later calls.
            if (studyItem.studyAmount >= 1)
                completeStudy(studyItem);
        }
    }

    /**
     * The order is: reset progress, post a notification, build the popup text, execute the rewards
     * on the player, show the popup, mark the book studied, then grant the bonus xp. Reward
     * descriptions are gathered before the rewards execute.
     */
    private void completeStudy(ItemStack studyItem) {
        var blinkerService = service.blinkerService;
        var immediateEffectService = service.immediateEffectService;
        var notificationService = service.notificationService;
        Entity player = service.player;
        PlayerBooks playerBooks = service.playerBooks;
        var playerExperienceService = service.playerExperienceService;
        var studyService = service.studyService;

        studyItem.studyAmount = 0d;

        var notification = GameContextService.L("Finished studying %1$s.", studyItem.getNameText());
        notificationService.addMessage(notification, NotificationType.Special);

        // Holds localized lines interleaved with the "[p]" and "[n]" tokens that come before each
        // entry. Tc combines them into the popup body.
        ArrayList<Comparable<?>> textList = new ArrayList<>();
        var finishedText = LocalizableText.T("You have finished studying %1$s", studyItem.getNameText());
        textList.add(finishedText);
        textList.add("[p]");


        // Run immediate effects of book
        var bookInfo = studyItem.itemData.bookInfo;

        // Add reading XP bonus
        double bonusXP = studyService.getReadingXpBonus(bookInfo);
        if (bonusXP != 0) {
            var xpBonusText = LocalizableText.T("+%1$s Reading experience (bonus)", bonusXP);
            textList.add("[n]");
            textList.add(xpBonusText);
        }

        for (var reward : bookInfo.rewards) {
            var text = reward.getDescriptionText(service);
            textList.add("[n]");
            textList.add(text);
        }
        immediateEffectService.execute(bookInfo.rewards, service.player);

        var titleText = LocalizableText.T("Study complete");
        var textText = LocalizableText.Tc(textList);
        blinkerService.showText(titleText, textText);

        playerBooks.markAsStudied(studyItem.itemData.key);

        // The bonus line is shown whenever the bonus is nonzero, but experience is granted only
        // when it is positive.
        if (bonusXP > 0) {
            // The bonus xp goes to the reading skill
            LocalizableText reason = playerExperienceService.getBookStudyReason(studyItem.itemData);

            playerExperienceService.gainExperience("reading", bonusXP, reason);
        }
    }

    // Gets the bonus reading xp for studying this book: the "ReadingStudyXpBonus" stat times the book's reading xp reward
    public double getReadingXpBonus(ItemBookInfo bookInfo) {
        double bonusModifier = service.player.statsComponent.getTotal("ReadingStudyXpBonus");
        if (bonusModifier == 0) return 0;

        var bookReadingXpReward = bookInfo.rewards.stream().filter(x -> "RewardExperience".equals(x.type.key)).filter(x -> x.params.getStr("skill").equals("reading")).findFirst().orElse(null);
        if (bookReadingXpReward == null) return 0;

        double xpBase = bookReadingXpReward.params.getInt("xp", 0);

        return bonusModifier * xpBase;
    }

    // Returns list of text that describes what rewards this book will give
    public ArrayList<String> getRewardText(ItemBookInfo bookInfo) {
        ArrayList<String> lines = new ArrayList<>();
        double bonusXp = this.getReadingXpBonus(bookInfo);

        if (bonusXp != 0) {
            String bonus = StringUtils.friendlyDisplay(bonusXp);
            var text = GameContextService.L("+%1$s Reading experience (bonus)", bonus);
            lines.add(text);
        }

        for (ImmediateEffectReference reward : bookInfo.rewards) {
            var text = reward.getDescription(service);
            if (text != null)
                lines.add(text);
        }
        return lines;
    }

    // Returns list of text that describes what rewards this book will give
    public ArrayList<LocalizableText> getRewardTextText(ItemBookInfo bookInfo) {
        ArrayList<LocalizableText> lines = new ArrayList<>();
        double bonusXp = this.getReadingXpBonus(bookInfo);

        if (bonusXp != 0) {
            String bonus = StringUtils.friendlyDisplay(bonusXp);
            var text = LocalizableText.T("+%1$s Reading experience (bonus)", bonus);
            lines.add(text);
        }

        for (ImmediateEffectReference reward : bookInfo.rewards) {
            var text = reward.getDescriptionText(service);
            if (text != null)
                lines.add(text);
        }
        return lines;
    }

}
