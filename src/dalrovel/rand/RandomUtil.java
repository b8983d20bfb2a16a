package dalrovel.rand;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtil {

    /**
     * A fresh seed for a generator. Any long may come back, negative values included.
     */
    public static long getSeed() {
        return ThreadLocalRandom.current().nextLong();
    }
}
