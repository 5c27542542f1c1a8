package com.mojang.blaze3d.vertex;

/** Stand-in for the game's VertexFormat; the mod only passes it on. */
public class VertexFormat {
}
