package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for NeoForge's loader environment: here always a client. */
public class FMLEnvironment {
    /**
     * This is fixed to client, whereas NeoForge sets it per side.
     */
    public static Dist dist = Dist.CLIENT;
}
