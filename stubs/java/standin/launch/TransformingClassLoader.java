// Stand-in for NeoForge's transforming class loader (NeoForge's loader, not served here): loads the
// game's and the mods' classes itself, child first, and passes their bytes through Mixin. The JDK,
// Mixin, ASM, log4j and the launcher stay with the parent.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "org.apache.logging.", "standin.launch."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("stand-in client", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] readClass(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
