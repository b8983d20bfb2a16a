/*
 * Parses semicolon-separated statements "option name: ..." or "layer name: ..." into options and
 * layers, kept in name maps that persist across parse calls. A layer resolves names while it is
 * parsed, so it can refer only to entries defined by earlier statements. The result is the layer
 * named output, or null if none was defined.
 */
package dalrovel.selection;

import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectionParser<T> {
    private final HashMap<String, SelectionLayer<T>> layers = new HashMap<>();
    private final HashMap<String, SelectionOption<T>> options = new HashMap<>();
    private final StringConversion<T> conversion;

    public SelectionParser(StringConversion<T> conversion) {
        this.conversion = conversion;
    }

    public SelectionLayer<T> parse(String string) {
        // Line breaks and tabs are deleted, not turned into spaces, so words split only by a
        // newline run together.
        string = string.replace("\n", "");
        string = string.replace("\r", "");
        string = string.replace("\t", "");
        String[] lines = string.split(";");
        for (var line : lines) {
            if (line == null || line.isEmpty()) continue;
            line = line.replaceAll(";", "");
            // Lower-casing covers names, keywords and item text, so conversion receives lower-case
            // text.
            line = line.toLowerCase();
            String[] split = line.split(":");
            // Only the text between the first and second colon is used as the definition.
            if (split.length <= 1) continue;
            String definitionPart = split[0].trim();
            // Type and name need exactly one space between them; words after the name are ignored.
            String[] definitionParts = definitionPart.split(" ");
            if (definitionParts.length <= 1) continue;
            String entityType = definitionParts[0].trim();
            if (entityType.isEmpty()) continue;
            String entityName = definitionParts[1].trim();
            if (entityName.isEmpty()) continue;
            String definition = split[1].trim();
            if (entityType.equals("option")) {
                // A later statement with the same name replaces the map entry, but layers built
                // earlier keep the old object.
                var parseOption = parseOption(definition);
                if (parseOption != null) options.put(entityName, parseOption);
            } else if (entityType.equals("layer")) {
                var parseLayer = parseLayer(definition);
                if (parseLayer != null) layers.put(entityName, parseLayer);
            }
        }
        return layers.get("output");
    }

    private SelectionLayer<T> parseLayer(String string) {
        var selectionLayerType = SelectionLayerType.Or;
        // Separators are not mixed: once " or " is found, any " and " stays inside a part; with
        // neither, the layer is None with its single part.
        var layerParts = string.split(" or ");
        if (layerParts.length <= 1) {
            selectionLayerType = SelectionLayerType.And;
            layerParts = string.split(" and ");
            if (layerParts.length <= 1) selectionLayerType = SelectionLayerType.None;
        }
        var selectionLayer = new SelectionLayer<T>();
        selectionLayer.type = selectionLayerType;
        for (var layerPart : layerParts) {
            layerPart = layerPart.trim();
            // Parts not starting with [ are ignored; first and last characters are cut off, and a
            // part like [] rejects the whole layer.
            if (layerPart.startsWith("[")) {
                if (layerPart.length() < 3) return null;
                layerPart = layerPart.substring(1, layerPart.length() - 1);
                var selectionLayerItem = getSelectionLayerItem(layerPart);
                if (selectionLayerItem != null) selectionLayer.items.add(selectionLayerItem);
            }
        }
        if (selectionLayer.items.isEmpty()) return null;
        return selectionLayer;
    }

    private SelectionLayerItem<T> getSelectionLayerItem(String string) {
        var selectionLayerItem = new SelectionLayerItem<T>();
        // "nothing" becomes an item with weight 1 and no target, so an Or layer can choose to
        // produce nothing.
        if (string.equals("nothing")) {
            selectionLayerItem.weight = 1;
            return selectionLayerItem;
        }
        var parts = string.split(",");
        var name = parts[0].trim();
        // Layers are searched before options, so a shared name resolves to the layer.
        var layer = layers.get(name);
        if (layer != null) selectionLayerItem.layer = layer;
        else {
            var option = options.get(name);
            selectionLayerItem.option = option;
        }
        if (selectionLayerItem.layer == null && selectionLayerItem.option == null) return null;
        // The weight follows a comma and defaults to 1; an unparsable weight drops the item.
        if (parts.length > 1) {
            var weightString = parts[1].trim();
            try {
                selectionLayerItem.weight = Double.parseDouble(weightString);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            selectionLayerItem.weight = 1;
        }
        return selectionLayerItem;
    }

    private SelectionOption<T> parseOption(String string) {
        var optionParts = string.split(" of ");
        if (optionParts.length <= 1) return null;
        var selectionCount = optionParts[0].trim();
        // Both sides of " of " need at least three characters because their first and last
        // characters are stripped; StringUtils reads the bounds from the count.
        if (selectionCount.length() < 3) return null;
        var selectionItems = optionParts[1].trim();
        if (selectionItems.length() < 3) return null;
        selectionCount = selectionCount.substring(1, selectionCount.length() - 1);
        selectionItems = selectionItems.substring(1, selectionItems.length() - 1);
        var optionPart = new SelectionOption<T>();
        optionPart.minimumSelection = StringUtils.getMinimum(selectionCount);
        optionPart.maximumSelection = StringUtils.getMaximum(selectionCount);
        var itemStrings = StringUtils.commaSplit(selectionItems);
        for (var itemString : itemStrings) {
            itemString = itemString.trim();
            var item = conversion.convert(itemString);
            if (item != null) optionPart.options.add(item);
        }
        if (optionPart.options.isEmpty()) return null;
        return optionPart;
    }
}
