package net.minecraft.server.packs.resources;

import net.minecraft.server.packs.PackResources;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the game's Resource: the pack it comes from and how to open it. */
public class Resource {

    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public PackResources source() {
        return source;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
