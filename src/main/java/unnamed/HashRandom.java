package unnamed;

import java.util.Random;

/**
 * The fixed-seed generator for the Zobrist keys, so every board gets the same keys.
 */
public final class HashRandom extends Random
{

    public HashRandom() {
        super(0x5A0B1L);
    }
}
