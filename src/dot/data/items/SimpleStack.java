/*
 * Display pair of a name, as plain string and localizable text, with an amount. It also builds
 * lists in the same style as SimpleItemStack, except that a count of one is left out.
 */
package dot.data.items;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class SimpleStack {
	public String string;
	public LocalizableText text;
	public int amount;

	public SimpleStack(String string, int amount) {
		this.string = string;
		this.text = LocalizableText.T(string);
		this.amount = amount;
	}

	public SimpleStack(String string, LocalizableText text, int amount) {
		this.string = string;
		this.text = text;
		this.amount = amount;
	}

	/**
	 * A single Sword and 20 Arrow give "Sword and 20 Arrow"; amounts of one print no number.
	 */
	public static String createList(ArrayList<SimpleStack> items) {
		StringBuilder string = new StringBuilder();
		int count = 0;
		for(var item : items) {
			count += 1;
			if(count > 1 && count == items.size()) {
				string.append("and ");
			}
			if(item.amount > 1) {
				string.append(item.amount);
				string.append(" ");
			}
			string.append(item.string);
			if(count < items.size()) {
				if(items.size() > 2) {
					string.append(", ");
				} else {
					string.append(" ");
				}
			}
		}
		return string.toString();
	}

	/**
	 * For the same two items the arguments are "", Sword, " and 20 ", Arrow. Each prefix carries
	 * the previous separator, plus "and " before the last item and a count above one.
	 */
	public static LocalizableText createListText(ArrayList<SimpleStack> items) {
		var stringBuilder = new StringBuilder();
		var argList = new ArrayList<Comparable<?>>();
		int count = 0;
		for(var item : items) {
			count += 1;
			if(count > 1 && count == items.size()) {
				stringBuilder.append("and ");
			}
			if(item.amount > 1) {
				stringBuilder.append(item.amount).append(" ");
			}
			var string = stringBuilder.toString();
			stringBuilder.setLength(0);
			argList.add(string);
			argList.add(item.text);
			if(count < items.size()) {
				if(items.size() > 2) {
					stringBuilder.append(", ");
				} else {
					stringBuilder.append(" ");
				}
			}
		}
		return LocalizableText.Tc(argList);
	}
}
