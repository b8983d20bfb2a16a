/*
 * Lays out one skill's tree and its unlock lists inside a UI element, starting at a given y and
 * returning the y where further content may begin. execute paints connection lines and node images
 * straight onto the Graphics2D, while ability, recipe and plant-identification icons are created
 * as child items of the element at computed positions. getIconPosition turns the grid coordinates
 * stored on the skill into positions. The recipe and plant sections are stacked below the tree,
 * and each is ordered by one shared comparator. Visibility comes from the player's discovered and
 * unlocked lists, widened by bank entries with autoDiscover 0 when showUndiscoveredSkills is set.
 */
package dot.gui.shared;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.ItemUnlockData;
import dot.data.debug.GameSettings;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.skills.SkillData;
import dot.data.skills.SkillTreeConnection;
import dot.data.skills.SkillTreeNode;
import dot.data.skills.SkillTreeNodeType;
import dot.data.skills.SkillTreePlacement;
import dot.gui.DefinedFonts;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.UnlockAbilityHotbarIconContent;
import dot.gui.sidepanes.skilldetails.RecipeIcon;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutAbilityIconsTree
{
	/**
	 * Supplies the player's ability and recipe state plus the ability, requirements, recipe and
	 * experience services used during layout.
	 */
	private final GameContextService service;

	/**
	 * When set, execute, drawRecipes and drawAbility also show entries the player has neither
	 * discovered nor unlocked; the flag is read again on each call.
	 */
	public boolean showUndiscoveredSkills;
	/**
	 * Copied onto every icon and icon content created here, switching off interaction and
	 * highlights together.
	 */
	public boolean disableInteraction;

	/**
	 * Base sizes in unscaled pixels; getIconPosition and drawNode pass them through Utils.uiScale
	 * where they are used. iconsPerRow is the number of grid columns spread across the element
	 * width.
	 */
	private final int iconSize = 42;
	private final int nodeSize = 18;
	private final int iconTopPadding = 42;
	private final int areaSidePadding = 20;
	private final int iconsPerRow = 5;

	public LayoutAbilityIconsTree(GameContextService service)
	{
		this.service = service;
	}

	/**
	 * Returns the y just below everything laid out. yAt and the result share the coordinate space
	 * of element.shape, so drawing on g subtracts shape.x and shape.y.
	 */
	public int execute(SkillData skill, UxConcreteElement element, Graphics2D g, int yAt)
	{
		// Comparison on skill is by identity, so only abilities tied to this exact SkillData
		// instance are kept. Both lists are new ArrayLists, so the additions below do not touch
		// the player's own lists.
		final ArrayList<AbilityData> discoveredAbilities = service.playerAbilities.discoveredAbilities.stream()
				.filter(x -> x.skill == skill)
				.collect(Collectors.toCollection(ArrayList::new));
		final ArrayList<AbilityData> unlockedAbilities = service.playerAbilities.unlockedAbilities.stream()
				.filter(x -> x.skill == skill)
				.collect(Collectors.toCollection(ArrayList::new));
		
		// Preview entries that are neither discovered nor unlocked join the discovered list, so
		// drawAbility and the replacer lookups treat them like discovered abilities.
		if (showUndiscoveredSkills)
		{
			var previewAbilities = addPreviewAbilities(skill);
			previewAbilities.removeIf(x ->discoveredAbilities.contains(x));
			previewAbilities.removeIf(x -> unlockedAbilities.contains(x));
			discoveredAbilities.addAll(previewAbilities);
		}

		// Connections are painted first, so node images painted afterwards overlap their ends.
		if (skill.connections != null)
		{
			for (var connect : skill.connections)
			{
				drawConnection(skill, connect, element, g, yAt, discoveredAbilities, unlockedAbilities);
			}
		}

		// bottom tracks the top of the lowest placed icon. Hidden abilities return -1, which
		// leaves bottom at yAt or above.
		int bottom = yAt;
		if (skill.placements != null)
		{
			for (var placement : skill.placements)
			{
				final var yAbility = drawAbility(skill, placement, element, g, yAt, discoveredAbilities, unlockedAbilities);
				bottom = Math.max(yAbility, bottom);
			}
		}
		
		if (skill.nodes != null)
		{
			for (var node : skill.nodes)
			{
				drawNode(skill, node, element, g, yAt);
			}
		}

		// drawAbility reports the top of an icon, so 65 scaled pixels cover the 42-pixel icon plus
		// a gap before the recipe section.
		yAt = bottom;
		yAt += Utils.uiScale(65);

		yAt = drawRecipes(skill, element, g, yAt);

		yAt = drawPlantsHack(skill, element, g, yAt);

		return yAt;
	}

	/**
	 * Adds a Plant Identification section for this skill's abilities whose subType is
	 * plant_identification, placed below the recipes; returns yAt unchanged when there are none.
	 */
	private int drawPlantsHack(SkillData skill, UxConcreteElement element, Graphics2D g, int yAt)
	{
		int xPush = 0;
		String hackCode = "plant_identification";
		ArrayList<AbilityData> discoveredAbilities;
		discoveredAbilities = service.playerAbilities.discoveredAbilities.stream()
				.filter(x ->x.skill == skill)
				.filter(x -> StringUtils.isEqual(x.subType, hackCode))
				.collect(Collectors.toCollection(ArrayList::new));
		ArrayList<AbilityData> unlockedAbilities;
		unlockedAbilities = service.playerAbilities.unlockedAbilities.stream()
				.filter(x ->x.skill == skill)
				.filter(x -> StringUtils.isEqual(x.subType, hackCode))
				.collect(Collectors.toCollection(ArrayList::new));

		// An ability found in both lists is kept only as unlocked, so it is not laid out twice.
		discoveredAbilities.removeIf(x -> unlockedAbilities.contains(x));

		ArrayList<AbilityData> allAbilityList = new ArrayList<>();
		allAbilityList.addAll(unlockedAbilities);
		allAbilityList.addAll(discoveredAbilities);

		// The emptiness check comes before the separator, so an empty section draws no separator
		// either.
		if (allAbilityList.isEmpty())
		{
			return yAt;
		}

		// separator
		var lineBreak = ImageBank.instance.getImageUIScaled("ui_linebreak");
		// Centres the separator horizontally in the element; the draw y becomes element-relative
		// by subtracting shape.y.
		var xAt =Utils.half(element.shape.width - lineBreak.getWidth());
		g.drawImage(lineBreak, xAt, yAt - element.shape.y, null);
		yAt += Utils.uiScale(40);

		allAbilityList = allAbilityList.stream()
				.distinct()
				.collect(Collectors.toCollection(ArrayList::new));

		List<AbilityData> _learnedAbilities;

		_learnedAbilities = unlockedAbilities.stream()
				.collect(Collectors.toList());

		List<AbilityData> _discoveredAbilities;

		// when discovered and replaced it will appear in that list, instead just filter it out of discovery then
		_discoveredAbilities = discoveredAbilities.stream()
				.filter(x -> x.unlockInfo.replaces == null)
				.collect(Collectors.toList());

		// concat the lists and sort
		ArrayList<Object> learned = new ArrayList<>();
		learned.addAll(_learnedAbilities);
		learned.addAll(_discoveredAbilities);

		// Unlocked entries are added first, but sorting reorders everything through sortItem, so
		// unlocked and discovered abilities end up interleaved.
		learned = learned.stream()
				.sorted((x, y) -> sort(x, y))
				.collect(Collectors.toCollection(ArrayList::new));

		// The section title is localized through GameContextService.L before drawing.
		return drawCategoryAbility(g, element, learned, xPush, yAt, GameContextService.L("Plant Identification"), discoveredAbilities, unlockedAbilities);
	}


	/**
	 * Follows the same flow as drawPlantsHack for all of the skill's recipes, and adds preview
	 * recipes to the discovered list when showUndiscoveredSkills is set.
	 */
	private int drawRecipes(SkillData skill, UxConcreteElement element, Graphics2D g, int yAt)
	{
		int xPush = 0;

		ArrayList<Recipe> discoveredRecipes;
		discoveredRecipes = service.playerRecipes.discoveredRecipes.stream()
				.filter(x ->x.skill == skill)
				.collect(Collectors.toCollection(ArrayList::new));
		ArrayList<Recipe> unlockedRecipes;
		unlockedRecipes = service.playerRecipes.unlockedRecipes.stream()
				.filter(x ->x.skill == skill)
				.collect(Collectors.toCollection(ArrayList::new));
		
		if (showUndiscoveredSkills)
		{
			var previewRecipes = addPreviewRecipes(skill);
			previewRecipes.removeIf(x ->discoveredRecipes.contains(x));
			previewRecipes.removeIf(x -> unlockedRecipes.contains(x));
			discoveredRecipes.addAll(previewRecipes);
		}

		ArrayList<Recipe> allRecipeList = new ArrayList<>();
		allRecipeList.addAll(unlockedRecipes);
		allRecipeList.addAll(discoveredRecipes);

		if (allRecipeList.isEmpty())
		{
			return yAt;
		}

		// separator
		var lineBreak = ImageBank.instance.getImageUIScaled("ui_linebreak");
		var xAt =Utils.half(element.shape.width - lineBreak.getWidth());
		g.drawImage(lineBreak, xAt, yAt - element.shape.y, null);
		yAt += Utils.uiScale(40);

		allRecipeList = allRecipeList.stream()
				.distinct()
				.collect(Collectors.toCollection(ArrayList::new));

		List<Recipe> _learnedRecipes;

		_learnedRecipes = unlockedRecipes.stream()
				.collect(Collectors.toList());

		List<Recipe> _discoveredRecipes;

		// when discovered and replaced it will appear in that list, instead just filter it out of discovery then
		_discoveredRecipes = discoveredRecipes.stream()
				.filter(x -> x.unlockInfo.replaces == null)
				.collect(Collectors.toList());

		// concat the lists and sort
		ArrayList<Object> learned = new ArrayList<>();
		learned.addAll(_learnedRecipes);
		learned.addAll(_discoveredRecipes);

		learned = learned.stream()
				.sorted((x, y) -> sort(x, y))
				.collect(Collectors.toCollection(ArrayList::new));

		return drawCategory(g, element, learned, xPush, yAt, GameContextService.L("Recipes"), discoveredRecipes, unlockedRecipes);
	}

	/**
	 * Single comparator for mixed AbilityData and Recipe entries. Each side is reduced to its
	 * unlock data and name, then handed to sortItem. Any other type keeps a null unlock and an
	 * empty name, which sortItem places first.
	 */
	private int sort(Object x, Object y)
	{
		// one comparator for both abilities and recipes
		ItemUnlockData xItem = null;
		ItemUnlockData yItem = null;

		String xName = "";
		String yName = "";

		if (x instanceof AbilityData)
		{
			var	abilityData = (AbilityData)x;
			// An upgraded ability sorts by the unlock data and name of the root it replaces, so an
			// upgrade sits where its base ability would.
			abilityData = abilityData.getReplacesRoot();
			xItem = abilityData.unlockInfo;
			xName = abilityData.name;
		}

		if (x instanceof Recipe)
		{
			var recipeData = (Recipe)x;
			xItem = recipeData.unlockInfo;
			xName = recipeData.name;
		}

		if (y instanceof AbilityData)
		{
			var yAbilityData = (AbilityData)y;
			yAbilityData = yAbilityData.getReplacesRoot();
			yItem = yAbilityData.unlockInfo;
			yName = yAbilityData.name;
		}

		if (y instanceof Recipe)
		{
			var yRecipeData = (Recipe)y;
			yItem = yRecipeData.unlockInfo;
			yName = yRecipeData.name;
		}

		return sortItem(xItem, xName, yItem, yName);
	}

	/**
	 * Orders by sortHint, then by the largest of level, points and summed knowledge, then by cost,
	 * then by name. Null unlock data comes first, and entries without unlockRequirements come
	 * before entries that have them.
	 */
	private int sortItem(ItemUnlockData x, String xName, ItemUnlockData y, String yName)
	{
		if (x == null)
		{
			return (y == null) ? 0 : -1;
		}

		// check sortHint if present on both, if hints are not of the same value, skip further sorting
		if (x.sortHint != null && y != null && y.sortHint != null)
		{
			if (!x.sortHint.equals(y.sortHint))
			{
				return Integer.compare(x.sortHint, y.sortHint);
			}
		}

		var xUnlock = x.unlockRequirements;
		if (xUnlock == null)
		{
			// x has no requirements: it goes after a null y, ties with another requirement-free
			// entry, and otherwise comes first.
			return (y == null) ? 1 : (y.unlockRequirements == null ? 0 : -1);
		}
		
		if (y == null)
		{
			return 1;
		}
		
		var yUnlock =y.unlockRequirements;
		if (yUnlock == null)
		{
			return 1;
		}

		// sort based on the summed knowledge points
		var xKnowledge = xUnlock.mysticismPoints + xUnlock.worldlorePoints + xUnlock.philosophyPoints;
		var yKnowledge = yUnlock.mysticismPoints + yUnlock.worldlorePoints + yUnlock.philosophyPoints;

		// Example: x needs level 3 and 5 points with no knowledge, y needs level 4, 2 points and 6
		// knowledge. y has knowledge, so the maxima are 5 and 6 and x comes first, although the
		// cost step alone would compare 5 with 4 and put y first.
		if (xKnowledge > 0 || yKnowledge > 0)
		{
			int result;
			var xMax = Math.max(xUnlock.requiredLevel, xUnlock.requiredPoints);
			var yMax = Math.max(yUnlock.requiredLevel, yUnlock.requiredPoints);		
			xMax = Math.max(xMax,xKnowledge);
			yMax = Math.max(yMax,yKnowledge);
			result = Integer.compare(xMax, yMax);
			if (result !=0)
			{
				return result;
			}
		}

		// sort based on general cost
		var xCost = Math.max(xUnlock.requiredLevel, xUnlock.requiredPoints);
		var yCost = Math.max(yUnlock.requiredLevel, yUnlock.requiredPoints);
		if (xCost !=yCost)
		{
			return Integer.compare(xCost, yCost);
		}

		// TODO localize - maybe add autosort hint? instead?
		return xName.compareTo(yName);
	}


	/**
	 * Lays recipe icons out left to right in rows under a title and adds them to
	 * element.childItems. Returns the y below the last row plus a scaled 30-pixel gap, or yAt
	 * unchanged when items is empty.
	 */
	private int drawCategory(Graphics2D g, UxConcreteElement element, ArrayList<Object> items, int xPush, int yAt, String title, ArrayList<Recipe> discoveredRecipes, ArrayList<Recipe> unlockedRecipes)
	{
		var shape = element.shape; 
		int yIconPush = 0;

		if (items.isEmpty())
		{
			return yAt;
		}

		int padding = Utils.uiScale(22);
		int setPadding = Utils.uiScale(30);
		int setTitlePadding = Utils.uiScale(6);
		int iconPaddingVertical = Utils.uiScale(9);

		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(Color.white);
		// The title x has no shape.x term and the y subtracts shape.y, so the title is placed
		// relative to the element on g.
		g.drawString(title  , xPush + padding +1, yAt  - element.shape.y);
		yAt += setTitlePadding;

		int iconPadding = Utils.uiScale(4);
		var iconSize = Utils.uiScale(42);

		// left / right padding
		var xAt = shape.x + padding + xPush;
		// Rows never reach further than 400 scaled pixels from the element's left edge, even in
		// wider elements.
		var maxWidth = shape.x + shape.width - padding;
		// custom: max width
		if (maxWidth > shape.x + Utils.uiScale(400))
		{
			maxWidth = shape.x + Utils.uiScale(400);
		}

		// calculate horizontal distance an icon plus it's padding takes us
		xAt -= iconSize + iconPadding;
		for (var item : items)
		{
			// advance to next position
			xAt += iconSize + iconPadding;

			// check if we hit the right edge
			if (xAt + iconSize >= maxWidth)
			{
				// carriage return
				xAt = shape.x +padding;
				// linefeed
				yAt += iconSize + iconPaddingVertical;
			}

			if (item instanceof Recipe)
			{
				var recipe = (Recipe) item;

				
				var recipeIcon = new RecipeIcon(service, xAt, yAt +  yIconPush, recipe);
				recipeIcon.setDrawOverride(true);

				// The unlocked state comes from the list passed in, while hasRequirements asks the
				// experience service about this recipe.
				recipeIcon.isUnlocked = unlockedRecipes.contains(item);
				recipeIcon.hasRequirements = service.playerExperienceService.hasRequirements(recipe);
				recipeIcon.disableInteraction = disableInteraction;
				recipeIcon.disableHighlights = disableInteraction;

				// showFaded is set only for unlocked recipes, and becomes true when the recipe
				// service reports no special requirements.
				if (unlockedRecipes.contains(recipe))
				{
					recipeIcon.showFaded = !service.recipeService.hasSpecialRequirements(recipe);
				}			

				element.childItems.add(recipeIcon);
			}
		}

		return yAt + iconSize + setPadding;
	}

	/**
	 * Ability version of drawCategory with the same row layout. Here the paddings and the 400
	 * width cap are plain pixel values, and only the icon size and gap are scaled. Each icon is a
	 * HotbarIcon carrying unlock content.
	 */
	private int drawCategoryAbility(Graphics2D g, UxConcreteElement element, ArrayList<Object> items, int xPush, int yAt, String title, ArrayList<AbilityData> discoveredAbilities, ArrayList<AbilityData> unlockedAbilities)
	{
		var shape = element.shape; 
		int yIconPush = 0;

		if (items.isEmpty())
		{
			return yAt;
		}

		int padding = 22;
		int setPadding = 30;
		int setTitlePadding = 6;
		int iconPaddingVertical = 9;

		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(Color.white);
		g.drawString(title  , xPush + padding +1, yAt  - element.shape.y);
		yAt += setTitlePadding;

		int iconPadding = Utils.uiScale(4);
		var iconSize = Utils.uiScale(42);

		// left / right padding
		var xAt = shape.x + padding + xPush;
		var maxWidth = shape.x + shape.width - padding;
		// custom: max width
		if (maxWidth > shape.x + 400)
		{
			maxWidth = shape.x + 400;
		}

		// calculate horizontal distance an icon plus it's padding takes us
		xAt -= iconSize + iconPadding;
		for (var item : items)
		{
			// advance to next position
			xAt += iconSize + iconPadding;

			// check if we hit the right edge
			if (xAt + iconSize >= maxWidth)
			{
				// carriage return
				xAt = shape.x +padding;
				// linefeed
				yAt += iconSize + iconPaddingVertical;
			}

			if (item instanceof AbilityData)
			{
				var ability = (AbilityData) item;
				var abilityWrapper = service.abilityService.getWrapper(ability);
				var abilityIcon = new HotbarIcon(xAt, yAt + yIconPush, service, false, null);
				abilityIcon.disableInteraction = disableInteraction;
				abilityIcon.setDrawOverride(true);

				// replacer is the first discovered ability whose unlockInfo.replaces is this exact
				// instance, or null; the content receives it along with the unlocked flag.
				final var replacer = discoveredAbilities.stream()
						.filter(x -> x.unlockInfo.replaces == ability)
						.findFirst()
						.orElse(null);

				final var isUnlocked = unlockedAbilities.contains(item);
				UnlockAbilityHotbarIconContent content = new UnlockAbilityHotbarIconContent(service, isUnlocked, abilityWrapper, replacer);
				content.disableHighlights = disableInteraction;
				abilityIcon.content = content;

				element.childItems.add(abilityIcon);
			}

		}

		return yAt + iconSize + setPadding;
	}

	/**
	 * Paints one connector node image onto g, centred on its grid cell, and greys it when its
	 * neighbour tests or requirements are not met.
	 */
	private void drawNode(SkillData skill, SkillTreeNode node, UxConcreteElement element, Graphics2D g, int yAt)
	{
		var requirementsService = service.requirementsService;
		// local key for this image
		// note: icons are not DPI scaled individually anymore, they are pre-scaled with the master *ui_scale* flag
		var imageKeyResult = getNodeKey(node);
		boolean shouldDesaturate = imageKeyResult.shouldDesaturate;

		// exceptions for special case images where the metadata does not know about the point of applying the desaturation
		if (node.type == SkillTreeNodeType.JumpUp ||
				node.type == SkillTreeNodeType.Type01Or ||
				node.type == SkillTreeNodeType.Type01Straight ||
				node.type == SkillTreeNodeType.Type02Or ||
				node.type == SkillTreeNodeType.Type02Straight ||
				node.type == SkillTreeNodeType.Type02Flip ||
				node.type == SkillTreeNodeType.Type03Or ||
				node.type == SkillTreeNodeType.Type04Or ||
				node.type == SkillTreeNodeType.Tri ||
				node.type == SkillTreeNodeType.StraightDown ||
				node.type == SkillTreeNodeType.Square)
		{
			//empty
		}
		else
		{
			shouldDesaturate = shouldDesaturate || !requirementsService.requirementTest(node, skill);
		}

		var position =getIconPosition(element, yAt, node.x, node.y);

		// Will need to adjust size for non-strait edge spots
		// center image on skill point
		var nodeOffSet = Utils.half((double) nodeSize);
		var iconSizeHalf = Utils.half((double) iconSize);
		int xOffset = -element.shape.x + Utils.uiScale(-nodeOffSet + iconSizeHalf - 1);
		int yOffset = -element.shape.y + Utils.uiScale(-nodeOffSet + iconSizeHalf - 1);

		// retrieve image and handle missing
		var image = ImageBank.instance.getImageUIScaledSafe(imageKeyResult.imageKey);
		// When the image is missing, the node is skipped and nothing is drawn.
		if (image == null)
		{
			return;
		}

		if (shouldDesaturate)
		{
			image = GraphicsUtility.desaturateImage(image, 1);	
		}

		g.drawImage(image, xOffset + position.x, yOffset + position.y, null);
	}

	/**
	 * Pairs the image key chosen for a node with whether it must be drawn greyed; the one-argument
	 * constructor leaves the node in full colour.
	 */
	class NodeKeyResult
	{
		String imageKey;
		boolean shouldDesaturate;
		public NodeKeyResult(String imageKey, boolean shouldDesaturate)
		{
			super();
			this.imageKey = imageKey;
			this.shouldDesaturate = shouldDesaturate;
		}
		
		public NodeKeyResult(String imageKey)
		{
			super();
			this.imageKey = imageKey;
			this.shouldDesaturate = false;
		}
	}

	/**
	 * Builds the image key from node.type.key plus a suffix chosen by which neighbour tests pass,
	 * and a null neighbour counts as failing. When every tested neighbour fails, the key gets _01
	 * and is greyed; Type02Flip is the exception and keeps the bare key. Unlisted types return the
	 * bare key in full colour.
	 */
	private NodeKeyResult getNodeKey(SkillTreeNode node)
	{
		String _u = "_";
		var imageKey = node.type.key;

		// Example: south passing with east failing gives the key plus _03, and both passing gives
		// _01.
		if (node.type == SkillTreeNodeType.Type01Or)
		{
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			
			boolean east = false;
			if (node.east != null)
			{
				east = node.east.test();
			}

			if (!south && !east)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && east)
			{
				imageKey = imageKey + _u + "01";
			}

			if (east && !south)
			{
				imageKey = imageKey + _u + "02";
			}

			if (!east && south)
			{
				imageKey = imageKey + _u + "03";
			}

			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.Type01Straight)
		{
			// In this type, south alone or together with east maps to _01, and only a lone east
			// gets _02.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			boolean east = false;
			if (node.east != null)
			{
				east = node.east.test();
			}

			if (!south && !east)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && east)
			{
				imageKey = imageKey + _u + "01";
			}

			if (!east && south)
			{
				imageKey = imageKey + _u + "01";
			}

			if (east && !south)
			{
				imageKey = imageKey + _u + "02";
			}

			return new NodeKeyResult(imageKey);

		}
		else if (node.type == SkillTreeNodeType.Type02Flip)
		{
			// Only south is tested; when it fails, the bare key with no suffix is greyed.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			
			if (!south)
			{
				return new NodeKeyResult(imageKey, true);
			}
			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.Type02Straight)
		{
			// Mirror of Type01Straight, with west in place of east.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			boolean west = false;
			if (node.west != null)
			{
				west = node.west.test();
			}

			if (!south && !west)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && west)
			{
				imageKey = imageKey + _u + "01";
			}

			if (!west && south)
			{
				imageKey = imageKey + _u + "01";
			}

			if (west && !south)
			{
				imageKey = imageKey + _u + "02";
			}

			return new NodeKeyResult(imageKey);

		}
		else if (node.type == SkillTreeNodeType.Type02Or)
		{
			// Unlike Type04Or, a lone south here gets _02 and a lone west gets _03.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			
			boolean west = false;
			if (node.west != null)
			{
				west = node.west.test();
			}

			if (!south && !west)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && west)
			{
				imageKey = imageKey + _u + "01";
			}

			if (!west && south)
			{
				imageKey = imageKey + _u + "02";
			}

			if (west && !south)
			{
				imageKey = imageKey + _u + "03";
			}

			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.Type03Or)
		{
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			
			boolean east = false;
			if (node.east != null)
			{
				east = node.east.test();
			}

			if (!south && !east)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && east)
			{
				imageKey = imageKey + _u + "01";
			}

			if (east && !south)
			{
				imageKey = imageKey + _u + "02";
			}

			if (!east && south)
			{
				imageKey = imageKey + _u + "03";
			}

			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.Type04Or)
		{
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}
			
			boolean west = false;
			if (node.west != null)
			{
				west = node.west.test();
			}

			if (!south && !west)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (south && west)
			{
				imageKey = imageKey + _u + "01";
			}

			if (west && !south)
			{
				imageKey = imageKey + _u + "02";
			}

			if (!west && south)
			{
				imageKey = imageKey + _u + "03";
			}		

			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.JumpUp)
		{
			// Only east and west are tested: both give _01, east alone gives _02 and west alone
			// gives _03.
			boolean east = false;
			if (node.east != null)
			{
				east = node.east.test();
			}
			
			boolean west = false;
			if (node.west != null)
			{
				west = node.west.test();
			}

			if (!east && !west)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (east && west)
			{
				imageKey = imageKey + _u + "01";
			}

			if (east && !west)
			{
				imageKey = imageKey + _u + "02";
			}

			if (!east && west)
			{
				imageKey = imageKey + _u + "03";
			}		

			return new NodeKeyResult(imageKey);
		}
		else if (node.type == SkillTreeNodeType.StraightDown)
		{
			// A lone north picks _02, and any passing south picks _01.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}

			boolean north = false;
			if (node.north != null)
			{
				north = node.north.test();
			}

			if (!north && !south)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (north && !south)
			{
				return new NodeKeyResult(imageKey + _u + "02");
			}

			return new NodeKeyResult(imageKey + _u + "01");
		}
		else if (node.type == SkillTreeNodeType.Square)
		{
			// Same mapping as StraightDown.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}

			boolean north = false;
			if (node.north != null)
			{
				north = node.north.test();
			}

			if (!north && !south)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (north && !south)
			{
				return new NodeKeyResult(imageKey + _u + "02");
			}

			return new NodeKeyResult(imageKey + _u + "01");

		}
		else if (node.type == SkillTreeNodeType.Tri)
		{
			// Each of the seven non-empty combinations of west, south and east has its own suffix;
			// for example, west and east without south gives _07.
			boolean south = false;
			if (node.south != null)
			{
				south = node.south.test();
			}

			boolean west = false;
			if (node.west != null)
			{
				west = node.west.test();
			}

			boolean east = false;
			if (node.east != null)
			{
				east = node.east.test();
			}

			if (!south && !west && !east)
			{
				return new NodeKeyResult(imageKey + _u + "01", true);
			}

			if (west && south && east)
			{
				imageKey = imageKey + _u + "01";
			}

			if (west && !south && !east)
			{
				imageKey = imageKey + _u + "02";
			}

			if (!west && south && !east)
			{
				imageKey = imageKey + _u + "03";
			}

			if (!west && !south && east)
			{
				imageKey = imageKey + _u + "04";
			}

			if (west && south && !east)
			{
				imageKey = imageKey + _u + "05";
			}

			if (!west && south && east)
			{
				imageKey = imageKey + _u + "06";
			}

			if (west && !south && east)
			{
				imageKey = imageKey + _u + "07";
			}
			return new NodeKeyResult(imageKey);
		}
		// no exception
		return new NodeKeyResult(imageKey);
	}

	/**
	 * Paints one straight connection between two grid cells onto g using a cropped connector
	 * image, greyed when requirementTest fails. Falls back to drawConnectionBackup when the image
	 * is missing.
	 */
	private void drawConnection(SkillData skill, SkillTreeConnection connect, UxConcreteElement element, Graphics2D g, int yAt, ArrayList<AbilityData> discoveredAbilities, ArrayList<AbilityData> unlockedAbilities)
	{
		var requirementsService = service.requirementsService;

		var startPosition = getIconPosition(element, yAt, connect.startX, connect.startY);
		var endPosition = getIconPosition(element, yAt, connect.endX, connect.endY);
		int removeAmount = Utils.uiScale(6);

		BufferedImage image = null;
		String imageKey;

		// Tuple holds boxed Integers, so equals compares values; == would compare references and
		// can fail outside the small cached range.
		if (startPosition.y.equals(endPosition.y))
		{
			// horizontal connection
			imageKey = "connect_horizontal";

			image = ImageBank.instance.getImageUIScaledSafe(imageKey);

			// handle failure to retrieve image by retreating to old rectangle drawing
			if (image == null)
			{
				drawConnectionBackup(skill, connect, element, g, yAt, discoveredAbilities, unlockedAbilities);
				return;
			}

			// Example at scale 1: cells 100 pixels apart give 2 + 100 - 12 = 90 pixels, trimming 6
			// at each end, capped at the image width. The span must stay positive for getSubimage.
			int width = 2 + Math.abs(endPosition.x - startPosition.x) - removeAmount*2;
			width = Math.min(width, image.getWidth());

			image = image.getSubimage(0, 0, width, image.getHeight());

		}
		else
		{
			// vertical connection
			imageKey = "connect_vertical";

			image = ImageBank.instance.getImageUIScaledSafe(imageKey);
			// handle failure to retrieve image by retreating to old rectangle drawing
			if (image == null)
			{
				drawConnectionBackup(skill, connect, element, g, yAt, discoveredAbilities, unlockedAbilities);
				return;
			}

			int height = 2 + Math.abs(endPosition.y - startPosition.y) - removeAmount*2;
			height = Math.min(height, image.getHeight());

			image = image.getSubimage(0, 0, image.getWidth(), height);
		}

		boolean hasRequirements = requirementsService.requirementTest(connect, skill);
		if (!hasRequirements)
		{
			image = GraphicsUtility.desaturateImage(image, 1);
		}

		// center image on skill point
		int iconSizeHalf = Utils.uiScale(21.0);
		int xOffset = -element.shape.x + iconSizeHalf;
		int yOffset = -element.shape.y + iconSizeHalf;

		// Endpoints that differ in both x and y match neither branch, so such a connection is not
		// painted.
		if (startPosition.x.equals(endPosition.x))
		{
			// vertical
			g.drawImage(image, xOffset + startPosition.x -3, yOffset + Math.min(startPosition.y, endPosition.y) + removeAmount - 1, null);

		}
		else if (startPosition.y.equals(endPosition.y))
		{
			// horizontal
			g.drawImage(image, xOffset + Math.min(startPosition.x, endPosition.x) + removeAmount -1, yOffset + startPosition.y -3 , null);
		}
	}

	/**
	 * Draws the same connection as a filled bar 3 pixels thick, in one colour when requirementTest
	 * fails and another when it passes. Like the image path, it trims removeAmount from each end.
	 */
	private void drawConnectionBackup(SkillData skill, SkillTreeConnection connect, UxConcreteElement element, Graphics2D g, int yAt, ArrayList<AbilityData> discoveredAbilities, ArrayList<AbilityData> unlockedAbilities)
	{
		var requirementsService = service.requirementsService;

		var startPosition = getIconPosition(element, yAt, connect.startX, connect.startY);
		var endPosition = getIconPosition(element, yAt, connect.endX, connect.endY);

		boolean hasRequirements = requirementsService.requirementTest(connect, skill);

		if (!hasRequirements)
		{
			g.setColor(new Color(0xB9B9B9));
		}
		else
		{
			g.setColor(new Color(0x7CD929));
		}

		int removeAmount = Utils.uiScale(6);

		// center image on skill point
		int iconSizeHalf = Utils.uiScale(21.0);
		int xOffset = -element.shape.x + iconSizeHalf;
		int yOffset = -element.shape.y + iconSizeHalf;

		if (startPosition.x.equals(endPosition.x))
		{
			// vertical
			int width = 3;
			// The -1 offset centres the 3-pixel bar on the line through the cell centres.
			int height = Math.abs(endPosition.y - startPosition.y) - removeAmount*2;
			g.fillRect(xOffset + startPosition.x - 1, yOffset + Math.min(startPosition.y, endPosition.y) + removeAmount, width, height);

		}
		else if (startPosition.y.equals(endPosition.y))
		{
			// horizontal
			int width = Math.abs(endPosition.x - startPosition.x) - removeAmount*2 ;
			int height = 3;
			g.fillRect(xOffset + Math.min(startPosition.x, endPosition.x) + removeAmount, yOffset + startPosition.y-1, width, height);
		}
	}

	/**
	 * Places the icon for one tree slot as a HotbarIcon child of element and returns its top y, or
	 * -1 when the ability is hidden.
	 */
	private int drawAbility(SkillData skill, SkillTreePlacement placement, UxConcreteElement element, Graphics2D g, int yAt, ArrayList<AbilityData> discoveredAbilities, ArrayList<AbilityData> unlockedAbilities)
	{
		var abilityService = service.abilityService;

		// remap on upgrades
		var position =getIconPosition(element, yAt, placement.x, placement.y);
		AbilityData ability = placement.ability;
		var finalAbility = ability;

		// If an unlocked ability traces back through getReplacesRoot to this slot's ability, the
		// first such upgrade in unlockedAbilities takes over the slot.
		var replacesAbility =unlockedAbilities.stream()
				.filter(x -> x.getReplacesRoot().equals(finalAbility))
				.findFirst()
				.orElse(null);

		if (replacesAbility != null)
		{
			ability = replacesAbility;
		}

		final var isUnlocked = service.playerAbilities.isAbilityUnlocked(ability.key);
		final var isDiscovered = service.playerAbilities.isAbilityDiscovered(ability.key);
		// Visibility is checked by key against the player's state for the ability actually shown,
		// which may be an upgrade.
		if (!isUnlocked && !isDiscovered && !showUndiscoveredSkills)
		{
			return -1;
		}

		var abilityWrapper = abilityService.getWrapper(ability);
		var abilityIcon = new HotbarIcon(position.x, position.y, service, false, null);
		abilityIcon.disableInteraction = disableInteraction;
		abilityIcon.setDrawOverride(true);

		var finalAbility1 = ability;
		final var replacer = discoveredAbilities.stream()
				.filter(x -> x.unlockInfo.replaces == finalAbility1)
				.findFirst()
				.orElse(null);

		UnlockAbilityHotbarIconContent content = new UnlockAbilityHotbarIconContent(service, isUnlocked, abilityWrapper, replacer);
		content.disableHighlights = disableInteraction;
		content.drawSkillTreeBorder = true;

		// A base ability gets a faded border until it is unlocked; an ability that replaces
		// another never gets a faded border.
		var replaces = ability.getReplaces();
		if (replaces == null)
		{
			content.drawSkillTreeBorderFaded = !unlockedAbilities.contains(ability);
		}
		else
		{
			content.drawSkillTreeBorderFaded = false;
		}

		abilityIcon.content = content;

		// debug ability coordinates
		if (GameSettings.showAbilityCoordinates)
		{
			// The debug label shows the slot's grid coordinates as x,y.
			content.debugText = StringUtils.friendlyDisplay(placement.x, 2) + "," + StringUtils.friendlyDisplay(placement.y, 2);
		}

		element.childItems.add(abilityIcon);
		return position.y;
	}

	/**
	 * Turns 1-based grid coordinates, fractions allowed, into a position in element.shape space.
	 * iconsPerRow columns fill the element width, and the space left after the icons and side
	 * padding is shared by the gaps between them.
	 */
	private Tuple<Integer, Integer> getIconPosition(UxConcreteElement element, int yAt, double gridX, double gridY)
	{
		int areaTopPadding = 0;
		int scaled_iconSize = Utils.uiScale(iconSize);
		int scaled_sidePadding = Utils.uiScale(areaSidePadding);
		int scaled_iconRequiredWidth = (scaled_iconSize * iconsPerRow);
		int scaled_remainderWidth = element.shape.width;
		scaled_remainderWidth -=scaled_iconRequiredWidth;
		scaled_remainderWidth -= scaled_sidePadding *2;

		// Example at scale 1 and width 400: icons take 210 and padding takes 40, leaving 150 for
		// four gaps of 37.5. gridX 3 then lands at 20 + floor(2 * 79.5) = 179 from the left edge.
		// An element that is too narrow gets zero-width gaps.
		double scaled_IconSidePadding = scaled_remainderWidth / (iconsPerRow - 1.0);
		if (scaled_IconSidePadding < 0)
		{
			scaled_IconSidePadding = 0;
		}

		int scaled_IconTopPadding = Utils.uiScale(iconTopPadding);

		int xAt = element.shape.x + scaled_sidePadding; // this is left + areaSidePadding
		xAt += Math.floor((gridX - 1) * (scaled_iconSize + scaled_IconSidePadding));// advance to next position
		// Rows are one icon plus 42 scaled pixels apart, so gridY 2 sits 84 pixels below yAt at
		// scale 1.
		yAt += Math.floor((gridY - 1) * (scaled_iconSize + scaled_IconTopPadding));

		yAt += Utils.uiScale(areaTopPadding);// add top padding

		return new Tuple<Integer, Integer>(xAt, yAt);
	}

	/**
	 * Collects every bank recipe of this skill whose unlockInfo has autoDiscover 0; entries
	 * without unlockInfo are left out.
	 */
	private ArrayList<Recipe> addPreviewRecipes(SkillData skill)
	{
		return RecipeBank.instance.items.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoDiscover == 0)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Collects every bank ability of this skill whose unlockInfo has autoDiscover 0; entries
	 * without unlockInfo are left out.
	 */
	private ArrayList<AbilityData> addPreviewAbilities(SkillData skill)
	{
		return AbilityBank.instance.abilities.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoDiscover == 0)
				.collect(Collectors.toCollection(ArrayList::new));
	}
}
