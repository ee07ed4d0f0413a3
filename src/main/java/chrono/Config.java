package chrono;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config spec registered in the mod constructor. It has no entries yet, so the generated
 * chrono-common.toml is empty.
 */
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * SPEC must stay below BUILDER, since static fields initialise in order and entries must exist
     * before build().
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();
}
