package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's ShaderInstance: reads the fragment source through the provider, as the
 * game does, and keeps it. It compiles nothing.
 */
public class ShaderInstance {

    private final String fragmentSource;

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        // Only the .fsh is read here. The game reads shaders/core/NAME.json first.
        ResourceLocation file = ResourceLocation.parse(location.getNamespace() + ":shaders/core/" + location.getPath() + ".fsh");
        try (InputStream in = provider.getResource(file).orElseThrow(() -> new FileNotFoundException(file.toString())).open()) {
            fragmentSource = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getFragmentSource() {
        return fragmentSource;
    }
}
