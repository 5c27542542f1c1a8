package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the game's RenderSystem: which thread renders, and the calls queued for it.
 */
public class RenderSystem {

    private static final Queue<RenderCall> RENDER_CALLS = new ConcurrentLinkedQueue<>();
    private static volatile Thread renderThread;

    /** The calling thread becomes the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void recordRenderCall(RenderCall call) {
        RENDER_CALLS.add(call);
    }

    /** Runs the queued calls on the render thread. */
    public static void replayQueue() {
        assertOnRenderThread();
        for (RenderCall call; (call = RENDER_CALLS.poll()) != null; ) {
            call.execute();
        }
    }
}
