/*
 * Holds the template that StatusEffect instances are built from: timing flags, stat modifiers,
 * random modifier choices, triggers, the effect lists run each turn, on attacks, on entry and on
 * exit, display data, and tags. The no-argument constructor and the tags initializer start every
 * list empty. copy builds a new definition whose lists are fresh copies that share the same
 * elements. Unlike StatusEffect, triggers here go through default serialization. readObject fills
 * in tags and localizable texts that the stream did not provide.
 */
package dot.data;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.TriggerDefinition;

import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A status effect is a modifier effect that can be applied to a game object.
 */
public class StatusEffectDefinition implements Serializable {
  private static final long serialVersionUID = -341124750002513789L;

  public int turns;

  public boolean skipFirstTurn;
  
  public boolean isHidden;

  @NotNull
  public ArrayList<StatModifier> modifiers;

  @NotNull
  public ArrayList<TriggerDefinition> triggers;

  @NotNull
  public ArrayList<ConditionalImmediateEffect> turnEffects;
  @NotNull
  public ArrayList<ConditionalImmediateEffect> onAttackedEffects;
  @NotNull
  public ArrayList<ConditionalImmediateEffect> onAttackEffects;

  public String name;
  
  public LocalizableText nameText;

  public String icon;

  public Color color;

  public String key;

  /**
   * Checked by isType with an exact, case-sensitive match.
   */
  @NotNull
  public String type = "Status Effect";

  public boolean reduceOnStartOfTurn;

  public String description;
  
  public LocalizableText descriptionText;

  public boolean hasTurns;
  
  public boolean allowMany;

  @NotNull
  public ArrayList<ConditionalImmediateEffect> enterActions;
  @NotNull
  public ArrayList<ImmediateEffectReference> exitActions;
  /**
   * Not annotated like the other lists, and the StatusEffect constructor and copy both check it
   * for null before copying.
   */
  public ArrayList<ConditionalImmediateEffect> exitActionsReal;
  @NotNull
  public ArrayList<StatModifier> randomModifiers;
  public boolean hideTurns;

  public StatModifierType resistedBy;

  public boolean isFromInventory;

  public String overSprite;

  public String actionText;
  
  public String animation;

  public LocalizableText actionTextText;

  public boolean isEnchantmentSource;

  @NotNull
  public ArrayList<String> tags = new ArrayList<String>();

  /**
   * Constructor.
   */
  public StatusEffectDefinition() {
    this.modifiers = new ArrayList<StatModifier>();
    this.randomModifiers = new ArrayList<StatModifier>();
    this.triggers = new ArrayList<TriggerDefinition>();
    this.turnEffects = new ArrayList<ConditionalImmediateEffect>();
    this.onAttackedEffects = new ArrayList<ConditionalImmediateEffect>();
    this.onAttackEffects = new ArrayList<ConditionalImmediateEffect>();
    this.enterActions = new ArrayList<ConditionalImmediateEffect>();
    this.exitActions = new ArrayList<ImmediateEffectReference>();
    this.exitActionsReal = new ArrayList<ConditionalImmediateEffect>();
    this.reduceOnStartOfTurn = false;
    this.hasTurns = true;
    this.allowMany = false;
    this.skipFirstTurn = false;
    this.isHidden = false;
    this.isEnchantmentSource = false;
    this.animation = null;
  }

  /**
   * Case-sensitive exact match; "status effect" does not match the default "Status Effect".
   */
  public boolean isType(String text) {
    return this.type.equals(text);
  }
  /**
   * Exact, case-sensitive match against each entry via contains.
   */
  public boolean hasTag(String text) {
    return this.tags.contains(text);
  }
  /**
   * Field initializers do not run on deserialization, so tags would stay null if the stream did
   * not include it; the check below gives it an empty list instead.
   */
  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    stream.defaultReadObject();
    
    if(this.tags == null) {
      this.tags = new ArrayList<String>();
    }
    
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
   * Each list in the result is a new list holding the same element objects. Adding or removing
   * entries in the copy leaves this definition alone, but changes made inside a shared element
   * show through both.
   */
  public StatusEffectDefinition copy() {
    StatusEffectDefinition result = new StatusEffectDefinition();
    result.turns = this.turns;
    result.modifiers = new ArrayList<StatModifier>(this.modifiers);
    result.triggers = new ArrayList<TriggerDefinition>(this.triggers);
    result.turnEffects = new ArrayList<ConditionalImmediateEffect>(this.turnEffects);
    result.onAttackedEffects = new ArrayList<ConditionalImmediateEffect>(this.onAttackedEffects);
    result.onAttackEffects = new ArrayList<ConditionalImmediateEffect>(this.onAttackEffects);
    result.name = this.name;
    result.nameText = this.nameText;
    result.icon = this.icon;
    result.color = this.color;
    result.key = this.key;
    result.type = this.type;
    result.reduceOnStartOfTurn = this.reduceOnStartOfTurn;
    result.description = this.description;
    result.descriptionText = this.descriptionText;
    result.hasTurns = this.hasTurns;
    result.enterActions = new ArrayList<ConditionalImmediateEffect>(this.enterActions);

    // Starts both exit lists empty so the copy never holds null here, even when this definition's
    // lists are null.
    result.exitActions = new ArrayList<ImmediateEffectReference>();
    result.exitActionsReal = new ArrayList<ConditionalImmediateEffect>();
    if (this.exitActions != null) {
      result.exitActions = new ArrayList<ImmediateEffectReference>(this.exitActions);
    }
    if (this.exitActionsReal != null) {
      result.exitActionsReal = new ArrayList<ConditionalImmediateEffect>(this.exitActionsReal);
    }

    result.randomModifiers = new ArrayList<StatModifier>(this.randomModifiers);
    result.hideTurns = this.hideTurns;
    result.allowMany = this.allowMany;
    result.skipFirstTurn = this.skipFirstTurn;
    result.isHidden = this.isHidden;

    result.resistedBy = this.resistedBy;
    result.isFromInventory = this.isFromInventory;
    result.isEnchantmentSource = this.isEnchantmentSource;
    result.overSprite = this.overSprite;
    result.actionText = this.actionText;
    result.actionTextText = this.actionTextText;
    // The copy gets its own tag list, so tags added to it do not appear on this definition.
    result.tags = new ArrayList<String>(this.tags);

    result.animation = this.animation;

    return result;
  }
}
