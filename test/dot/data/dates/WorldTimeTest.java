package dot.data.dates;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorldTimeTest {

    @Test
    void lastDayOfYearRollsOverToFirstDayOfNextYear() {
        // Days run 0..359; a full day after day 358 must land on day 359, one more on day 0 of
        // the next year, not on a day 360.
        WorldTime time = new WorldTime(0, 358);
        time.addHours(24);
        assertEquals(359, time.day);

        time.addHours(24);

        assertEquals(1, time.year);
        assertEquals(0, time.day);
        assertEquals(WorldTime.create(time.getTimeInTicks()).day, time.day);
    }
}
