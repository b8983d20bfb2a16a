/*
 * Pairs an item definition with an amount and has helpers that price a list of such pairs or
 * phrase it as English or localizable text. Serialization stores the definition by key and looks
 * it up again in ItemBank on read.
 */
package dot.data.items;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SimpleItemStack implements Serializable {
	private static final long serialVersionUID = 7847634185778496919L;

	public transient ItemData item;
	public int amount;
	
	public SimpleItemStack(ItemData item, int amount) {
		this.item = item;
		this.amount = amount;
	}

	public SimpleItemStack(String itemKey, int amount) {
		item = ItemBank.instance.get(itemKey);
		this.amount = amount;
	}
	
	/**
	 * Each unit is valued at sell price × 1.05 × 1.15. For example, sellPrice 100 and amount 2 add
	 * 241.5 before weightedRound. Every item needs price details.
	 */
	public static int getRewardValue(ArrayList<SimpleItemStack> items) {
		double gold = 0;
		for(var item : items) {
			gold += (item.item.priceDetails.sellPrice * 1.05 * 1.15) * item.amount;
		}
		return Utils.weightedRound(gold);
	}
	
	/**
	 * Two items give "1 A and 2 B"; three or more give "1 A, 2 B, and 3 C". An empty list gives an
	 * empty string.
	 */
	public static String createList(ArrayList<SimpleItemStack> items) {
		StringBuilder string = new StringBuilder();
		int count = 0;
		for(var item : items) {
			count += 1;
			if(count > 1 && count == items.size()) {
				string.append("and ");
			}
			string.append(item.amount).append(" ").append(item.item.name);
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
	 * Same layout, but counts and separators become plain string arguments alternating with the
	 * localized names. For three items the arguments are "1 ", A, ", 2 ", B, ", and 3 ", C,
	 * because each separator is carried into the next prefix.
	 */
	public static LocalizableText createListText(ArrayList<SimpleItemStack> items) {
		var stringBuilder = new StringBuilder();
		var argList = new ArrayList<Comparable<?>>();
		int count = 0;
		for(var item : items) {
			count += 1;
			if(count > 1 && count == items.size()) {
				stringBuilder.append("and ");
			}
			stringBuilder.append(item.amount).append(" ");
			var string = stringBuilder.toString();
			stringBuilder.setLength(0);
			argList.add(string);
			argList.add(item.item.nameText);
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

	/**
	 * Reads the key after the default fields, in the order writeObject writes it.
	 */
	private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		String key = stream.readUTF();
		item = ItemBank.instance.get(key);
	}
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeUTF(item.key);
	}
	
	public SimpleStack getDisplay() {
		return new SimpleStack(item.name, item.nameText, amount);
	}
}
