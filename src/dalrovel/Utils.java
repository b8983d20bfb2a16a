package dalrovel;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import dot.data.debug.GameSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Static helpers used all over the engine and the game.
 *
 * Every random helper draws from the one shared source rand, so setSeed makes a whole generation
 * run repeatable. Classes that keep a reference to rand stay on the same source after a reseed.
 */
public class Utils {

	public static final Random rand = new Random();

	/**
	 * How often randomItemUnique asks the sampler for an unseen value before giving up.
	 */
	private static final int uniqueSampleAttempts = 1000;

	/**
	 * Orders classes by their full name, so values of different classes get a stable order.
	 */
	public static final Comparator<Class<?>> classComparator = Comparator.comparing(Class::getName);

	// ---------------------------------------------------------------------------------------------
	// random

	public static void setSeed(long seed) {
		rand.setSeed(seed);
	}

	/**
	 * A new seed drawn from the shared source. Never 0, because a seed of 0 means "pick a random
	 * seed" to the callers.
	 */
	public static long randSeed() {
		long seed = rand.nextLong();
		while (seed == 0) {
			seed = rand.nextLong();
		}
		return seed;
	}

	/**
	 * Between min and max, both included. Callers also pass inverted ranges, such as (15, 8), which
	 * give a value between the two, and empty ones, such as (0, -1) for an area 0 wide, which give min.
	 */
	public static int randInt(int min, int max) {
		return min + (int) (rand.nextDouble() * (max - min + 1));
	}

	/**
	 * Between 0 and max, both included: randInt(1) gives 0 or 1.
	 */
	public static int randInt(int max) {
		return randInt(0, max);
	}

	/**
	 * Between min and max, both included, but never 0.
	 */
	public static int randIntNoZero(int min, int max) {
		int result = randInt(min, max);
		while (result == 0) {
			result = randInt(min, max);
		}
		return result;
	}

	/**
	 * A valid index for a size: 0 up to size - 1.
	 */
	public static int randIndex(int size) {
		return rand.nextInt(size);
	}

	/**
	 * A random int for quest rewards such as gold, between min and max and rounded to a multiple
	 * of five.
	 */
	public static int questRandInt(int min, int max) {
		return roundFive(randInt(min, max));
	}

	public static long randLong() {
		return rand.nextLong();
	}

	/**
	 * From 0 (included) to 1 (excluded).
	 */
	public static double randDouble() {
		return rand.nextDouble();
	}

	/**
	 * From min (included) to max (excluded).
	 */
	public static double randDouble(double min, double max) {
		return min + rand.nextDouble() * (max - min);
	}

	public static float randFloat() {
		return rand.nextFloat();
	}

	public static boolean randBoolean() {
		return rand.nextBoolean();
	}

	/**
	 * Normally distributed around mean.
	 */
	public static double randNormalized(double standardDeviation, double mean) {
		return mean + rand.nextGaussian() * standardDeviation;
	}

