package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's RenderCall: work queued for the render thread. */
public interface RenderCall {
    void execute();
}
