package net.minecraft.server.packs;

/** Stand-in for the game's PackResources; the mod only passes it on. */
public interface PackResources {
}
