package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** Stand-in for the game's ResourceProvider: finds resources by location. */
@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);
}
