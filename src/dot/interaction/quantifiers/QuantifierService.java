/*
 * Turns quantifier references into numeric values for an entity. The string overload parses a
 * textual spec and passes the result to the key overload. Parsing trims the edge characters
 * (braces, a trailing semicolon, a "Q:" prefix), then splits on "->" into a key and optional
 * parameter text, which becomes Params. The key overload looks the quantifier up in the shared
 * bank and asks it for a count. Both overloads return null for missing input or an unknown
 * quantifier.
 */
package dot.interaction.quantifiers;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;
import dot.interaction.triggers.quantifiers.QuantifierBank;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class QuantifierService {

  private final GameContextService service;

  public QuantifierService(GameContextService service) {
    this.service = service;
  }

  public Double getValue(String quantifierKey, Entity entity, Params params) {
    Quantifier quantifier = QuantifierBank.instance.getSafeWithWarning(quantifierKey);
    if (quantifier == null) {
      Logger.warning("Failed to find quantifier '" + quantifierKey + "'.");
      return null;
    }

    return quantifier.getCount(service, entity, params);
  }

  public Double getValue(String quantifierData, Entity entity) {
    if (quantifierData == null) return null;

    quantifierData = quantifierData.trim();

    if (quantifierData.length() < 5) return null;

    quantifierData = Utils.stripEdgeCharacters(quantifierData, "{", "}");
    quantifierData = Utils.stripEdgeCharacters(quantifierData, null, ";");
    quantifierData = Utils.stripEdgeCharacters(quantifierData, "Q:", null);

    ArrayList<String> parts = StringUtils.split(quantifierData, "->");
    String quantifierKey = parts.getFirst();
    String quantifierParamsStr = "";
    // Without a "->" separator, the key is the whole remaining text and params are read from an
    // empty string.
    if (parts.size() > 1) {
      quantifierParamsStr = parts.get(1);
    }

    Params quantifierParams = LoadUtil.readParamsSafe(quantifierParamsStr);

    return getValue(quantifierKey, entity, quantifierParams);
  }
}
