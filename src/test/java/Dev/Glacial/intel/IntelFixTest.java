/*
 * Runs the mod's jobs end to end by launching ExampleClient in a child JVM and reading what it
 * prints, and checks the patcher and the resource transformer directly. runHost writes CLOUD into
 * both clouds.fsh and sky.fsh under a temp folder, sets or clears force_gl_vendor, and returns the
 * child's combined output once the exit code is 0. The end-to-end tests look for log lines and for
 * "== location" headers followed by the fragment source the host read.
 */
package Dev.Glacial.intel;

import Dev.Glacial.intel.core.ShaderResourceTransformer;
import Dev.Glacial.intel.util.ShaderPatcher;

import com.mojang.blaze3d.systems.RenderSystem;

import example.ExampleClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The mod's jobs, run through the example host in a child JVM (the GPU vendor is read once a run),
 * and the rules they rest on.
 */
class IntelFixTest {

    /**
     * Three pow calls to rewrite; PATCHED is what applyIntelFix must produce, e.g. pow(noise,
     * 0.25) becomes sqrt(sqrt(max(noise, 0.0))).
     */
    static final String CLOUD = "CloudReturn getClouds(vec3 p) {\n    float d = pow(noise, 0.25);\n"
            + "    float f = pow(h, 0.1);\n    bgc = pow(bgc, 0.5)*0.1;\n}\n";
    static final String PATCHED = "CloudReturn getClouds(vec3 p) {\n    float d = sqrt(sqrt(max(noise, 0.0)));\n"
            + "    float f = pow(max(h, 0.0), 0.1);\n    bgc = sqrt(bgc)*0.5;\n}\n";

    /**
     * JUnit gives each test its own folder, so shader files written by one run don't reach
     * another.
     */
    @TempDir
    Path folder;

    String runHost(boolean intel, String... shaders) throws Exception {
        Path core = Files.createDirectories(folder.resolve("pmweather/shaders/core"));
        Files.writeString(core.resolve("clouds.fsh"), CLOUD);
        Files.writeString(core.resolve("sky.fsh"), CLOUD);
        // Starts the same java binary with the test classpath so the child finds the mod, the
        // stubs and ExampleClient; the trailing arguments name the shaders to load.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dorg.apache.logging.log4j.level=INFO",
                ExampleClient.class.getName(), folder.toString()));
        command.addAll(List.of(shaders));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Cleared first so an inherited value can't turn a non-Intel run into an Intel one.
        builder.environment().remove("force_gl_vendor");
        if (intel) {
            builder.environment().put("force_gl_vendor", "Intel");
        }
        Process process = builder.start();
        // All output is read before waitFor so the child can't stall on a full pipe, and it
        // becomes the failure message if the exit code isn't 0.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    static String resource(String name) throws Exception {
        try (InputStream in = IntelFixTest.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void loaderFindsModAndMixin() throws Exception {
        String toml = resource("META-INF/neoforge.mods.toml");
        // The mods.toml must name the mod id and the mixin config, and that config must list
        // ShaderLoaderMixin as a client mixin.
        assertTrue(toml.contains("modId = \"" + PMWeatherIntelFix.MOD_ID + "\""));
        assertTrue(toml.contains("config = \"pmweather_intelfix.mixins.json\""));
        assertTrue(resource("pmweather_intelfix.mixins.json").contains("\"client\": [\"ShaderLoaderMixin\"]"));
        assertTrue(runHost(true).contains("PMWeather Intel GPU Compatibility Fix loaded"));
    }

    @Test
    void intelGpuPatchesCloudShadersOnly() throws Exception {
        // sky.fsh holds the same text as clouds.fsh, so patching only clouds shows the choice
        // rests on the shader name.
        String output = runHost(true, "pmweather:clouds", "pmweather:sky");
        assertTrue(output.contains("Loaded shader for Intel GPU patching: pmweather:clouds"), output);
        assertFalse(output.contains("patching: pmweather:sky"), output);
        assertTrue(output.contains("== pmweather:clouds\n" + PATCHED), output);
        assertTrue(output.contains("== pmweather:sky\n" + CLOUD), output);
    }

    @Test
    void otherGpuChangesNothing() throws Exception {
        String output = runHost(false, "pmweather:clouds");
        assertTrue(output.contains("shader patching disabled"), output);
        assertTrue(output.contains("== pmweather:clouds\n" + CLOUD), output);
    }

    @Test
    void patcherRewritesEachPatternOnce() {
        // The second call shows patching is idempotent; null and empty input come back as given.
        assertEquals(PATCHED, ShaderPatcher.applyIntelFix(CLOUD));
        assertEquals(PATCHED, ShaderPatcher.applyIntelFix(PATCHED));
        assertNull(ShaderPatcher.applyIntelFix(null));
        assertEquals("", ShaderPatcher.applyIntelFix(""));
    }

    @Test
    void detectionOffRenderThreadWaitsForTheQueue() throws Exception {
        // Before any render thread has a GL context, calls return the source unchanged, including
        // a repeated call.
        assertEquals(CLOUD, ShaderResourceTransformer.patchShaderIfNeeded(CLOUD, "pmweather:clouds"));
        assertEquals(CLOUD, ShaderResourceTransformer.patchShaderIfNeeded(CLOUD, "pmweather:clouds"));
        // This thread becomes the render thread with a current context, and replaying the queue
        // runs the work the earlier calls queued.
        ExampleClient.openGlContext();
        RenderSystem.replayQueue();
        // From a pool thread, off the render thread, the result now reflects the work done during
        // the replay.
        assertEquals(PATCHED, CompletableFuture.supplyAsync(
                () -> ShaderResourceTransformer.patchShaderIfNeeded(CLOUD, "pmweather:clouds")).get());
    }
}
