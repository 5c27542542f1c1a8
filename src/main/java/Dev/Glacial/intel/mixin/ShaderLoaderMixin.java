/*
 * Wraps the resource provider given to the ShaderInstance constructor so that each resource it
 * opens is read as UTF-8 text, passed through ShaderResourceTransformer with its location, and
 * served back from memory. After construction, it checks the GPU vendor once, caches the result in
 * isIntelGPU, and logs cloud shader locations.
 */
package Dev.Glacial.intel.mixin;

import Dev.Glacial.intel.core.ShaderResourceTransformer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ShaderInstance.class)
public class ShaderLoaderMixin {
    private static final Logger LOGGER = LogManager.getLogger("IntelGPUFix-ShaderLoader");
    /**
     * Null means not yet checked. After the first check it holds true or false and is never reset;
     * volatile makes the cached answer visible to other threads.
     */
    private static volatile Boolean isIntelGPU = null;
    
    /**
     * Hands the shader's resources, as they are opened, to ShaderResourceTransformer and serves
     * what it returns.
     */
    @ModifyVariable(method = "<init>(Lnet/minecraft/server/packs/resources/ResourceProvider;Lnet/minecraft/resources/ResourceLocation;Lcom/mojang/blaze3d/vertex/VertexFormat;)V",
            at = @At("HEAD"), argsOnly = true)
    private static ResourceProvider patchShaderSources(ResourceProvider provider) {
        // The wrapper is lazy: nothing is read or patched until the constructor calls open(), and
        // resources the provider lacks stay an empty Optional.
        return location -> provider.getResource(location).map(resource -> new Resource(resource.source(), () -> {
            try (InputStream in = resource.open()) {
                // The whole resource is read into memory and its original stream is closed by
                // try-with-resources before the patched copy is returned.
                String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String patched = ShaderResourceTransformer.patchShaderIfNeeded(source, location.toString());
                return new ByteArrayInputStream(patched.getBytes(StandardCharsets.UTF_8));
            }
        }));
    }

    @Inject(method = "<init>(Lnet/minecraft/server/packs/resources/ResourceProvider;Lnet/minecraft/resources/ResourceLocation;Lcom/mojang/blaze3d/vertex/VertexFormat;)V",
            at = @At("RETURN"))
    private static void onShaderInitComplete(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat format, CallbackInfo ci) {
        // Detection runs at the first constructor return, when the GL context exists.
        if (isIntelGPU == null) {
            checkForIntelGPU();
        }
        
        // The call here only logs; the patching already happened through the wrapped provider.
        if (shouldPatchShader(shaderLocation.toString())) {
            LOGGER.info("Loaded shader for Intel GPU patching: {}", shaderLocation);
        }
    }
    
    private static boolean shouldPatchShader(String shaderName) {
        if (isIntelGPU == null) {
            checkForIntelGPU();
        }
        
        // For example, location "x:cloud_a" on an Intel GPU gives true, and any location on
        // another vendor gives false.
        return Boolean.TRUE.equals(isIntelGPU) && 
               (shaderName.contains("clouds") || shaderName.contains("cloud"));
    }
    
    private static void checkForIntelGPU() {
        // A non-client dist has no GL context, so it is set to false without a query.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            try {
                // This throws when called off the render thread, which reaches the catch and
                // caches false.
                RenderSystem.assertOnRenderThread();
                String vendor = GL11.glGetString(GL11.GL_VENDOR);
                isIntelGPU = vendor != null && vendor.toLowerCase().contains("intel");
                
                if (Boolean.TRUE.equals(isIntelGPU)) {
                    LOGGER.info("Intel GPU detected, shader patching will be enabled");
                } else {
                    LOGGER.info("Non-Intel GPU detected ({}), shader patching disabled", vendor);
                }
            } catch (Exception e) {
                LOGGER.error("Failed to detect GPU vendor", e);
                isIntelGPU = false;
            }
        } else {
            isIntelGPU = false;
        }
    }
}
