package example;

import Dev.Glacial.intel.PMWeatherIntelFix;
import Dev.Glacial.intel.mixin.ShaderLoaderMixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.BusBuilder;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Example host, a stand-in for the game: run as {@code ExampleClient FOLDER NAMESPACE:PATH...}. It
 * opens a GL context on its render thread, constructs the mod as the loader does, loads each shader
 * from FOLDER through ShaderInstance, calling ShaderLoaderMixin's handlers where Mixin weaves them,
 * and prints the fragment source that each read.
 */
public class ExampleClient {

    public static void main(String[] args) throws Exception {
        openGlContext();
        new PMWeatherIntelFix(BusBuilder.builder().build());

        Path folder = Path.of(args[0]);
        ResourceProvider files = location -> {
            Path file = folder.resolve(location.getNamespace()).resolve(location.getPath());
            return Files.isRegularFile(file) ? Optional.of(new Resource(null, () -> Files.newInputStream(file))) : Optional.empty();
        };
        Method atHead = ShaderLoaderMixin.class.getDeclaredMethod("patchShaderSources", ResourceProvider.class);
        Method atReturn = ShaderLoaderMixin.class.getDeclaredMethod("onShaderInitComplete",
                ResourceProvider.class, ResourceLocation.class, VertexFormat.class, CallbackInfo.class);
        atHead.setAccessible(true);
        atReturn.setAccessible(true);
        VertexFormat format = new VertexFormat();

        for (int i = 1; i < args.length; i++) {
            ResourceLocation location = ResourceLocation.parse(args[i]);
            // The handlers are called by reflection in the order Mixin weaves them, head first and
            // return last, rather than being woven by Mixin.
            ResourceProvider provider = (ResourceProvider) atHead.invoke(null, files);
            ShaderInstance shader = new ShaderInstance(provider, location, format);
            atReturn.invoke(null, provider, location, format, new CallbackInfo("<init>", false));
            System.out.println("== " + location + "\n" + shader.getFragmentSource());
        }
    }

    /** Makes the calling thread the render thread, with a hidden window's GL context current. */
    public static void openGlContext() {
        RenderSystem.initRenderThread();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start; is there a display?");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(16, 16, "ExampleClient", 0, 0));
        GL.createCapabilities();
    }
}
