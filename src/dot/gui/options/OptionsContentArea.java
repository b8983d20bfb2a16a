/*
 * Builds the controls for one settings category inside a scrolling pane and holds edits until they
 * are committed. setCategoryControls removes the previous controls, groups the category's options
 * by subcategory and calls the add methods, which place each control at a running y position. Each
 * control is registered both as a child for drawing and in a per-type list. cacheChanges copies
 * every listed control's value into changedOptions, so a later rebuild starts from those values
 * instead of the stored ones. applyCachedChanges writes them to the options service and may return
 * a restart popup.
 */
package dot.gui.options;

import dot.GameContextService;
import dot.controls.KeyBinding;
import dot.controls.KeyBindings;
import dot.data.MapZone;
import dot.deployment.localization.JavaScanner;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.TooltipCreator;
import dot.gui.controls.dropdownmenu.DropDownMenu;
import dot.gui.controls.dropdownmenu.DropDownMenuOption;
import dot.gui.controls.fielddescription.FieldDescription;
import dot.gui.controls.keyselect.KeySelectControl;
import dot.gui.controls.slider.SliderControl;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.controls.toggle.ToggleControl;
import dot.gui.options.events.OptionChangedEvent;
import dot.gui.popup.PopupPane;
import dot.options.DefinedOption;
import dot.options.DefinedOptionDropDown;
import dot.options.DefinedOptionItem;
import dot.options.DefinedOptionKeyControl;
import dot.options.DefinedOptionSlider;
import dot.options.DefinedOptionToggle;
import dot.options.OptionsService;

