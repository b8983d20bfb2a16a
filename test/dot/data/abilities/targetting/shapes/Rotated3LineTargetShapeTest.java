package dot.data.abilities.targetting.shapes;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.CalculatorService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Rotated3LineTargetShapeTest {

    @Test
    void aCalculatorThatFallsBackGivesTheConfiguredLengthAgain() {
        GameContextService context = new GameContextService();
        // The calculator sets a length of 5 on its first run; on the next its chain exits, so the
        // service returns the default it was given.
        context.calculatorService = new CalculatorService(context) {
            private int runs;

            @Override
            public double calculate(String calculatorKey, double defaultValue, Entity entity) {
                return runs++ == 0 ? 5 : defaultValue;
            }
        };
        Rotated3LineTargetShape shape = new Rotated3LineTargetShape(2, "line_length", false);

        shape.isMultiTarget();
        assertEquals(5, shape.getContainingRect().width);
        shape.isMultiTarget();
        assertEquals(2, shape.getContainingRect().width, "the fallback is the configured length, not the last result");
    }
}
