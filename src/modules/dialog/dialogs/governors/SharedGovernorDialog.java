/*
 * Builds the branching conversation a town governor offers: introduction or greeting, house
 * purchase, a furniture hint, a prosperity report, and gold donations to the town.
 * buildGovernorDialog registers every node on the given conversation under keys from makeKey,
 * chaining DialogOption builders whose conditional paths are listed ahead of an unconditional
 * fallback path. Conditions are lambdas checked while the dialog runs, but innkeeper presence,
 * house ownership, the intro line and the closed-shop text are fixed when the tree is built.
 * Purchases and donations remove gold, raise the current zone's prosperity through
 * ProsperityService and post notifications; a house purchase also grants a key item and sets a
 * per-map flag.
 */
package modules.dialog.dialogs.governors;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.Faction;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.services.prosperity.ProsperityService;
import dot.services.prosperity.ProsperityTier;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableCapitalizeFirst;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;

import modules.dialog.dialogs.SharedDialog;

public class SharedGovernorDialog {

	/**
	 * Registers all governor nodes on the conversation and makes _START its entry point; the
	 * private helpers below are reached only through the actions and subtree built here.
	 */
	public static void buildGovernorDialog(GameContextService service, DialogConversation conversation, Entity npc, GovernorDialogData data) {
		int houseCost = data.houseCost;
		// All node keys for this governor are made from this prefix, so each NPC id gets its own
		// key space within the conversation.
		String key = "governor_" + npc.Id;

		// Dialog keys
		String _START = conversation.makeKey(key);
		String _INTRODUCE = conversation.makeKey(key);
		String _STANDARD = conversation.makeKey(key);
		String _BUY_HOUSE = conversation.makeKey(key);
		String _BUY_HOUSE_2 = conversation.makeKey(key);
		String _BUY_HOUSE_3 = conversation.makeKey(key);
		String _BUY_HOUSE_4 = conversation.makeKey(key);
		String _FURNITURE_CHECK = conversation.makeKey(key);
		String _FURNITURE_YES_INNKEEPER = conversation.makeKey(key);
		String _FURNITURE_NO_INNKEEPER = conversation.makeKey(key);

		String _BUY_HOUSE_REPUTATION = conversation.makeKey(key);
		String _BUY_HOUSE_MONEY = conversation.makeKey(key);
		String _HELP_TOWN_PROMPT = conversation.makeKey(key);
		String _PROSPERITY_INFO_ROOT = conversation.makeKey(key);

		// Actions
		ICommand buyHouseCommand = () -> { buyHouse(service, houseCost); };
		// Reads the player's allow_buy_house stat total at dialog time; a total of 0 or less sends
		// the player to the reputation gate text instead of the offer.
		ICondition lacksHouseReputation = s -> service.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_house) <= 0;
		ICommand leaveCommand = () -> { service.dialogService.clearConversation(); };

		// Store entity encounter state
		String metKey = "met_governor_" + npc.npcComponent.name;
		ICommand meetNpc = () -> { service.setFlag(metKey, "1"); };
		ICondition hasMetNpc = s -> service.getFlag(metKey).equals("1");

		// Find the innkeeper, if there is one in the settlement.
		OverworldLocation currentZone = service.overworldData.getOverworldLocation(service.currentZone);
		// Takes the first Innkeeper slot in the current zone, or null when the settlement has
		// none.
		NpcSlot innKeeper = currentZone.npcReferences.stream().filter(x -> x.npcType == NpcType.Innkeeper).findFirst().orElse(null);
		// Defaults to empty text so the placeholder replacements below always have a value; the
		// texts using it are only shown when an innkeeper exists.
		LocalizableText innKeeperName = LocalizableText.T("");
		if(innKeeper != null) {
			innKeeperName = innKeeper.getFullNameText();
		}

		boolean isInnKeeperInTown = innKeeper != null;
		boolean isInnKeeperNotInTown = !isInnKeeperInTown;

		// Read once at build time, so these two flags stay fixed for this built conversation even
		// after a purchase.
		boolean hasBoughtHouse = SharedDialog.hasBoughtHouse(service);
		boolean hasNotBoughtHouse = !hasBoughtHouse;

