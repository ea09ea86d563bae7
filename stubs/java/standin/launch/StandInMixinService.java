// Stand-in for NeoForge's Mixin service (NeoForge's loader, not served here): tells the real Mixin
// where class bytes come from, keeps the transformer factory it offers, and moves it to the
// DEFAULT phase once the configs are in. Mixin's messages of WARN and above go to standard error.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /** The loader that classes are looked up in: the client's transforming loader once it exists. */
    static volatile ClassLoader classLoader = StandInMixinService.class.getClassLoader();

    private IConsumer<MixinEnvironment.Phase> phaseConsumer;
    private IMixinTransformerFactory transformerFactory;

    @Override
    public String getName() {
        return "stand-in client";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        this.phaseConsumer = phaseConsumer;
    }

    /** Moves Mixin to the DEFAULT phase and makes the one transformer this JVM can have. */
    IMixinTransformer startTransformer() {
        phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        return transformerFactory.createTransformer();
    }

    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterAbstract(name) {
            @Override
            public String getType() {
                return "standard error";
            }

            @Override
            public void catching(Level level, Throwable t) {
                log(level, "Catching", t);
            }

            @Override
            public void log(Level level, String message, Object... params) {
                // Mixin's Level enum runs FATAL, ERROR, WARN, INFO, DEBUG, TRACE, so only the
                // first three are printed. INFO and finer are dropped here, while NeoForge's
                // service passes every level on to its logging library to filter.
                if (level.ordinal() <= Level.WARN.ordinal()) {
                    FormattedMessage formatted = new FormattedMessage(message, params);
                    System.err.println("[mixin/" + level + "] " + formatted.getMessage());
                    if (formatted.hasThrowable()) {
                        formatted.getThrowable().printStackTrace();
                    }
                }
            }

            @Override
            public void log(Level level, String message, Throwable t) {
                log(level, message, (Object) t);
            }

            @Override
            public <T extends Throwable> T throwing(T t) {
                return t;
            }
        };
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return StandInMixinService.class.getClassLoader().getResourceAsStream(name);
    }

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, classLoader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, classLoader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored, and the node is always built from the raw bytes on this class's
     * own loader. NeoForge's service has its launcher transform the class bytes instead.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }
}
