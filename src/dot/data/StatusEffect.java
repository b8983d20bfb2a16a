/*
 * Holds one status effect as applied to a game object. It is normally built by copying a
 * StatusEffectDefinition: each list is copied into a new list, so adding to one leaves the
 * definition untouched, while the list elements and other references stay shared. One randomly
 * chosen entry from the definition's randomModifiers is added to the modifiers. Custom
 * serialization writes the transient trigger list as a semicolon-joined string of trigger keys
 * after the default fields. On reading, it resolves those keys through TriggerDefinitionBank and
 * rebuilds any missing localizable texts from the plain strings.
 */
package dot.data;

import dot.Logger;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.TriggerDefinition;
import dot.interaction.triggers.TriggerDefinitionBank;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * A status effect is a modifier effect that can be applied to a game object.
 */
public class StatusEffect implements Serializable {
  private static final long serialVersionUID = 3221335276696601029L;

  public int turns;
  
  public boolean skipFirstTurn;
  
  public boolean isHidden;

  public String name;
  
  public String key;

  public String type = "";

  public String icon;

  public Color color;

  public ArrayList<StatModifier> modifiers;
  
  /**
   * Transient because triggers are saved only by key in writeObject and looked up again in
   * readObject.
   */
  public transient ArrayList<TriggerDefinition> triggers;

  public String description;

  public boolean reduceOnStartOfTurn;
  
  public boolean hasTurns;

  public boolean hideTurns;
  
  public boolean allowMany;

  public ArrayList<ConditionalImmediateEffect> turnEffects;
  public ArrayList<ConditionalImmediateEffect> onAttackedEffects;
  public ArrayList<ConditionalImmediateEffect> onAttackEffects;

  public ArrayList<ConditionalImmediateEffect> enterActions;
  public ArrayList<ImmediateEffectReference> exitActions;
  
  public StatModifierType resistedBy;
  
  public boolean isInventorySource;
  
  public boolean isEnchantmentSource;

  public String overTopSpriteKey;

  public String actionText;
  
  public String overTopAnimationKey;

  public ArrayList<ConditionalImmediateEffect> exitActionsReal;

  public LocalizableText nameText;

  public LocalizableText descriptionText;

  public LocalizableText actionTextText;

  /**
   * Constructor.
   */
  public StatusEffect() {
    // Starts every list set here empty, so effects made without a definition can be filled by
    // adding to the lists; hasTurns defaults to true.
    this.modifiers = new ArrayList<StatModifier>();
    this.triggers = new ArrayList<TriggerDefinition>();
    this.enterActions = new ArrayList<ConditionalImmediateEffect>();
    this.exitActions = new ArrayList<ImmediateEffectReference>();
    this.exitActionsReal = new ArrayList<ConditionalImmediateEffect>();
    this.onAttackedEffects = new ArrayList<ConditionalImmediateEffect>();
    this.onAttackEffects = new ArrayList<ConditionalImmediateEffect>();
    this.hasTurns = true;
    this.hideTurns = false;
    this.allowMany = false;
    this.isInventorySource = false;
    this.isEnchantmentSource = false;
  }

  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    // Must run first: it reads the non-transient fields that defaultWriteObject wrote, and the
    // trigger string follows them in the stream.
    stream.defaultReadObject();

    // No constructor runs during deserialization, so the transient list is null at this point and
    // has to be created before triggers are added.
    if (triggers == null) {
      triggers = new ArrayList<TriggerDefinition>();
    }
    
    // Triggers are stored by key and resolved against the trigger bank
    String triggersStr = stream.readUTF();
    // For example, "burn;stun" splits into two names, while an empty trigger list was written as
    // "", which splits into one blank name that the check below skips.
    String [] trigs = triggersStr.split(";");
    
    for(String trigName: trigs) {
      if(trigName.isBlank()) {
        continue;
      }

      // An unknown key is logged and dropped, so the effect loads without that trigger instead of
      // failing.
      TriggerDefinition foundTrig = TriggerDefinitionBank.instance.getSafe(trigName);
      if(foundTrig == null) {
        Logger.warning("Failed to find trigger " + trigName);
      } else {
        triggers.add(foundTrig);
      }
    }
    