		// A missing gold stack counts as no gold. With houseCost 1200 and 1000 gold this is true,
		// routing to the no-money text.
		ICondition notEnoughMoney = s -> {
			ItemData goldItemData = ItemBank.instance.get("gold");
			ItemStack playerCurrency = service.playerInventory.getItem(goldItemData);
			return playerCurrency == null || playerCurrency.amount < houseCost;
		};

		// A returning visitor whose met flag is "1" goes straight to the standard greeting; anyone
		// else gets the introduction first.
		DialogOption.create(_START)
				.addPath(hasMetNpc, _STANDARD)
				.addPath(_INTRODUCE).applyTo(conversation);

		// randomItem runs here during building, so one intro line is picked per build; meetNpc
		// sets the flag so the next build skips this node.
		DialogOption.create(_INTRODUCE)
				.addText(Utils.randomItem(data.introductionLines))
				.withAction(meetNpc)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		// Hub node: the buy-house response appears only without a house and the furniture question
		// only with one, so the two never show together.
		DialogOption.create(_STANDARD)
				.markExtendable()
				.addTexts(data.standardGreeting)
				.addResponseIf(LocalizableText.T("I want to buy a house."), _BUY_HOUSE, hasNotBoughtHouse)
				.addResponse(LocalizableText.T("What is the town's prosperity?"), _PROSPERITY_INFO_ROOT)
				.addTrackedResponseIf(LocalizableText.T("Where can I find furniture?"), _FURNITURE_CHECK, hasBoughtHouse)
				.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		DialogOption.create(_FURNITURE_CHECK)
				.addPath(isInnKeeperInTown, _FURNITURE_YES_INNKEEPER)
				.addPath(_FURNITURE_NO_INNKEEPER)
				.applyTo(conversation);

		// Swaps the {innkeeper} placeholder in each line for the innkeeper's full name.
		ArrayList<ILocalizable> furnitureYesInnkeeper = ILocalizable.replaceEach(data.requestFurnitureYesInnkeeper, "{innkeeper}", innKeeperName);
		DialogOption.create(_FURNITURE_YES_INNKEEPER)
				.addTexts(furnitureYesInnkeeper)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		DialogOption.create(_FURNITURE_NO_INNKEEPER)
				.addTexts(data.requestFurnitureNoInnkeeper)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		// The reputation gate is checked before the price is shown; gold is only checked later,
		// after the player accepts.
		DialogOption.create(_BUY_HOUSE)
				.addPath(lacksHouseReputation, _BUY_HOUSE_REPUTATION)
				.addPath(_BUY_HOUSE_2)
				.applyTo(conversation);

		// Fills {cost} with the house price as a plain string, e.g. 1200 becomes "1200".
		ArrayList<ILocalizable> buyHouseOffer = ILocalizable.replaceEach(data.buyHouseOffer, "{cost}", "" + houseCost);
		DialogOption.create(_BUY_HOUSE_2)
				.addTexts(buyHouseOffer)
				.addResponse(LocalizableText.T("Yes (pay %1$s gold)", houseCost), _BUY_HOUSE_3)
				.addResponse(LocalizableText.T("[Back]"), _STANDARD)
				.applyTo(conversation);

		// Gold is checked at dialog time, only after the player picks the pay response, so nothing
		// is charged on the no-money path.
		DialogOption.create(_BUY_HOUSE_3)
				.addPath(notEnoughMoney, _BUY_HOUSE_MONEY)
				.addPath(_BUY_HOUSE_4)
				.applyTo(conversation);

		addTownHelpDialog(service, conversation, key, _STANDARD, _PROSPERITY_INFO_ROOT, _HELP_TOWN_PROMPT);

		// Both variants are prepared; the final node shows exactly one of them because the two
		// flags are opposites.
		ArrayList<ILocalizable> boughtHouseYesInnkeeper = ILocalizable.replaceEach(data.boughtHouseYesInnkeeper, "{innkeeper}", innKeeperName);
		ArrayList<ILocalizable> boughtHouseNoInnkeeper = ILocalizable.replaceEach(data.boughtHouseNoInnkeeper, "{innkeeper}", innKeeperName);

