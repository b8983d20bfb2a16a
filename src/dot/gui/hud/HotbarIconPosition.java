/*
 * Holds one shared, statically built position per cell of the full 3 by 30 grid, each with a
 * key-ordered id and a short key label. The static block assigns ids and placeholder labels, and
 * refreshKeys rewrites the labels from the current key bindings. getPositions returns a new list
 * of the same objects, so later relabelling reaches slots that already hold them.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.controls.KeyBindings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

public class HotbarIconPosition
{
	public final int id;
	public String display;

	public static final ArrayList<HotbarIconPosition> positions;

	public static final String[] abilityKeyBindings;

	static
	{
		positions = new ArrayList<HotbarIconPosition>();
		String rowString;
		String columnString;
		String display;
		int index, id;
		for (int i = 0; i < Hotbar.MAX_ROWS; i++)
		{
			rowString = "";
			if (i == 1)
				rowString = "S";
			else if (i == 2)
				rowString = "z";
			for (int j = 0; j < Hotbar.MAX_COLUMNS; j++)
			{
				columnString = "";
				if (j >= 10 && j < 20)
					columnString = "C";
				else if (j >= 20)
					columnString = "A";
				index = i * Hotbar.MAX_COLUMNS + j;
				// Rotates within each group of ten so the first cell gets digit 1 and the tenth
				// gets 0, matching the number keys. Raw 0 gives id 1, raw 9 gives 0, raw 10 gives
				// 11, and raw 45 gives 46 with label CS6.
				id = index - index % 10 + (index + 1) % 10;
				display = columnString + rowString + id % 10;
				positions.add(new HotbarIconPosition(display, id));
			}
		}
		abilityKeyBindings = new String[] { "ability1", "ability2", "ability3", "ability4", "ability5", "ability6",
				"ability7", "ability8", "ability9", "ability0" };
	}

	private HotbarIconPosition(String display, int id)
	{
		this.display = display;
		this.id = id;
	}

	/**
	 * Shortens a key name to one character. An empty name gives null, a single-character name is
	 * lowercased, and a longer name keeps its first letter uppercased, so a name like Shift
	 * becomes S.
	 */
	public static String getKeyBindingString(KeyBindings keyBindings, String keyBinding)
	{
		String keyString = keyBindings.printKeyPlain(keyBinding);
		if (keyString.isEmpty())
			return null;
		if (keyString.length() == 1)
			return keyString.substring(0, 1).toLowerCase();
		return keyString.substring(0, 1).toUpperCase();
	}

	public static void refreshKeys(GameContextService service)
	{
		KeyBindings keyBindings = service.keyBindings;

		ArrayList<String> slotStrings = Arrays.stream(abilityKeyBindings)
				.map(keyBinding -> getKeyBindingString(keyBindings, keyBinding))
				.collect(Collectors.toCollection(ArrayList::new));
		String columnString2 = getKeyBindingString(keyBindings, "abilityBarColumnSet2");
		String columnString3 = getKeyBindingString(keyBindings, "abilityBarColumnSet3");
		String rowString2 = getKeyBindingString(keyBindings, "abilityBarRow2");
		String rowString3 = getKeyBindingString(keyBindings, "abilityBarRow3");

		String rowString, columnString;
		String valueString;
		HotbarIconPosition position;
		for (int i = 0; i < Hotbar.MAX_ROWS; i++)
		{
			rowString = "";
			if (i == 1)
				rowString = rowString2;
			else if (i == 2)
				rowString = rowString3;
			for (int j = 0; j < Hotbar.MAX_COLUMNS; j++)
			{
				columnString = "";
				if (j >= 10 && j < 20)
					columnString = columnString2;
				else if (j >= 20)
					columnString = columnString3;
				// Column j within any group of ten uses the key of abilityKeyBindings entry j %
				// 10, so the first column takes ability1 and the tenth takes ability0.
				valueString = slotStrings.get(j % 10);
				position = positions.get(i * Hotbar.MAX_COLUMNS + j);
				// Any unbound modifier or key blanks the label instead of showing part of it. Row
				// 0 and the first ten columns need no modifier.
				if (rowString == null || columnString == null || valueString == null)
					position.display = "";
				else
					position.display = columnString + rowString + valueString;
			}
		}
	}

	public static ArrayList<HotbarIconPosition> getPositions()
	{
		return new ArrayList<HotbarIconPosition>(positions);
	}
}
