/*
 * Checks that reading unlock info turns listed unlock effect keys into effects, even when the XML
 * sets no unlock requirements.
 */
package dot.loading.loaders;

import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.loading.xml.unlockinfo.UnlockInfoXml;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LoadUtilTest {

    @Test
    void unlockEffectsAreReadWithoutUnlockRequirements() {
        // The effect is registered under the same key the XML refers to, so the lookup can
        // succeed.
        ImmediateEffectBank.instance.put("unlock_test_effect", new ImmediateEffect("unlock_test_effect", null));
        UnlockInfoXml unlockInfoXml = new UnlockInfoXml();
        unlockInfoXml.unlockEffects = new String[] {"unlock_test_effect"};

        // Only unlockEffects is set on the XML, so this would fail if reading needed requirements
        // to be present.
        assertEquals(1, LoadUtil.readUnlockInfo(unlockInfoXml).unlockEffects.size());
    }
}