import dalrovel.ICommandValue;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPaddle;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OptionsContentArea extends ScrollPane
{
    private final GameContextService service;
	/**
	 * Per-type control lists for the current category; setCategoryControls clears them and
	 * cacheChanges reads them.
	 */
	public ArrayList<DropDownMenu> optionMenus;
	public ArrayList<ToggleControl> optionToggles;
	public ArrayList<SliderControl> optionSliders;
	public ArrayList<KeySelectControl> keySelectControls;
	/**
	 * Pending values keyed by option key, held as strings ("true"/"false", integers, key codes);
	 * rebuilds do not clear it, so entries from other categories stay.
	 */
	public HashMap<String,String> changedOptions;
	/**
	 * Set at the end of setCategoryControls; stays zero until the first layout.
	 */
	private int contentHeight;
	public OptionsContentArea(GameContextService service, int x, int y, int width, int height, Color backgroundColor)
    {
		super(x,y,width,height,backgroundColor, Utils.uiScale(14));
		showScrollBarAlways = false;
		drawBorder = false;
		scrollSpeed = Utils.uiScale(2);
		optionMenus = new ArrayList<>();
		optionToggles = new ArrayList<>();
		optionSliders = new ArrayList<>();
		keySelectControls = new ArrayList<>();
		changedOptions = new HashMap<>();
        this.service = service;
    }
	
	@Override
	protected int getContentsHeight() {
		return contentHeight;
	}
	@Override
	protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
		GraphicsUtility.setRenderingTips(g);
		ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
		for (UxElement item : clonedList) {
			item.overrideDraw(g, xStart, yStart);
		}
	}
	@Override
	protected void _scrolled(int scrollAmount) {
		// no-op
	}
	/**
	 * The label takes the first 140 scaled pixels and the slider sits to its right; a pending
	 * value wins over the stored one, and an unparsable pending value falls back to 0.
	 */
	public void addSlider(DefinedOptionSlider option,int xAt,int yAt) {
        FieldDescription descriptionControl = new FieldDescription(service, xAt, yAt, Utils.uiScale(140), option.getDisplayName(), option.name, option.toolTipText);
		descriptionControl.setDrawOverride(true);
		childItems.add(descriptionControl);
		int currentValue = option.currentValue;
		if (changedOptions.containsKey(option.key))
			currentValue = Utils.parseInt(changedOptions.get(option.key), 0);
        SliderControl slider = new SliderControl(xAt + Utils.uiScale(140),yAt, option.key, currentValue, option);
		slider.onChange = () -> {
            service.soundService.playSound("click_1");
            EventBus.fire(new OptionChangedEvent());
		};
		slider.setDrawOverride(true);
		childItems.add(slider);
		optionSliders.add(slider);
	}
	/**
	 * The toggle comes first and its label starts 30 scaled pixels to the right; a pending string,
	 * if present, is parsed as the boolean state.
	 */
	public void addToggle(DefinedOptionToggle option,int xAt,int yAt) {
		String selectedItem = option.getSelectedItem();
		if (changedOptions.containsKey(option.key))
			selectedItem = changedOptions.get(option.key);
		boolean value = Utils.parseBoolean(selectedItem);
		ToggleControl toggle = new ToggleControl(xAt,yAt, option.key, value);
		toggle.onChange = () -> {
            EventBus.fire(new OptionChangedEvent());
            service.soundService.playSound("ui_tight_26");
		};
		toggle.setDrawOverride(true);
		childItems.add(toggle);
		optionToggles.add(toggle);
		xAt += Utils.uiScale(30);
        FieldDescription descriptionControl = new FieldDescription(service, xAt, yAt, Utils.uiScale(140), option.getDisplayName(), option.name, option.toolTipText);
		descriptionControl.setDrawOverride(true);
		// Clicking the label flips the toggle, so the whole row acts as the switch.
		descriptionControl.onClick = () -> toggle.toggle();
		childItems.add(descriptionControl);
	}
	/**
	 * Lays out a label, the primary key selector and, when alt is given, a second selector for the
	 * alternate binding on the same row.
	 */
	public void addKeyControl(DefinedOptionKeyControl option, DefinedOptionKeyControl alt, int xAt,int yAt) {
        FieldDescription descriptionControl = new FieldDescription(service, xAt, yAt, Utils.uiScale(140), option.getDisplayName(), option.name, option.toolTipText);
		descriptionControl.setDrawOverride(true);
		childItems.add(descriptionControl);
		String selectedItem = option.getSelectedItem();
		if (changedOptions.containsKey(option.key))
			selectedItem = changedOptions.get(option.key);
		// A missing or unparsable value becomes -1, the same code clearMatching writes to unbind a
		// control.
		int value = Utils.parseInt(selectedItem,-1);
		// Shared by both selectors of this row. Given a key code, it unbinds every registered
		// selector that has allowSame off and holds that code. It reads keySelectControls when it
		// runs, so it also reaches selectors added later in the same build.
		ICommandValue<Integer> clearMatching = keyCode -> {
			for (KeySelectControl keySelectControl : keySelectControls) {
				if (!keySelectControl.allowSame)
					if (keySelectControl.keyCode == keyCode)
						keySelectControl.setKeyCode(-1);
			}
		};
		KeySelectControl control = new KeySelectControl(service, xAt + Utils.uiScale(140),yAt, option.key, value, clearMatching);
		control.onChange = () -> {
            EventBus.fire(new OptionChangedEvent());
            service.soundService.playSound("ui_tight_26");
		};
		if (option.allowSameKey) {
			control.allowSame = true;
		}
		control.setDrawOverride(true);
		childItems.add(control);
		keySelectControls.add(control);
		// The alternate selector's x is the primary's x plus the primary's width plus 10 scaled
		// pixels.
		if (alt != null) {
			selectedItem = alt.getSelectedItem();
			if (changedOptions.containsKey(alt.key))
				selectedItem = changedOptions.get(alt.key);
			value = Utils.parseInt(selectedItem,-1);
			KeySelectControl control2 = new KeySelectControl(service, xAt + Utils.uiScale(140) + control.shape.width + Utils.uiScale(10),yAt, alt.key, value, clearMatching);
			control2.onChange = () -> {
                EventBus.fire(new OptionChangedEvent());
                service.soundService.playSound("ui_tight_26");
			};
			if (alt.allowSameKey) {
				control2.allowSame = true;
			}
			control2.setDrawOverride(true);
			childItems.add(control2);
			keySelectControls.add(control2);
		}
	}
	/**
	 * Each item's enabled state is read once here and decides its tooltip, so the menu shows
	 * availability as of this build.
	 */
	public void addDropDown(DefinedOptionDropDown option,int xAt,int yAt) {
        OptionsService optionsService = service.optionsService;
		if (!option.hideName) {
            FieldDescription descriptionControl = new FieldDescription(service, xAt, yAt, Utils.uiScale(140), option.getDisplayName(), option.name, option.toolTipText);
			descriptionControl.setDrawOverride(true);
			childItems.add(descriptionControl);
		}
		ArrayList<DropDownMenuOption> dropDownOptions = new ArrayList<>();
		for (DefinedOptionItem optionItem : option.items) {
            boolean enabled = optionItem.isEnabled();
            TooltipCreator tooltip = optionItem.provideTooltip(enabled);
			DropDownMenuOption dropDownOption = new DropDownMenuOption(optionItem.description, optionItem.key, enabled, tooltip);
			dropDownOptions.add(dropDownOption);
		}
		// The stored selection comes from the options service by key; a pending value, if present,
		// replaces it.
		String selectedItem = optionsService.getOptionSelectedKey(option.key);
		if (changedOptions.containsKey(option.key))
			selectedItem = changedOptions.get(option.key);
		// With no label, the menu moves 5 pixels left and, below, gains 40 pixels of width to fill
		// the space.
		if (!option.hideName)
			xAt += Utils.uiScale(140);
		else
			xAt -= Utils.uiScale(5);
		DropDownMenu optionMenu = new DropDownMenu(xAt, yAt, option.key, dropDownOptions, selectedItem, null);
		optionMenu.onChange = () -> {
            service.soundService.playSound("ui_tight_26");
            EventBus.fire(new OptionChangedEvent());
		};
		if (option.hideName)
			optionMenu.shape.width += Utils.uiScale(40);
		optionMenu.setDrawOverride(true);
		childItems.add(optionMenu);
		optionMenus.add(optionMenu);
	}
	/**
	 * Overwrites only the keys of the controls now shown; keys cached from other categories stay
	 * as they were.
	 */
	void cacheChanges() {
		for (DropDownMenu optionMenu : optionMenus) {
			changedOptions.put(optionMenu.key, optionMenu.selected.key);
		}
		for (ToggleControl toggle : optionToggles) {
			// Written as "true"/"false" so that addToggle can parse it back on the next build.
			changedOptions.put(toggle.key, "" + toggle.isEnabled);
		}
		for (SliderControl slider : optionSliders) {
			changedOptions.put(slider.key, "" + slider.currentValue);
		}
		for (KeySelectControl control : keySelectControls) {
			changedOptions.put(control.key, "" + control.keyCode);
		}
	}
	/**
	 * Rebuilds the pane for one category: reset scroll, remove old controls, then stack an
	 * optional reset button, subcategory headings and one 30-pixel row per option, with 20 extra
	 * pixels after each subcategory.
	 */
	public void setCategoryControls(String categoryKey) {
		ArrayList<DefinedOption> definedOptions = service.optionsService.definedOptions;
		setPixelsScrolled(0);
		// Scroll paddles are kept because they belong to the pane rather than to a category.
		childItems.removeIf( x -> !(x instanceof ScrollPaddle));
		optionMenus.clear();
		optionSliders.clear();
		optionToggles.clear();
		keySelectControls.clear();
		int xAt = shape.x + Utils.uiScale(15);
		int yAt = shape.y + DefinedUIConstants.getScaledContentAreaSmallPadding();
		for (DefinedOption option : definedOptions) {
			option.refreshText();
		}
		List<DefinedOption> matchingOptions = definedOptions.stream().filter(x -> x.category.equals(categoryKey)).collect(Collectors.toList());
		// Key controls whose key ends in "Alt" get no row of their own; each is found again by
		// primary key plus "Alt" (moveUp pairs with moveUpAlt) and shares the primary's row.
		List<DefinedOption> altItems = matchingOptions.stream().filter(x -> x instanceof DefinedOptionKeyControl)
				.filter( x -> x.key.endsWith("Alt")).collect(Collectors.toList());
		matchingOptions.removeAll(altItems);
		// distinct on this ordered list keeps first-appearance order, so subcategories show in
		// definition order.
		List<LocalizableText> subCategories = matchingOptions.stream().map( x-> x.subCategory).distinct().collect(Collectors.toList());
		yAt = addResetButtonIfRequired(matchingOptions, xAt, yAt);
		for (LocalizableText subCategory : subCategories) {
			// A subcategory with a blank key gets no heading, but its options still appear.
			if (!subCategory.isBlankKey()) {
				TextControl field = new TextControl(xAt - Utils.uiScale(5), yAt, subCategory);
				field.textFont = Utils.uiScale(DefinedFonts.Text18Bold);
				field.setDrawOverride(true);
				childItems.add(field);
				yAt += Utils.uiScale(30);
			}
			List<DefinedOption> subCategoryOptions = matchingOptions.stream().filter( x -> x.subCategory.equals(subCategory)).collect(Collectors.toList());
			for (DefinedOption option : subCategoryOptions) {
				if (option.aboveText != null) {
					// The note moves up 8 pixels and then 32 down, a net 24 before the option's
					// own row.
					yAt -= Utils.uiScale(8);
					TextControl field = new TextControl(xAt - Utils.uiScale(5), yAt, option.aboveText);
					field.setDrawOverride(true);
					field.textFont = Utils.uiScale(DefinedFonts.Text15);
					field.textColor = DefinedColors.FadedText;
					childItems.add(field);
					yAt += Utils.uiScale(32);
				}
				if (option instanceof DefinedOptionDropDown optionDropDown) {
					addDropDown(optionDropDown, xAt + Utils.uiScale(6), yAt);
				} else if (option instanceof DefinedOptionToggle optionToggle) {
					addToggle(optionToggle, xAt + Utils.uiScale(6), yAt);
				} else if (option instanceof DefinedOptionSlider optionSlider) {
					addSlider(optionSlider, xAt + Utils.uiScale(6), yAt);
				} else if (option instanceof DefinedOptionKeyControl keyControl) {
					// altCast is null when no alternate exists, and addKeyControl then draws only
					// the primary selector.
					DefinedOptionKeyControl altCast = (DefinedOptionKeyControl) altItems.stream().filter(x -> x.key.equals(option.key + "Alt")).findFirst().orElse(null);
					addKeyControl(keyControl, altCast, xAt + Utils.uiScale(6), yAt);
				}
				yAt += Utils.uiScale(30);
			}
			yAt += Utils.uiScale(20);
		}
		// Stored relative to the pane's top, so the scroll range covers everything laid out,
		// including the last 20-pixel gap.
		contentHeight = yAt - shape.y;
		refreshScrollbar(false);
	}

	/**
	 * Adds the button only when the category has key controls; it returns the y below the button
	 * (26 + 8 scaled pixels), or yAt unchanged.
	 */
	private int addResetButtonIfRequired(List<DefinedOption> matchingOptions, int xAt, int yAt) {
		boolean hasKeys = matchingOptions.stream().anyMatch( x -> x instanceof DefinedOptionKeyControl);
		if (!hasKeys)
			return yAt;
		ComplexButton resetButton = new ComplexButton(service, GameContextService.L("Reset controls"), () -> {
			// The reset first sets any disableMouseMovement toggle in this category to off by
			// writing the field directly, so that toggle's onChange is not called.
			ToggleControl disableMouse = optionToggles.stream().filter(x -> x.key.equals("disableMouseMovement")).findFirst().orElse(null);
			if (disableMouse != null)
				disableMouse.isEnabled = false;
			// Defaults come from a fresh KeyBindings; entries without a selector in this category
			// are skipped. Values change only in the controls until they are cached and applied.
			KeyBindings defaults = new KeyBindings();
			for (Map.Entry<String, KeyBinding> defaultKey : defaults.keys.entrySet()) {
				KeySelectControl matching = keySelectControls.stream().filter(x -> x.key.equals(defaultKey.getKey())).findFirst().orElse(null);
				if (matching == null)
					continue;
				matching.setKeyCode(defaultKey.getValue().keyCode);
			}
            EventBus.fire(new OptionChangedEvent());
		});
		resetButton.setDrawOverride(true);
		int buttonWidth = Utils.uiScale(120);
		int buttonHeight = Utils.uiScale(26);
		resetButton.shape.y = yAt;
		resetButton.shape.x = xAt - Utils.uiScale(6);
		resetButton.shape.width = buttonWidth;
		resetButton.shape.height = buttonHeight;
		resetButton.backgroundColor = new Color(0x515658);
		resetButton.borderColor = Color.BLACK;
		resetButton.textColor = DefinedColors.PanelText;
		resetButton.textFont = Utils.uiScale(DefinedFonts.Text16);
		childItems.add(resetButton);
		yAt += buttonHeight;
		yAt += Utils.uiScale(8);
		return yAt;
	}
	/**
	 * Pushes every pending value to the options service, skipping keys for which setOption returns
	 * null. applyChanges runs in all cases, and the method returns null unless a set option
	 * changed and needs a restart. Since changedOptions is a HashMap, which such option names the
	 * popup is undefined when there are several.
	 */
	public PopupPane applyCachedChanges()
	{
        MapZone currentZone = service.currentZone;
        OptionsService optionsService = service.optionsService;
		ArrayList<DefinedOption> setOptions = new ArrayList<>();
		for (Map.Entry<String, String> change : changedOptions.entrySet()) {
            DefinedOption setOption = optionsService.setOption(change.getKey(), change.getValue());
            if (setOption != null)
                setOptions.add(setOption);
        }
		DefinedOption requiresRestart = null;
		for (DefinedOption option : setOptions) {
			if (option.hasChanged()) {
				if (option.requireRestart) {
					requiresRestart = option;
					break;
				}
			}
		}
		optionsService.applyChanges();
		if (requiresRestart == null)
			return null;
		LocalizableText title = LocalizableText.T("Restart Required");
		String textFormat;
		// With no current zone the message is just the restart notice; with a zone loaded it also
		// asks the player to save first.
		if (currentZone == null)
			textFormat = JavaScanner.M("'%1$s' requires a restart to take effect.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the game option, e.g. \"World Scaling\"."));
		else
			textFormat = JavaScanner.M("'%1$s' requires a restart to take effect.\n[p]\nPlease save the game and restart to apply this change.\n",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the game option, e.g. \"World Scaling\"."));
		LocalizableText text = LocalizableText.T(textFormat, requiresRestart.name);
		PopupPane popup = new PopupPane(service, title, text);
		return popup;
	}
}
