/*
 * One logged reputation change: its type, its signed amount and a localizable reason, plus
 * formatting of a sentence for the player. getFullDescription gives "Lost/Gained N reputation for
 * reason". getFullDescriptionWithFaction adds the faction name when FactionBank knows the id, and
 * falls back to wording without a name when it does not. The plain description string is kept
 * beside descriptionText, so that readObject can rebuild the localizable text from the string when
 * a stream carries no descriptionText.
 */
package dot.services.reputation;

import dot.factions.Faction;
import dot.factions.FactionBank;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class FactionReputationAction implements Serializable
{
    private static final long serialVersionUID = -2687955662937019958L;

    public ReputationActionType type;

    /**
     * Is converted to descriptionText upon loading game! Keep field here.
     */
    public String description;

    /**
     * Signed change: below zero is a loss, zero or above is a gain; both formatters print only its
     * absolute value.
     */
    public int changeAmount;

    public LocalizableText descriptionText;

    public FactionReputationAction(ReputationActionType type, LocalizableText descriptionText, int changeAmount)
    {
        this.type = type;

        // A null text leaves description null; otherwise only its root text is kept as the plain
        // string.
        if (descriptionText != null)
        {
            this.description = descriptionText.rootText();
        }
        this.descriptionText = descriptionText;

        this.changeAmount = changeAmount;
    }

    public String getFullDescription()
    {
        String fullDescription;
        // The sign picks the wording and the magnitude fills the number; e.g. -5 gives "Lost 5
        // reputation for ...".
        int amount = Math.abs(changeAmount);

        // Zero falls into the gain branch and prints "Gained 0 reputation".
        if (changeAmount < 0)
        {
            fullDescription = L("Lost %1$s reputation for %2$s.",
                    __description__("""
                            %1$s is the amount of reputation lost, e.g. "5".
                            
                            %2$s is the reason for the reputation loss, e.g. "attacking citizens".
                            """),
                    amount, descriptionText);
        }
        else
        {
            fullDescription = L("Gained %1$s reputation for %2$s.",
                    __description__("""
                            %1$s is the amount of reputation gained, e.g. "5".
                            
                            %2$s is the reason for the reputation gain, e.g. "assisting battle".
                            """),
                    amount, descriptionText);
        }

        return fullDescription;
    }

    public String getFullDescriptionWithFaction(int factionId)
    {
        String fullDescription;
        int amount = Math.abs(changeAmount);
        // An unknown id yields null, which selects the sentences that leave out the faction name.
        Faction faction = FactionBank.instance.getSafe(factionId);

        if (changeAmount < 0)
        {
            // Each sign has two templates, with and without a faction, so the number of
            // placeholders matches the arguments passed.
            if (faction == null)
            {
                fullDescription = L("Lost %1$s reputation. Reason: %2$s.",
                        __description__("""
                                %1$s is the amount of reputation lost, e.g. "5".
                                
                                %2$s is the reason for the reputation loss, e.g. "attacking citizens".
                                """),
                        amount, descriptionText);
            }
            else
            {
                fullDescription = L("Lost %1$s reputation with %2$s. Reason: %3$s.",
                        __description__("""
                                %1$s is the amount of reputation lost, e.g. "5".
                                
                                %2$s is the name of the faction the reputation is lost with, e.g.
                                "Verdant Guard".
                                
                                %3$s is the reason for the reputation loss, e.g. "attacking citizens".
                                """),
                        amount, faction.nameText, descriptionText);
            }
        }
        else
        {
            if (faction == null)
            {
                fullDescription = L("Gained %1$s reputation. Reason: %2$s.",
                        __description__("""
                                %1$s is the amount of reputation gained, e.g. "5".
                                
                                %2$s is the reason for the reputation gain, e.g. "assisting battle".
                                """),
                        amount, descriptionText);
            }
            else
            {
                fullDescription = L("Gained %1$s reputation with %2$s. Reason: %3$s.",
                        __description__("""
                                %1$s is the amount of reputation gained, e.g. "5".
                                
                                %2$s is the name of the faction the reputation is gained with, e.g.
                                "Verdant Guard".
                                
                                %3$s is the reason for the reputation gain, e.g. "assisting battle".
                                """),
                        amount, faction.nameText, descriptionText);
            }
        }

        return fullDescription;
    }

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        input.defaultReadObject();
        // The text is rebuilt only when the stream did not supply it, so a saved descriptionText
        // is kept as stored.
        if (descriptionText == null)
        {
            descriptionText = LocalizableText.getCompatible(description);
        }
    }
}