    // Data saved without localizable texts gets them rebuilt from the plain name, description and
    // action text.
    if(this.nameText == null) {
      this.nameText = LocalizableText.getCompatible(name);
    }
    
    if(this.descriptionText == null) {
      this.descriptionText = LocalizableText.getCompatible(description);
    }

    if(this.actionTextText == null) {
      this.actionTextText = LocalizableText.getCompatible(actionText);
    }
  }

  /**
   * The delimiter must match the split in readObject, so a trigger key containing ";" would be
   * read back as separate names. writeUTF also throws if the joined string exceeds its 65535-byte
   * encoded limit.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.defaultWriteObject();
    final String TRIGGER_DELIMITER = ";";
    
    String triggersStr = triggers.stream().map(x -> x.key).collect(Collectors.joining(TRIGGER_DELIMITER));
    stream.writeUTF(triggersStr);
  }

  /**
   * Constructor from status effect definition.
   * 
   * @param statusEffectDefinition
   */
  public StatusEffect(StatusEffectDefinition statusEffectDefinition) {
    // This constructor does not call the no-argument one, so every list field not assigned below
    // is left null.
    this.turns = statusEffectDefinition.turns;
    this.skipFirstTurn = statusEffectDefinition.skipFirstTurn;
    this.name = statusEffectDefinition.name;
    this.nameText = statusEffectDefinition.nameText;
    this.description = statusEffectDefinition.description;
    this.descriptionText = statusEffectDefinition.descriptionText;
    this.resistedBy = statusEffectDefinition.resistedBy;
    this.hideTurns = statusEffectDefinition.hideTurns;
    this.key = statusEffectDefinition.key;
    this.type = statusEffectDefinition.type;
    this.icon = statusEffectDefinition.icon;
    this.color = statusEffectDefinition.color;
    this.reduceOnStartOfTurn = statusEffectDefinition.reduceOnStartOfTurn;
    modifiers = new ArrayList<StatModifier>(statusEffectDefinition.modifiers);
    triggers = new ArrayList<>(statusEffectDefinition.triggers);
    this.enterActions = new ArrayList<ConditionalImmediateEffect>(statusEffectDefinition.enterActions);
    // When the definition's list is null, these fields stay null here.
    if (statusEffectDefinition.exitActions != null) {
      this.exitActions = new ArrayList<ImmediateEffectReference>(statusEffectDefinition.exitActions);
    }
    if (statusEffectDefinition.exitActionsReal != null) {
      this.exitActionsReal = new ArrayList<ConditionalImmediateEffect>(statusEffectDefinition.exitActionsReal);
    }
    turnEffects = new ArrayList<ConditionalImmediateEffect>(statusEffectDefinition.turnEffects);
    onAttackedEffects = new ArrayList<ConditionalImmediateEffect>(statusEffectDefinition.onAttackedEffects);
    onAttackEffects = new ArrayList<ConditionalImmediateEffect>(statusEffectDefinition.onAttackEffects);
    this.hasTurns = statusEffectDefinition.hasTurns;
    this.allowMany = statusEffectDefinition.allowMany;
    this.isHidden = statusEffectDefinition.isHidden;
    this.actionText = statusEffectDefinition.actionText;
    this.actionTextText = statusEffectDefinition.actionTextText;
    // The definition's isFromInventory flag becomes isInventorySource.
    this.isInventorySource = statusEffectDefinition.isFromInventory;
    this.isEnchantmentSource = statusEffectDefinition.isEnchantmentSource;

    this.overTopSpriteKey = statusEffectDefinition.overSprite;
    this.overTopAnimationKey = statusEffectDefinition.animation;
    
    // Appends one entry picked by Utils.randomItem after the fixed modifiers. An empty list adds
    // nothing, so effects without random modifiers keep exactly the definition's modifiers.
    if(!statusEffectDefinition.randomModifiers.isEmpty()) {
      StatModifier chosen = Utils.randomItem(statusEffectDefinition.randomModifiers);
      modifiers.add(chosen);
    }
  }
}