		// The purchase runs as this node's action, then the exit action ends the conversation.
		DialogOption.create(_BUY_HOUSE_4)
				.addTexts(data.buyHouseSuccess)
				.addTextsIf(boughtHouseYesInnkeeper, isInnKeeperInTown)
				.addTextsIf(boughtHouseNoInnkeeper, isInnKeeperNotInTown)
				.addAction(buyHouseCommand)
				.addExitAction()
				.applyTo(conversation);

		DialogOption.create(_BUY_HOUSE_REPUTATION)
				.addTexts(data.buyHouseReputationGate)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		DialogOption.create(_BUY_HOUSE_MONEY)
				.addTexts(data.buyHouseNoMoney)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		// Called after every node above is registered, passing the start and hub keys it may
		// attach messages to.
		service.townDialogService.injectContextMessages(conversation, npc, _START, _STANDARD);

		conversation.setStart(_START);
	}

	/**
	 * Adds the prosperity report and donation subtree rooted at the two keys the caller made, with
	 * back responses returning to the caller's hub. The location object is captured at build time,
	 * but the conditions read its currentProsperity when evaluated, so a donation changes later
	 * checks in the same conversation.
	 */
	private static void addTownHelpDialog(GameContextService service, DialogConversation conversation, String key, String _STANDARD, String _PROSPERITY_INFO_ROOT, String _HELP_TOWN_PROMPT) {
		OverworldData overworldData = service.overworldData;
		Entity locationEntity = overworldData.getOverworldLocationEntity(service.currentZone);
		OverworldLocationComponent overworldComponent = locationEntity.overworldLocationComponent;
		OverworldLocation overworldLocation = overworldComponent.overworldLocation;
		ProsperityService prosperityService = service.prosperityService;

		String _HELP_TOWN_ALREADY_PROSPEROUS = conversation.makeKey(key);
		String _HELP_TOWN_OFFER_CHOICES = conversation.makeKey(key);
		String _HELP_TOWN_PAY_1000_CHECK = conversation.makeKey(key);
		String _HELP_TOWN_PAY_5000_CHECK = conversation.makeKey(key);
		String _HELP_TOWN_PAY_1000_ACTION = conversation.makeKey(key);
		String _HELP_TOWN_PAY_5000_ACTION = conversation.makeKey(key);
		String _HELP_TOWN_NOT_ENOUGH_MONEY = conversation.makeKey(key);
		String _HELP_TOWN_THANKS = conversation.makeKey(key);
		String _PROSPERITY_INFO_DESTITUTE = conversation.makeKey(key);
		String _PROSPERITY_INFO_POOR = conversation.makeKey(key);
		String _PROSPERITY_INFO_STABLE = conversation.makeKey(key);
		String _PROSPERITY_INFO_WEALTHY = conversation.makeKey(key);
		String _PROSPERITY_INFO_FLOURISHING = conversation.makeKey(key);
		String _PROSPERITY_SUBMENU_OPTIONS = conversation.makeKey(key);
		String _PROSPERITY_EFFECTS = conversation.makeKey(key);

		// Each tier condition maps the live prosperity value to a tier through the service; only
		// the tier lookup decides which report text is shown.
		ICondition isDestitute = s -> {
			ProsperityTier tier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
			return tier == ProsperityTier.Destitute;
		};
		ICondition isPoor = s -> {
			ProsperityTier tier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
			return tier == ProsperityTier.Poor;
		};
		ICondition isStable = s -> {
			ProsperityTier tier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
			return tier == ProsperityTier.Stable;
		};
		ICondition isWealthy = s -> {
			ProsperityTier tier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
			return tier == ProsperityTier.Wealthy;
		};
		ICondition isFlourishing = s -> {
			ProsperityTier tier = prosperityService.getProsperityTier(overworldLocation.currentProsperity);
			return tier == ProsperityTier.Flourishing;
		};
		// Uses the raw prosperity value rather than a tier: 90 counts as already prosperous, 89
		// gets the donation choices.
		ICondition isTownProsperousEnough = s -> overworldLocation.currentProsperity >= 90;

		// As with the house price, a missing gold stack counts as zero gold.
		ICondition notEnoughMoneyFor1000 = s -> {
			ItemData goldItemData = ItemBank.instance.get("gold");
			ItemStack playerCurrency = service.playerInventory.getItem(goldItemData);
			return playerCurrency == null || playerCurrency.amount < 1000;
		};
		ICondition notEnoughMoneyFor5000 = s -> {
			ItemData goldItemData = ItemBank.instance.get("gold");
			ItemStack playerCurrency = service.playerInventory.getItem(goldItemData);
			return playerCurrency == null || playerCurrency.amount < 5000;
		};

		// The 1000 donation adds 5 prosperity with base reputation 5; the 5000 one adds 30 and 30.
		ICommand pay1000GoldAndAddProsperityAndReputationCommand = () -> {
			increaseProsperityAndReputation(service, 1000, 5, 5);
		};

		ICommand pay5000GoldAndAddProsperityAndReputationCommand = () -> {
			increaseProsperityAndReputation(service, 5000, 30, 30);
		};

		DialogOption.create(_PROSPERITY_INFO_ROOT)
				.addPath(isDestitute, _PROSPERITY_INFO_DESTITUTE)
				.addPath(isPoor, _PROSPERITY_INFO_POOR)
				.addPath(isStable, _PROSPERITY_INFO_STABLE)
				.addPath(isWealthy, _PROSPERITY_INFO_WEALTHY)
				.addPath(isFlourishing, _PROSPERITY_INFO_FLOURISHING)
				.addPath(_PROSPERITY_INFO_STABLE) // Fallback when no tier matches.
				.applyTo(conversation);

		// Computed once at build time; null means no closed shops or no location found, and
		// addTextIf then leaves the line out of every report node.
		ILocalizable shopText = getClosedShopsText(service);

		DialogOption.create(_PROSPERITY_INFO_DESTITUTE)
				.addText(LocalizableText.T("The town is destitute. Times are incredibly hard for us, and many struggle to find even basic necessities."))
				.addTextIf(shopText, shopText != null)
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		DialogOption.create(_PROSPERITY_INFO_POOR)
				.addText(LocalizableText.T("The town is struggling. While not dire, resources are scarce, and the mood is somber."))
				.addTextIf(shopText, shopText != null)
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		DialogOption.create(_PROSPERITY_INFO_STABLE)
				.addText(LocalizableText.T("The town is stable. We manage day by day, neither flourishing nor failing."))
				.addTextIf(shopText, shopText != null)
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		DialogOption.create(_PROSPERITY_INFO_WEALTHY)
				.addText(LocalizableText.T("The town is wealthy. Trade is brisk, and there's a sense of optimism in the air."))
				.addTextIf(shopText, shopText != null)
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		DialogOption.create(_PROSPERITY_INFO_FLOURISHING)
				.addText(LocalizableText.T("The town is flourishing! Our markets are vibrant, our people are happy, and our future looks bright."))
				.addTextIf(shopText, shopText != null)
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		// Shared submenu every report node forwards to, so effects, help and back are offered
		// after any tier text.
		DialogOption.create(_PROSPERITY_SUBMENU_OPTIONS)
				.addTrackedResponse(LocalizableText.T("How does prosperity affect the town?"), _PROSPERITY_EFFECTS)
				.addResponse(LocalizableText.T("What can I do to help?"), _HELP_TOWN_PROMPT)
				.addForwardedResponse(LocalizableText.T("[Back]"), _STANDARD)
				.applyTo(conversation);

		DialogOption.create(_PROSPERITY_EFFECTS)
				.addText(LocalizableText.T("Prosperity is vital. It encourages shops to open, ensures gold available for trade, and allows us to field more guards to keep the peace."))
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		// Chooses between the already-prosperous reply and the donation offer at dialog time.
		DialogOption.create(_HELP_TOWN_PROMPT)
				.addPath(isTownProsperousEnough, _HELP_TOWN_ALREADY_PROSPEROUS)
				.addPath(_HELP_TOWN_OFFER_CHOICES)
				.applyTo(conversation);

		DialogOption.create(_HELP_TOWN_ALREADY_PROSPEROUS)
				.addText(LocalizableText.T("No help is needed. We're prosperous enough, the town is doing well."))
				.addForwardedPath(_PROSPERITY_SUBMENU_OPTIONS)
				.applyTo(conversation);

		DialogOption.create(_HELP_TOWN_OFFER_CHOICES)
				.addText(LocalizableText.T("Conquering nearby dungeons will give this town a bit more breathing room."))
				.addText(LocalizableText.T("Completing jobs for townfolk will also help."))
				.addText(LocalizableText.T("Of course, if you have money to throw around... that could be put towards improving things."))
				.addResponse(LocalizableText.T("Give 1000 gold (+5 prosperity, improved reputation)"), _HELP_TOWN_PAY_1000_CHECK)
				.addResponse(LocalizableText.T("Give 5000 gold (+30 prosperity, improved reputation)"), _HELP_TOWN_PAY_5000_CHECK)
				.addForwardedResponse(LocalizableText.T("[Back]"), _STANDARD)
				.applyTo(conversation);

		// Checks gold before the action node, so an underfunded player never reaches the payment.
		DialogOption.create(_HELP_TOWN_PAY_1000_CHECK)
				.addPath(notEnoughMoneyFor1000, _HELP_TOWN_NOT_ENOUGH_MONEY)
				.addPath(_HELP_TOWN_PAY_1000_ACTION)
				.applyTo(conversation);

		// The action pays and raises prosperity and reputation, then the path moves on to the
		// thanks text.
		DialogOption.create(_HELP_TOWN_PAY_1000_ACTION)
				.withAction(pay1000GoldAndAddProsperityAndReputationCommand)
				.addPath(_HELP_TOWN_THANKS)
				.applyTo(conversation);

		DialogOption.create(_HELP_TOWN_PAY_5000_CHECK)
				.addPath(notEnoughMoneyFor5000, _HELP_TOWN_NOT_ENOUGH_MONEY)
				.addPath(_HELP_TOWN_PAY_5000_ACTION)
				.applyTo(conversation);

		DialogOption.create(_HELP_TOWN_PAY_5000_ACTION)
				.withAction(pay5000GoldAndAddProsperityAndReputationCommand)
				.addPath(_HELP_TOWN_THANKS)
				.applyTo(conversation);

		// Forwards back to the help prompt so the player can pick the smaller donation or leave.
		DialogOption.create(_HELP_TOWN_NOT_ENOUGH_MONEY)
				.addText(LocalizableText.T("You don't have enough gold for that."))
				.addForwardedPath(_HELP_TOWN_PROMPT)
				.applyTo(conversation);

		// The thanks node ends with three lines of text and adds no response or path of its own.
		DialogOption.create(_HELP_TOWN_THANKS)
				.addText(LocalizableText.T("The town thanks you."))
				.addText(LocalizableText.T("I'll need some time to spend the money. Come back soon."))
				.addText(LocalizableText.T("The next time you visit, you might notice some changes around town."))
				.applyTo(conversation);
	}

	/**
	 * Builds one sentence naming the zone's closed shops, or returns null when the location is
	 * missing or nothing is closed. Names are deduplicated and sorted; one name uses the singular
	 * sentence, while two or more join all but the last with commas and put the last after "and".
	 * With sorted names A, B, C the first argument is "A, B" and the second "C".
	 */
	private static ILocalizable getClosedShopsText(GameContextService service) {
		MapZone currentZone = service.currentZone;
		OverworldData overworldData = service.overworldData;
		ProsperityService prosperityService = service.prosperityService;

		OverworldLocation location = overworldData.getOverworldLocation(currentZone);
		if(location == null) {
			Logger.warning("Could not find current location to update prosperity.");
			return null;
		}

		List<NpcSlot> closedShops = prosperityService.getClosedShops(location);
		// distinct collapses slots of the same shop type, so two closed shops of one type appear
		// once.
		List<LocalizableText> closedShopText = closedShops.stream().map(slot -> slot.npcType.getShopNameForList()).distinct().sorted().toList();

		if(closedShopText.isEmpty()) {
			return null;
		}
		else if(closedShopText.size() == 1) {
			LocalizableText shop = closedShopText.get(0);
			LocalizableText text = LocalizableText.T(
					"The %1$s is closed until conditions improve.",
					GameContextService.LocalizationDescription.__description__("%1$s is a shop name, e.g. \"apothecary\"."),
					shop);
			return text;
		}
		else {
			// Size is at least 2 here, so allButLast has at least one name and last is a different
			// entry.
			List<LocalizableText> allButLast = closedShopText.subList(0, closedShopText.size() - 1);
			LocalizableText last = closedShopText.get(closedShopText.size() - 1);

			ILocalizable textAllButLast = ILocalizable.join(allButLast, ", ");
			LocalizableText textLast = last;
			LocalizableText text = LocalizableText.T(
					"The %1$s and %2$s are closed until conditions improve.",
					GameContextService.LocalizationDescription.__description__("%1$s is a shop name or a list of shop names, e.g. \"bowyer, baker\" or \"armourer\".\n\n%2$s is a shop name, e.g. \"bladesmith\".\n"),
					textAllButLast, textLast);
			// Only the multi-shop sentence is passed through capitalizeFirst; the single-shop text
			// is returned as built.
			LocalizableCapitalizeFirst result = text.capitalizeFirst();
			return result;
		}
	}

	/**
	 * Gold is removed and the coin sound played before the location lookup, so a missing location
	 * entity ends the method after payment with only a warning, and no prosperity, message or
	 * reputation is applied.
	 */
	private static void increaseProsperityAndReputation(
			GameContextService service,
			int gold,
			int prosperityAmount,
			int reputationAmount) {

		MapZone currentZone = service.currentZone;
		NotificationService notificationService = service.notificationService;
		OverworldData overworldData = service.overworldData;
		PlayerInventory playerInventory = service.playerInventory;
		ProsperityService prosperityService = service.prosperityService;
		ReputationService reputationService = service.reputationService;
		SoundService soundService = service.soundService;

		// Subtract money from the player.
		playerInventory.removeItem("gold", gold);
		soundService.playSound("coins_15");

		// Add prosperity.
		Entity locationEntity = overworldData.getOverworldLocationEntity(currentZone);

		if (locationEntity == null) {
			Logger.warning("Could not find current location to update prosperity.");
			return;
		}

		OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;
		// Captured before the service call so the message can show the prosperity before and
		// after, the after value being read again from the same object.
		byte current = overworldLocation.currentProsperity;
		prosperityService.addProsperityFromInsideZone(locationEntity, prosperityAmount);

		String message = GameContextService.L(
				"Donated %1$s gold. Town prosperity increased from %2$s to %3$s.",
				GameContextService.LocalizationDescription.__description__("%1$s is the amount of gold donated by the player, e.g. \"1000\".\n\n%2$s is the town's prosperity before the donation, e.g. \"37\".\n\n%3$s is the town's prosperity after the donation, e.g. \"42\".\n"),
				gold,
				current,
				overworldLocation.currentProsperity);
		notificationService.addMessage(message, NotificationType.Standard);

		// Add reputation.
		Faction faction = overworldLocation.getControllingFaction();
		// Reputation is only granted when a faction controls the location.
		if (faction != null) {
			// The scaled value is truncated by the int cast and then 1 is added, so a scaled 4.7
			// becomes 4 and 5 is added; a scaled 0 still adds 1.
			int reputationAmountScaled = (int) reputationService.scaleReputation(faction.id, reputationAmount);
			int reputationAmountToAdd = 1 + reputationAmountScaled;
			reputationService.addReputation(ReputationActionType.Donation, faction.id, LocalizableText.T("donation"), reputationAmountToAdd);
		}
	}

	/**
	 * Builds a single house key stack for the current zone, named after the overworld location
	 * whose owner entity id matches the zone's ownerEntityId.
	 */
	private static InventoryItem getHouseKey(GameContextService service) {
		MapZone currentZone = service.currentZone;
		OverworldData overworldData = service.overworldData;

		ItemData item = ItemBank.instance.get("house_key");

		// Name the key after the location that owns this zone, if one is found.
		int ownerEntityId = currentZone.ownerEntityId;
		OverworldLocation matching = overworldData.overworldLocations.stream().filter(x -> x.owner != null && x.owner.Id == ownerEntityId).findFirst().orElse(null);

		// Default names used when no owning location is found.
		String name = JavaScanner.M("House Key");
		LocalizableText nameText = LocalizableText.T(name);

		if(matching != null) {
			// Both the plain name and the localized name are overridden, so they stay in step.
			name = matching.name + " House Key";
			nameText = LocalizableText.T("%1$s House Key", matching.nameText);
		}

		ItemStack itemStack = new ItemStack(item, 1);
		itemStack.nameOverride = name;
		itemStack.nameOverrideText = nameText;
		// Marked as a quest item and blocked from trade and salvage; keyReference ties the key to
		// this map's key.
		itemStack.isQuestItem = true;
		itemStack.isTradePrevented = true;
		itemStack.isSalvagePrevented = true;
		itemStack.keyReference = service.currentZone.mapKey + "_house_key";
		return new InventoryItem(itemStack);
	}

	/**
	 * Per-governor text lists and house price consumed by buildGovernorDialog. Only
	 * introductionLines has one random entry chosen; the others are added whole.
	 * requestFurnitureYesInnkeeper and both boughtHouse lists are searched for {innkeeper}, and
	 * buyHouseOffer for {cost}.
	 */
	static class GovernorDialogData {
		public DialogConversationFactory parent;

		public List<LocalizableText> introductionLines;
		public List<LocalizableText> standardGreeting;
		public List<LocalizableText> requestFurnitureYesInnkeeper;
		public List<LocalizableText> requestFurnitureNoInnkeeper;
		public List<LocalizableText> buyHouseOffer;
		public List<LocalizableText> buyHouseSuccess;
		public List<LocalizableText> boughtHouseYesInnkeeper;
		public List<LocalizableText> boughtHouseNoInnkeeper;
		public List<LocalizableText> buyHouseReputationGate;
		public List<LocalizableText> buyHouseNoMoney;

		public int houseCost;
	}

	/**
	 * Charges the house price, raises prosperity when the zone's location entity exists, then
	 * always grants the key and sets the ownership flag, even when the location lookup fails.
	 */
	private static void buyHouse(GameContextService service, int houseCost) {
		MapZone currentZone = service.currentZone;
		NotificationService notificationService = service.notificationService;
		OverworldData overworldData = service.overworldData;
		PlayerInventory playerInventory = service.playerInventory;
		ProsperityService prosperityService = service.prosperityService;
		SoundService soundService = service.soundService;

		// Subtract money from the player.
		playerInventory.removeItem("gold", houseCost);
		soundService.playSound("coins_15");

		// Add prosperity based on how much was spent.
		Entity locationEntity = overworldData.getOverworldLocationEntity(currentZone);

		if (locationEntity == null) {
			Logger.warning("Could not find current location to update prosperity.");
		}
		else {
			int prosperityAmount;
			// Integer division: below 5000 the gain is houseCost / 200, so 1200 gives 6, 4999
			// gives 24 and 150 gives 0; from 5000 it is houseCost * 6 / 1000, so 5000 gives 30 and
			// 8000 gives 48.
			if(houseCost < 5000) {
				prosperityAmount = houseCost / 200; // For 1000, this is +5.
			}
			else {
				prosperityAmount = houseCost * 6 / 1000; // For 5000, this is +30.
			}

			OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;
			byte current = overworldLocation.currentProsperity;
			prosperityService.addProsperityFromInsideZone(locationEntity, prosperityAmount);

			String message = GameContextService.L("Bought house for %1$s gold. Town prosperity increased from %2$s to %3$s.",
					GameContextService.LocalizationDescription.__description__("%1$s is the amount of gold paid for the house by the player, e.g. \"1200\".\n\n%2$s is the town's prosperity before the purchase, e.g. \"56\".\n\n%3$s is the town's prosperity after the purchase, e.g. \"62\".\n"),
					houseCost,
					current,
					overworldLocation.currentProsperity);
			notificationService.addMessage(message, NotificationType.Standard);
		}

		// Added outside the location check, so the player always receives the key once paid.
		InventoryItem item = getHouseKey(service);
		playerInventory.addItem(item);

		notificationService.addMessage(GameContextService.L("%1$s added to inventory.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"House Key\"."),
						item.itemStack.nameOverrideText),
				NotificationType.Standard);

		// Ownership is recorded per map key as the flag "has_house_" plus mapKey with value "1".
		String hasHouseKey = "has_house_" + currentZone.mapKey;
		service.setFlag(hasHouseKey, "1");
	}
}
