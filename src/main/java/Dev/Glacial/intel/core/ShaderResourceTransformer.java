package Dev.Glacial.intel.core;

import Dev.Glacial.intel.util.ShaderPatcher;

import com.mojang.blaze3d.systems.RenderSystem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * Decides once per run whether cloud shader sources are rewritten for Intel GPUs. Other GPUs
 * always get the source back unchanged.
 */
public class ShaderResourceTransformer {

    private static final Logger LOGGER = LogManager.getLogger("PMWeather-ShaderTransformer");
    /**
     * Stays null until vendor detection has run on the render thread. After that it is true only
     * when the vendor string contains "intel".
     */
    private static volatile Boolean shouldPatch = null;

    /**
     * Until detection finishes, this returns the source unpatched. Off the render thread, the
     * first calls fall into that window because detection is only queued.
     */
    public static String patchShaderIfNeeded(String sourceCode, String shaderName) {
        // Check if we've already determined patching is needed
        if (shouldPatch == null) {
            initializePatching();
        }

        // If this isn't an Intel GPU or patching isn't needed, return the original source
        if (!Boolean.TRUE.equals(shouldPatch) || sourceCode == null) {
            return sourceCode;
        }

        // Only patch shaders with "cloud" in the name that contain the getClouds function signature.
        boolean isCloudShader = shaderName.contains("cloud");
        boolean hasTargetFunction = sourceCode.contains("CloudReturn getClouds");

        if (isCloudShader && hasTargetFunction) {
            LOGGER.info("Universal Patcher: Detected a PMWeather-style cloud shader ('{}'). Applying patches...", shaderName);
            return ShaderPatcher.applyIntelFix(sourceCode);
        }

        return sourceCode; // Return original source if it doesn't look like a target shader.
    }

    private static void initializePatching() {
        if (!RenderSystem.isOnRenderThread()) {
            // glGetString needs the GL context, which only the render thread owns, so detection is
            // deferred instead of run here.
            RenderSystem.recordRenderCall(ShaderResourceTransformer::detectIntelGPU);
        } else {
            detectIntelGPU();
        }
    }

    private static void detectIntelGPU() {
        // Detection may be queued more than once before it runs, so repeat runs are skipped.
        if (shouldPatch != null) return;
        try {
            String vendor = GL11.glGetString(GL11.GL_VENDOR);
            boolean isIntel = vendor != null && vendor.toLowerCase().contains("intel");
            shouldPatch = isIntel;
            if (isIntel) {
                LOGGER.info("Intel GPU detected (Vendor: {}). Universal shader patching is ENABLED.", vendor);
            } else {
                LOGGER.info("Non-Intel GPU detected (Vendor: {}). Universal shader patching is DISABLED.", vendor);
            }
        } catch (Exception e) {
            LOGGER.error("Error detecting GPU for universal patcher.", e);
            // On failure, patching stays off for the rest of the run rather than being retried on
            // every shader.
            shouldPatch = false;
        }
    }
}
