/*
 * Checks that checkRequirementAnimation on the shared ImageBank instance accepts an animation key
 * that was set in mixed case through setAnimation.
 */
package dot.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ImageBankTest {

    @Test
    void checkRequirementAnimationFindsAMixedCaseKeyStoredThroughSetAnimation() {
        ImageBank.instance.setAnimation("Test_Swing", null);
        try {
            assertDoesNotThrow(() -> ImageBank.instance.checkRequirementAnimation("Test_Swing"));
        } finally {
            // Cleans the shared instance even when the assertion fails.
            ImageBank.instance.getAnimationKeys().remove("Test_Swing");
        }
    }
}