	public static Color randColor() {
		return new Color(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
	}

	/**
	 * A one in odds chance: roll(4) is true a quarter of the time, roll(1) always.
	 */
	public static boolean roll(int odds) {
		return rand.nextInt(odds) == 0;
	}

	/**
	 * An oddsOf in oddsIn chance: roll(2, 5) is true 40% of the time.
	 */
	public static boolean roll(int oddsOf, int oddsIn) {
		return rand.nextInt(oddsIn) < oddsOf;
	}

	/**
	 * True with the given probability: roll(0.3) is true 30% of the time.
	 */
	public static boolean roll(double chance) {
		return rand.nextDouble() < chance;
	}

	/**
	 * Rounds down or up at random, weighted by the fraction: 2.3 gives 3 in 30% of the calls and 2
	 * otherwise. On average the result equals the value.
	 */
	public static int weightedRound(double value) {
		double floor = Math.floor(value);
		double fraction = value - floor;
		int result = (int) floor;
		if (rand.nextDouble() < fraction) {
			result++;
		}
		return result;
	}

	public static long weightedRoundLong(double value) {
		double floor = Math.floor(value);
		double fraction = value - floor;
		long result = (long) floor;
		if (rand.nextDouble() < fraction) {
			result++;
		}
		return result;
	}

	/**
	 * A value such as "3-6" gives a random int from 3 to 6, and a single number gives that number.
	 */
	public static int fromRange(String range) {
		int min = StringUtils.getMinimum(range);
		int max = StringUtils.getMaximum(range);
		return randInt(min, max);
	}

	/**
	 * Picks an index with a chance in proportion to the entry's weight (its value).
	 */
	public static int weightedRandom(List<? extends Map.Entry<?, ? extends Number>> weightedList) {
		double total = 0;
		for (Map.Entry<?, ? extends Number> entry : weightedList) {
			total += entry.getValue().doubleValue();
		}

		double roll = rand.nextDouble() * total;
		double at = 0;
		for (int i = 0; i < weightedList.size(); i++) {
			at += weightedList.get(i).getValue().doubleValue();
			if (roll < at) {
				return i;
			}
		}
		return weightedList.size() - 1;
	}

	public static String randomId() {
		return Long.toHexString(rand.nextLong());
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	// ---------------------------------------------------------------------------------------------
	// random picks from lists

	/**
	 * Null when the collection is empty.
	 */
	public static <T> T randomItem(Collection<? extends T> items) {
		if (items.isEmpty()) {
			return null;
		}
		int index = rand.nextInt(items.size());
		if (items instanceof List<? extends T> list) {
			return list.get(index);
		}
		Iterator<? extends T> iterator = items.iterator();
		for (int i = 0; i < index; i++) {
			iterator.next();
		}
		return iterator.next();
	}

	/**
	 * Null when there are no items.
	 */
	@SafeVarargs
	public static <T> T randomItem(T... items) {
		if (items.length == 0) {
			return null;
		}
		return items[rand.nextInt(items.length)];
	}

	/**
	 * One item out of all the arrays together, each item equally likely. Null when they hold no
	 * items.
	 */
	public static <T> T randomItem(T[][] arrays) {
		int total = 0;
		for (T[] array : arrays) {
			total += array.length;
		}
		if (total == 0) {
			return null;
		}
		int index = rand.nextInt(total);
		for (T[] array : arrays) {
			if (index < array.length) {
				return array[index];
			}
			index -= array.length;
		}
		return null;
	}

	/**
	 * Removes the picked item from the list. Null when the list is empty.
	 */
	public static <T> T randomItemAndRemove(List<T> list) {
		if (list.isEmpty()) {
			return null;
		}
		return list.remove(rand.nextInt(list.size()));
	}

	/**
	 * Removes the picked item from the list. Null when the list is empty.
	 */
	public static <T> T randomItemAndTakeOut(List<T> list) {
		return randomItemAndRemove(list);
	}

	/**
	 * Asks the sampler until it gives a value that is not in already. Null when no such value
	 * came up. The value is not added to already.
	 */
	public static <T> T randomItemUnique(Supplier<T> sampler, Set<T> already) {
		for (int i = 0; i < uniqueSampleAttempts; i++) {
			T result = sampler.get();
			if (result != null && !already.contains(result)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Up to count different entries of the list, in random order. The list is left unchanged.
	 * Fewer come back when the list is shorter.
	 */
	public static <T> ArrayList<T> randomItems(Collection<? extends T> list, int count) {
		ArrayList<T> remaining = new ArrayList<>(list);
		return randomItemsAndRemove(remaining, count);
	}

	/**
	 * A random share of the list, e.g. 0.25 of 8 entries gives 2 of them.
	 */
	public static <T> ArrayList<T> randomItems(Collection<? extends T> list, double share) {
		return randomItems(list, (int) Math.round(list.size() * share));
	}

	/**
	 * Up to count different entries, which are removed from the list.
	 */
	public static <T> ArrayList<T> randomItemsAndRemove(List<T> list, int count) {
		ArrayList<T> result = new ArrayList<>();
		while (result.size() < count && !list.isEmpty()) {
			result.add(list.remove(rand.nextInt(list.size())));
		}
		return result;
	}

	/**
	 * Up to count different entries, which are removed from the list.
	 */
	public static <T> ArrayList<T> randomItemsAndTakeOut(List<T> list, int count) {
		return randomItemsAndRemove(list, count);
	}

	/**
	 * A random share of the list, which is removed from it.
	 */
	public static <T> ArrayList<T> randomItemsAndTakeOut(List<T> list, double share) {
		return randomItemsAndRemove(list, (int) Math.round(list.size() * share));
	}

	/**
	 * Cuts the list down in place to count random entries and returns it.
	 */
	public static <T> List<T> randomSublist(List<T> list, int count) {
		while (list.size() > count) {
			list.remove(rand.nextInt(list.size()));
		}
		return list;
	}

	public static <T> void shuffle(List<T> list) {
		Collections.shuffle(list, rand);
	}

	/**
	 * Collects a stream into one random element, or null for an empty stream.
	 */
	public static <T> Collector<T, ?, T> toRandomItem() {
		return Collectors.collectingAndThen(Collectors.toCollection(ArrayList<T>::new), Utils::randomItem);
	}

	// ---------------------------------------------------------------------------------------------
	// collections

	public static <T> Collector<T, ?, ArrayList<T>> toArrayList() {
		return Collectors.toCollection(ArrayList::new);
	}

	@SafeVarargs
	public static <T> ArrayList<T> arrayListOf(T... items) {
		ArrayList<T> result = new ArrayList<>(items.length);
		Collections.addAll(result, items);
		return result;
	}

	/**
	 * A null list gives null.
	 */
	public static <T> ArrayList<T> arrayListCopy(List<T> list) {
		if (list == null) {
			return null;
		}
		return new ArrayList<>(list);
	}

	public static <T> ArrayList<T> emptyArrayList() {
		return new ArrayList<>();
	}

	/**
	 * Adds item count times.
	 */
	public static <T> void buildList(List<T> list, T item, int count) {
		for (int i = 0; i < count; i++) {
			list.add(item);
		}
	}

	public static boolean listHasItems(Collection<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * Null for an empty list.
	 */
	public static <T> T getLast(List<T> list) {
		if (list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	@SafeVarargs
	public static <T> T firstNonNull(T... items) {
		for (T item : items) {
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Counts how often each item occurs. Items keep the order of their first occurrence.
	 */
	public static <T> HashMap<T, Integer> groupThings(List<T> list) {
		HashMap<T, Integer> result = new LinkedHashMap<>();
		for (T item : list) {
			result.merge(item, 1, Integer::sum);
		}
		return result;
	}

	/**
	 * Unlike Map.entry, the key and the value may be null.
	 */
	public static <K, V> Map.Entry<K, V> entry(K key, V value) {
		return new AbstractMap.SimpleImmutableEntry<>(key, value);
	}

	/**
	 * An unmodifiable map of the entries. Unlike Map.ofEntries, null values are allowed.
	 */
	@SafeVarargs
	public static <K, V> Map<K, V> mapOf(Map.Entry<? extends K, ? extends V>... entries) {
		HashMap<K, V> result = new HashMap<>();
		for (Map.Entry<? extends K, ? extends V> entry : entries) {
			result.put(entry.getKey(), entry.getValue());
		}
		return Collections.unmodifiableMap(result);
	}

	public static boolean arrayOutOfBounds(boolean[][] array, int x, int y) {
		return x < 0 || y < 0 || x >= array.length || y >= array[x].length;
	}

	/**
	 * Sorts null before every other value, and other values by their natural order.
	 */
	public static <T extends Comparable<? super T>> Comparator<T> nullsFirst() {
		return Comparator.nullsFirst(Comparator.naturalOrder());
	}

	/**
	 * Sorts null after every other value, and other values by their natural order.
	 */
	public static <T extends Comparable<? super T>> Comparator<T> nullsLast() {
		return Comparator.nullsLast(Comparator.naturalOrder());
	}

	/**
	 * Compares arrays element by element. Null elements come first, elements of different classes
	 * are ordered by class, and a shorter array comes before a longer one it starts.
	 */
	public static <T extends Comparable<?>> Comparator<T[]> generalArrayComparator() {
		return (array1, array2) -> {
			int length = Math.min(array1.length, array2.length);
			for (int i = 0; i < length; i++) {
				int result = compareGeneral(array1[i], array2[i]);
				if (result != 0) {
					return result;
				}
			}
			return Integer.compare(array1.length, array2.length);
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareGeneral(Comparable<?> value1, Comparable<?> value2) {
		if (value1 == value2) {
			return 0;
		}
		if (value1 == null) {
			return -1;
		}
		if (value2 == null) {
			return 1;
		}
		if (value1.getClass() != value2.getClass()) {
			return classComparator.compare(value1.getClass(), value2.getClass());
		}
		return ((Comparable) value1).compareTo(value2);
	}

	// ---------------------------------------------------------------------------------------------
	// numbers

	public static int clamp(int min, int value, int max) {
		return Math.max(min, Math.min(value, max));
	}

	public static double clamp(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}

	public static double max(double... values) {
		double result = values[0];
		for (double value : values) {
			result = Math.max(result, value);
		}
		return result;
	}

	/**
	 * Integer half, rounded toward zero: half(7) is 3.
	 */
	public static int half(int value) {
		return value / 2;
	}

	/**
	 * Half the value as a whole number, rounded toward zero: half(7.0) is 3.
	 */
	public static int half(double value) {
		return (int) (value / 2);
	}

	/**
	 * The integer midpoint, rounded toward zero.
	 */
	public static int mid(int a, int b) {
		return (a + b) / 2;
	}

	/**
	 * Rises from 0 toward max as value grows, with lambda setting how fast: max * (1 - e^(-lambda
	 * * value)).
	 */
	public static double approachMax(double max, double lambda, double value) {
		return max * (1 - Math.exp(-lambda * value));
	}

	/**
	 * Rounded to the given number of decimal places: round(2.345, 1) is 2.3.
	 */
	public static double round(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.round(value * factor) / factor;
	}

	public static double roundDown(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.floor(value * factor) / factor;
	}

	public static double roundUp(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.ceil(value * factor) / factor;
	}

	/**
	 * To the nearest multiple of five: 62 gives 60, 63 gives 65.
	 */
	public static int roundFive(int value) {
		return (int) (Math.round(value / 5.0) * 5);
	}

	/**
	 * Shop prices of 100 and more are rounded to the nearest multiple of five; smaller prices stay
	 * exact.
	 */
	public static int shopRound(int price) {
		if (price < 100) {
			return price;
		}
		return roundFive(price);
	}

	/**
	 * Rounded to the given number of decimals, so values such as 28.999999999999996 come out as
	 * 29.0.
	 */
	public static double trimDecimal(double value, int decimals) {
		return round(value, decimals);
	}

	/**
	 * Cuts off every decimal after the given count: stripDecimals(1.239, 2) is 1.23.
	 */
	public static double stripDecimals(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * Removes floating point noise far behind the decimal point: 0.30000000000000004 gives 0.3.
	 */
	public static double stripTinyDecimals(double value) {
		return round(value, 9);
	}

	/**
	 * The number of decimals needed to write the value: 2.5 has 1, 3.0 has 0.
	 */
	public static int countDecimals(double value) {
		int scale = BigDecimal.valueOf(value).stripTrailingZeros().scale();
		return Math.max(scale, 0);
	}

	/**
	 * The value with exactly the given number of decimals, e.g. showDecimals(2.5, 2) is "2.50".
	 */
	public static String showDecimals(double value, int decimals) {
		return SimpleDecimalFormat.formatDecimal(value, decimals);
	}

	/**
	 * Rounded to a whole number or to one decimal, without a trailing ".0": 4.0 gives "4" and 4.25
	 * gives "4.3".
	 */
	public static String displayRound(double value) {
		return displayRound(value, 10);
	}

	/**
	 * Rounded to steps of 1 / precision, without a trailing ".0": precision 10 keeps one decimal,
	 * 100 two and 2 rounds to halves.
	 */
	public static String displayRound(double value, int precision) {
		double rounded = Math.round(value * precision) / (double) precision;
		return displayNumber(rounded);
	}

	/**
	 * Like displayRound, but a value exactly halfway between two steps is rounded down: 2.25 gives
	 * "2.2".
	 */
	public static String displayRoundHalfDown(double value) {
		double rounded = Math.ceil(value * 10 - 0.5) / 10.0;
		return displayNumber(rounded);
	}

	private static String displayNumber(double value) {
		if (value % 1 == 0) {
			return "" + (long) value;
		}
		return "" + value;
	}

	/**
	 * The largest prime below value, or 1 when there is none.
	 */
	public static int getBelowPrime(int value) {
		for (int candidate = value - 1; candidate >= 2; candidate--) {
			if (isPrime(candidate)) {
				return candidate;
			}
		}
		return 1;
	}

	private static boolean isPrime(int value) {
		for (int divisor = 2; (long) divisor * divisor <= value; divisor++) {
			if (value % divisor == 0) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// parsing

	/**
	 * Null when the text is not an int.
	 */
	public static Integer parseInt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException ex) {
			return null;
		}
	}

	public static int parseInt(String text, int defaultValue) {
		Integer result = parseInt(text);
		if (result == null) {
			return defaultValue;
		}
		return result;
	}

	public static double parseDouble(String text, double defaultValue) {
		Double result = parseDouble(text, (Double) null);
		if (result == null) {
			return defaultValue;
		}
		return result;
	}

	public static Double parseDouble(String text, Double defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * True only for "true", in any case. Null and anything else give false.
	 */
	public static boolean parseBoolean(String text) {
		return parseBoolean(text, false);
	}

	public static boolean parseBoolean(String text, boolean defaultValue) {
		Boolean result = parseBoolean(text, (Boolean) null);
		if (result == null) {
			return defaultValue;
		}
		return result;
	}

	/**
	 * "true" or "false" in any case; anything else gives the default.
	 */
	public static Boolean parseBoolean(String text, Boolean defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String trimmed = text.trim();
		if (trimmed.equalsIgnoreCase("true")) {
			return true;
		}
		if (trimmed.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * An absent XML attribute (null) gives the default.
	 */
	public static boolean getXmlBooleanValue(Boolean value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Removes start from the beginning and end from the end of the text, each only when present.
	 * A null start or end is skipped.
	 */
	public static String stripEdgeCharacters(String text, String start, String end) {
		if (text == null) {
			return null;
		}
		if (start != null && text.startsWith(start)) {
			text = text.substring(start.length());
		}
		if (end != null && text.endsWith(end)) {
			text = text.substring(0, text.length() - end.length());
		}
		return text;
	}

	/**
	 * Sets a static field of a primitive, boxed primitive or String type from its text. Returns
	 * false for any other field type. A value that does not parse throws.
	 */
	public static boolean setPrimitiveField(Field field, String value) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == boolean.class || type == Boolean.class) {
			Boolean parsed = parseBoolean(value, (Boolean) null);
			if (parsed == null) {
				throw new IllegalArgumentException("Not a boolean: '" + value + "'");
			}
			field.set(null, parsed);
		}
		else if (type == int.class || type == Integer.class) {
			field.set(null, Integer.parseInt(value.trim()));
		}
		else if (type == double.class || type == Double.class) {
			field.set(null, Double.parseDouble(value.trim()));
		}
		else if (type == float.class || type == Float.class) {
			field.set(null, Float.parseFloat(value.trim()));
		}
		else if (type == long.class || type == Long.class) {
			field.set(null, Long.parseLong(value.trim()));
		}
		else if (type == short.class || type == Short.class) {
			field.set(null, Short.parseShort(value.trim()));
		}
		else if (type == byte.class || type == Byte.class) {
			field.set(null, Byte.parseByte(value.trim()));
		}
		else if (type == char.class || type == Character.class) {
			if (value.length() != 1) {
				throw new IllegalArgumentException("Not a single character: '" + value + "'");
			}
			field.set(null, value.charAt(0));
		}
		else if (type == String.class) {
			field.set(null, value);
		}
		else {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// geometry

	/**
	 * The angle from (x1, y1) to (x2, y2) in degrees from 0 up to 360, with y pointing south: 0 is
	 * South, 90 East, 180 North and 270 West.
	 */
	public static double calcRotationAngleInDegrees(double x1, double x2, double y1, double y2) {
		double angle = Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public static double calcRotationAngleInDegrees(MapPosition from, MapPosition to) {
		return calcRotationAngleInDegrees(from.x, to.x, from.y, to.y);
	}

	/**
	 * The compass direction of an angle from calcRotationAngleInDegrees, in 45 degree sectors.
	 */
	public static Direction angleInDegreesToDirection(double angle) {
		if (angle < 22.5)
			return Direction.South;
		else if (angle < 67.5)
			return Direction.SouthEast;
		else if (angle < 112.5)
			return Direction.East;
		else if (angle < 157.5)
			return Direction.NorthEast;
		else if (angle < 202.5)
			return Direction.North;
		else if (angle < 247.5)
			return Direction.NorthWest;
		else if (angle < 292.5)
			return Direction.West;
		else if (angle < 337.5)
			return Direction.SouthWest;
		else
			return Direction.South;
	}

	/**
	 * The tiles of a Bresenham line from (x1, y1) to (x2, y2), both ends included, starting at
	 * (x1, y1). Steps may be diagonal, so the line is one tile thin.
	 */
	public static ArrayList<MapPosition> getLineThin(int x1, int y1, int x2, int y2) {
		ArrayList<MapPosition> points = new ArrayList<>();
		int dx = Math.abs(x2 - x1);
		int dy = -Math.abs(y2 - y1);
		int stepX = x1 < x2 ? 1 : -1;
		int stepY = y1 < y2 ? 1 : -1;
		int error = dx + dy;
		int x = x1;
		int y = y1;
		while (true) {
			points.add(new MapPosition(x, y));
			if (x == x2 && y == y2) {
				break;
			}
			int error2 = 2 * error;
			if (error2 >= dy) {
				error += dy;
				x += stepX;
			}
			if (error2 <= dx) {
				error += dx;
				y += stepY;
			}
		}
		return points;
	}

	/**
	 * Moves back from target against direction until the point lies inside the box, i.e. where
	 * the line from the box toward target leaves the box. A target inside the box is returned as
	 * it is.
	 */
	public static Vector2D getBoundedPoint(Vector2D target, Vector2D direction, double xMin, double xMax, double yMin,
			double yMax) {
		double t = 0;
		if (target.x > xMax && direction.x != 0) {
			t = Math.min(t, (xMax - target.x) / direction.x);
		}
		if (target.x < xMin && direction.x != 0) {
			t = Math.min(t, (xMin - target.x) / direction.x);
		}
		if (target.y > yMax && direction.y != 0) {
			t = Math.min(t, (yMax - target.y) / direction.y);
		}
		if (target.y < yMin && direction.y != 0) {
			t = Math.min(t, (yMin - target.y) / direction.y);
		}
		double x = clamp(xMin, target.x + direction.x * t, xMax);
		double y = clamp(yMin, target.y + direction.y * t, yMax);
		return new Vector2D(x, y);
	}

	// ---------------------------------------------------------------------------------------------
	// scaling

	/**
	 * Scaled by the UI scale setting and rounded to the nearest pixel.
	 */
	public static int uiScale(int value) {
		return (int) Math.round(value * GameSettings.uiScale);
	}

	public static int uiScale(double value) {
		return (int) Math.round(value * GameSettings.uiScale);
	}

	/**
	 * Like uiScale, but an exact half pixel is rounded down, so a 1 pixel border stays 1 pixel at
	 * scale 1.5.
	 */
	public static int uiScaleHalfDown(int value) {
		return (int) Math.ceil(value * GameSettings.uiScale - 0.5);
	}

	public static Font uiScale(Font font) {
		return font.deriveFont((float) (font.getSize2D() * GameSettings.uiScale));
	}

	/**
	 * A null image gives null. An image already at the scaled size is returned as it is.
	 */
	public static BufferedImage uiScale(BufferedImage image) {
		if (image == null) {
			return null;
		}
		int width = uiScale(image.getWidth());
		int height = uiScale(image.getHeight());
		if (width == image.getWidth() && height == image.getHeight()) {
			return image;
		}
		return GraphicsUtility.scaleImage(image, width, height);
	}

	/**
	 * Scales with antialiasing, for small images such as icons.
	 */
	public static BufferedImage uiScaleAlias(BufferedImage image) {
		return uiScaleAlias(image, 1f);
	}

	/**
	 * Scales by the UI scale times extraScale.
	 */
	public static BufferedImage uiScaleAlias(BufferedImage image, float extraScale) {
		if (image == null) {
			return null;
		}
		int width = (int) Math.round(image.getWidth() * GameSettings.uiScale * extraScale);
		int height = (int) Math.round(image.getHeight() * GameSettings.uiScale * extraScale);
		return GraphicsUtility.scaleImageAlias(image, width, height);
	}

	/**
	 * Scaled by the world scale setting and rounded to the nearest pixel.
	 */
	public static int worldScale(double value) {
		return (int) Math.round(value * GameSettings.worldScale);
	}

	public static Font scale(Font font, float scale) {
		return font.deriveFont(font.getSize2D() * scale);
	}

	// ---------------------------------------------------------------------------------------------
	// text and drawing

	/**
	 * Half the width of the text in the current font.
	 */
	public static int getStringCenterOffset(Graphics g, String text) {
		return g.getFontMetrics().stringWidth(text) / 2;
	}

	/**
	 * Draws the text centered in width, starting at x.
	 */
	public static void drawStringCentered(Graphics g, String text, int width, int x, int y) {
		int textWidth = g.getFontMetrics().stringWidth(text);
		g.drawString(text, x + (width - textWidth) / 2, y);
	}

	public static String getKeyDisplay(int keyCode) {
		return KeyEvent.getKeyText(keyCode);
	}

	/**
	 * Readable size such as "1.5 MB", counting 1024 bytes to the kilobyte.
	 */
	public static String formatBytes(long bytes) {
		return formatBytes(bytes, 1);
	}

	/**
	 * Like formatBytes with three decimals, for developer displays. Negative
	 * amounts keep their sign.
	 */
	public static String formatBytesDev(long bytes) {
		return formatBytes(bytes, 3);
	}

	private static String formatBytes(long bytes, int decimals) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double amount = bytes;
		int unit = 0;
		while (Math.abs(amount) >= 1024 && unit < units.length - 1) {
			amount /= 1024;
			unit++;
		}
		if (unit == 0) {
			return bytes + " " + units[0];
		}
		return SimpleDecimalFormat.formatDecimal(amount, decimals) + " " + units[unit];
	}

	/**
	 * The current time, usable in file names: "2025-03-04_17-05-09".
	 */
	public static String getTimeStamp() {
		return getTimeStamp(new Date());
	}

	public static String getTimeStamp(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date);
	}

	// ---------------------------------------------------------------------------------------------
	// console output and debugging

	/**
	 * The formatted text (String.format when there are args), prefixed with the file, line and
	 * method of the code that called fmlMethodName.
	 */
	public static String fmlFormatBase(String fmlMethodName, String text, Object... args) {
		String message = (args == null || args.length == 0) ? String.valueOf(text) : String.format(text, args);

		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stack.length - 1; i++) {
			if (stack[i].getMethodName().equals(fmlMethodName)) {
				StackTraceElement caller = stack[i + 1];
				return caller.getFileName() + ":" + caller.getLineNumber() + " " + caller.getMethodName() + "(): " + message;
			}
		}
		return message;
	}

	/**
	 * Prints the text with the caller's file, line and method.
	 */
	public static void fmlPrintln(String text, Object... args) {
		System.out.println(fmlFormatBase("fmlPrintln", text, args));
	}

	/**
	 * Like fmlPrintln, but only in debug mode with developer mode on.
	 */
	public static void devDebugPrintln(String text, Object... args) {
		if (GameSettings.debugMode && GameSettings.developerMode) {
			System.out.println(fmlFormatBase("devDebugPrintln", text, args));
		}
	}

	/**
	 * Throws an AssertionError for a false condition, but only with GameSettings.assertsEnabled.
	 * Otherwise it does nothing.
	 */
	public static void debugAssert(boolean condition) {
		if (GameSettings.assertsEnabled && !condition) {
			throw new AssertionError("Debug assertion failed");
		}
	}

	/**
	 * Marks a code path that is not written yet. Always throws; the return type lets callers use
	 * it in a return statement.
	 */
	public static <T> T NOT_IMPLEMENTED_YET() {
		throw new UnsupportedOperationException("Not implemented yet");
	}

	/**
	 * Sleeps the current thread. An interruption ends the sleep early and keeps the thread's
	 * interrupted flag set.
	 */
	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Code that may throw checked exceptions, for unchecked.
	 */
	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Wraps the code in a command that rethrows checked exceptions as RuntimeException.
	 */
	public static ICommand unchecked(ThrowingRunnable runnable) {
		return () -> {
			try {
				runnable.run();
			}
			catch (RuntimeException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		};
	}

	// ---------------------------------------------------------------------------------------------
	// platform

	public static OperatingSystemType getOperatingSystem() {
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.contains("win")) {
			return OperatingSystemType.Windows;
		}
		if (name.contains("mac") || name.contains("darwin")) {
			return OperatingSystemType.Mac;
		}
		return OperatingSystemType.Linux;
	}

	public static boolean isMacOS() {
		return getOperatingSystem() == OperatingSystemType.Mac;
	}

	/**
	 * Steam sets the SteamDeck environment variable to 1 on a Steam Deck.
	 */
	public static boolean isSteamDeck() {
		return "1".equals(System.getenv("SteamDeck"));
	}
}
