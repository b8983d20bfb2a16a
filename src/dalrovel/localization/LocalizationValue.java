/*
 * Holds one localization entry: a key, the root and local text, a confirmed flag, a comment, a
 * free-text description and the list of places that use it. Every change to the usages goes
 * through renormalizeUsages. It keeps the list sorted and keeps an index-less stub for a unit and
 * scope only when that pair has no indexed usage. A usage may carry a description fragment.
 * renormalizeDescription moves those fragments to the end of the entry's description in usage
 * order, and normalizeDescription rewraps the text. Entries sort by their first usage, then by
 * key.
 */
package dalrovel.localization;

import dot.deployment.localization.LocalizationSupportUtil;
import dot.loading.xml.localization.LocalizationUsageXml;
import dot.loading.xml.localization.LocalizationValueXml;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class LocalizationValue implements Serializable, Comparable<LocalizationValue>
{
  private static final long serialVersionUID = 2025_04_13L;

  public final @NotNull String key;
  public @NotNull String description;
  public final @NotNull String rootValue;
  public @NotNull String localValue;
  public boolean confirmed;
  public @NotNull String comment;
  /**
   * Kept sorted by LocalizationUsage's natural order, so compareTo can treat element 0 as the
   * earliest usage.
   */
  public final ArrayList<LocalizationUsage> usages = new ArrayList<>();


  // ---------------------------------------------------------------------------------------------
  public LocalizationValue(@NotNull String key, @NotNull String description, @NotNull String rootValue,
    @NotNull String localValue, boolean confirmed, @NotNull String comment)
  {
    this.key = key;
    this.description = normalizeDescription(description);
    this.rootValue = rootValue;
    this.localValue = localValue;
    this.confirmed = confirmed;
    this.comment = comment;
  }


  public LocalizationValue(LocalizationValueXml localizationValueXml)
  {
    this(
      localizationValueXml.key,
      Objects.requireNonNullElse(localizationValueXml.description, ""),
      Objects.requireNonNullElse(localizationValueXml.rootValue, ""),
      Objects.requireNonNullElse(localizationValueXml.localValue, ""),
      localizationValueXml.confirmed,
      Objects.requireNonNullElse(localizationValueXml.comment, "")
    );

    // A missing usages list leaves the entry with no usages. The list built here is sorted, but
    // stubs are not merged as renormalizeUsages would.
    if (localizationValueXml.usages == null) { return; }

    for (LocalizationUsageXml localizationLocationXml: localizationValueXml.usages)
    {
      var localizationLocation =  new LocalizationUsage(localizationLocationXml);
      this.usages.add(localizationLocation);
    }

    this.usages.sort(null);
  }


  // ---------------------------------------------------------------------------------------------
  @Override
  public int compareTo(LocalizationValue another)
  {
    // An empty list passes null to the usage comparator, so it decides where entries without
    // usages go.
    var thisUsage = usages.isEmpty() ? null : usages.get(0);
    var anotherUsage = another.usages.isEmpty() ? null : another.usages.get(0);

    int compareUsage = LocalizationUsage.comparator.compare(thisUsage, anotherUsage);
    if (compareUsage != 0) { return compareUsage; }

    int compareKey = StringUtils.stripCaseInsensitiveComparator.compare(key, another.key);
    return compareKey;
  }


  // ---------------------------------------------------------------------------------------------
  public boolean clearUsages(Predicate<LocalizationUsage> removePredicate)
  {
    boolean hasRemoved = false;
    boolean hasRemovedDescription = false;
    String originalDescription = this.description;

    int size = usages.size();

    for (int i = 0; i < size; i++)
    {
      var usage = usages.get(i);
      boolean toRemove = removePredicate.test(usage);

      if (toRemove)
      {
        // A matching usage is not dropped outright. It is replaced by a bare unit/scope stub, so
        // the entry still records that pair. renormalizeUsages below drops the stub if an indexed
        // usage of the same pair remains.
        var unitScopeUsage = new LocalizationUsage(usage.localizationUnit, usage.localizationScope);
        usages.set(i, unitScopeUsage);
        hasRemoved = true;

        String description = usage.description;

        if (StringUtils.stringExists(description))
        {
          // String.replace removes every occurrence of the fragment, not just the first.
          this.description = this.description.replace(description, "");
          hasRemovedDescription = true;
        }
      }
    }

    renormalizeUsages();

    if (hasRemovedDescription)
    {
      if (this.description.isBlank())
      {
        this.description = "";
      }
      else
      {
        String baseDescription = this.description.trim();
        // Trimming strips the trailing line break. When the original was multi-line but the
        // trimmed text is not, a newline is re-added so normalizeDescription keeps formatting it
        // as multi-line.
        if (StringUtils.isMultiLine(originalDescription) && !StringUtils.isMultiLine(baseDescription))
        {
          baseDescription += "\n";
        }

        this.description = normalizeDescription(baseDescription);
      }
    }

    return hasRemoved;
  }


  public boolean clearUsages(String packageName)
  {
    boolean result = clearUsages(
      usage -> StringUtils.isEqual(usage.packageName, packageName)
    );
    return result;
  }


  public boolean clearUsages(String packageName, String className)
  {
    boolean result = clearUsages(
      usage -> StringUtils.isEqual(usage.packageName, packageName) &&
        usage.scopeName.matches("^" + className + "\\b.*")
    );
    return result;
  }


  public boolean retainXmlUsages(Set<String> packageNameSet)
  {
    boolean result = clearUsages(
      usage -> StringUtils.contains(usage.packageName, "/") && !packageNameSet.contains(usage.packageName)
    );
    return result;
  }


  // обеспечивает: не более 100 букв в строке, текст отдельных usage выделен
  public static String normalizeDescription(String description)
  {
    // The multi-line state is read before trim, and a newline is re-appended after it, so a
    // multi-line text stays multi-line for normalizeMultiline.
    boolean isMultiline = StringUtils.isMultiLine(description);

    description = description.trim();
    if (isMultiline) { description += "\n"; }

    String result = StringUtils.normalizeMultiline(description, 100, 75);
    return result;
  }


  public void updateValueDescription(String rootValue, String description)
  {
    // FIXME пока считаем, что исходный текст и текст присланного usage синхронны
    //  то есть одному ключу всегда приходит один и тот же исходный текст
    //  иначе надо делать обратный поиск всех usages по LocalizationCode
    //  и синхронизировать с ними расположение описаний
    if (! this.rootValue.equals(rootValue)) { Utils.NOT_IMPLEMENTED_YET(); }
    // An empty, identical or already contained fragment leaves the description unchanged.
    if (! StringUtils.stringExists(description)) { return; }
    if (description.equals(this.description)) { return; }

    // уже включено
    if (this.description.contains(description))  { return; }

    if (this.description.isBlank())
    {
      // A blank description is replaced as is, without normalizeDescription.
      this.description = description;
    }
    else
    {
      // Otherwise the fragment goes after a blank line and the whole text is rewrapped.
      this.description = normalizeDescription(this.description + "\n\n" + description);
    }
  }


  public void renormalizeDescription()
  {
    if (! StringUtils.stringExists(this.description)) { return; }
    if (usages.isEmpty()) { return; }

    boolean hasRemovedDescription = false;
    // Distinct fragments in usage order. A fragment shared by several usages is kept once.
    ArrayList<String> descriptions = new ArrayList<>();

    for (var usage: usages)
    {
      String description = usage.description;
      if (StringUtils.stringExists(description))
      {
        // FIXME иногда фрагмент нельзя просто так удалять,
        //  надо ещё подправить отступы
        //  искать "\n\n". Или если \n, то он первый у слуая, когда больше 2 строк
        this.description = this.description.replace(description, "");
        // Set even when the fragment was not found in the description, so such a fragment still
        // gets appended below.
        hasRemovedDescription = true;

        // FIXME если usage - это inject, то его надо специально обрабатывать,
        //  возможно, он будет искаться отдельно. Разные inject - с разным доп. текстом,
        //  но может повторно использоваться текст
        if (! descriptions.contains(description)) { descriptions.add(description); }
      }
    }

    if (! hasRemovedDescription) { return; }

    // Example: text "Intro" with usage fragments "A" then "B", neither present in it, becomes
    // "Intro\n\nA\n\nB" before normalizeDescription.
    var extractableDescription = String.join("\n\n", descriptions);

    if (this.description.isBlank())
    {
      this.description = extractableDescription;
    }
    else
    {
      this.description = this.description + "\n\n" + extractableDescription;
    }

    this.description = normalizeDescription(this.description);
  }


  // ---------------------------------------------------------------------------------------------
  public void addUsage(String rootValue, String description, LocalizationUsage usage)
  {
    // Order matters. The description is merged first. Then the usage list is sorted and its stubs
    // merged. Only then are usage fragments moved to the end, in the new usage order.
    updateValueDescription(rootValue, description);

    usages.add(usage);
    renormalizeUsages();
    renormalizeDescription();
  }


  public void updateAdditionalComment(String additionalComment)
  {
    this.comment = LocalizationSupportUtil.updateAdditionalComment(this.comment, additionalComment);
  }


  public void renormalizeUsages()
  {
    var properUnitScopes = new HashSet<Tuple<String,String>>();
    var stubUnitScopes = new HashSet<Tuple<String,String>>();

    // Stubs are usages with a null usageIndex. Every stub is removed here and its unit/scope pair
    // noted, while indexed usages stay.
    usages.removeIf(usage ->
    {
      var unitScope = Tuple.of(usage.localizationUnit, usage.localizationScope);

      if (usage.usageIndex == null) { stubUnitScopes.add(unitScope); return true; }
      else { properUnitScopes.add(unitScope); return false; }
    });

    // Example: with an indexed usage (U,S) and stubs (U,S) and (U,T), only a fresh (U,T) stub is
    // re-added. Pairs are compared through Tuple's equals.
    stubUnitScopes.removeAll(properUnitScopes);

    for (var unitScope: stubUnitScopes)
    {
      var usage = new LocalizationUsage(unitScope.x, unitScope.y);
      usages.add(usage);
    }

    // Re-added stubs come from a HashSet in no set order, and sorting restores the list order that
    // compareTo depends on.
    usages.sort(null);
  }
}
