// Stand-in for NeoForge's loader (not served here): reads META-INF/neoforge.mods.toml from the class
// path for the mod id and its [[mixins]] configs, starts the real Mixin for them, finds the class
// annotated @Mod(<mod id>), and hands over to the stand-in client (standin.Client) in a fresh
// transforming class loader. Only JDK types cross into that loader.
package standin.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    static {
        // The event bus logs through log4j-api; its simple logger stands in for the game's log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** Mixin makes one transformer per JVM; every run shares it. */
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    /** Starts the client on standard input; the game folder is the first argument, run/ by default. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        try {
            run(gameDir, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
        } catch (Exception | LinkageError ex) {
            System.out.flush();
            System.err.println("The game crashed:");
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /** Runs a whole script of commands in a fresh client and returns what it printed. */
    public static String run(Path gameDir, String script) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        run(gameDir, new BufferedReader(new StringReader(script)), new PrintStream(printed, true, StandardCharsets.UTF_8));
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static synchronized void run(Path gameDir, BufferedReader in, PrintStream out) throws Exception {
        URL modsToml = Launcher.class.getClassLoader().getResource(MODS_TOML);
        if (modsToml == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        Config toml;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        String modId = toml.<List<Config>>get("mods").get(0).get("modId");
        List<String> mixinConfigs = toml.<List<Config>>getOrElse("mixins", List.of()).stream()
                .map(entry -> entry.<String>get("config"))
                .toList();
        String modClass = findModClass(modsToml, modId);

        if (transformer == null) {
            MixinBootstrap.init();
            mixinConfigs.forEach(Mixins::addConfiguration);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            transformer = ((StandInMixinService) MixinService.getService()).startTransformer();
        }

        ClassLoader loader = new TransformingClassLoader(Launcher.class.getClassLoader(), transformer);
        StandInMixinService.classLoader = loader;
        try {
            loader.loadClass("standin.Client")
                    .getMethod("run", String.class, String.class, Path.class, BufferedReader.class, PrintStream.class)
                    .invoke(null, modId, modClass, gameDir, in, out);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof Exception cause) {
                throw cause;
            }
            throw ex;
        }
    }

    /** Looks through the class files beside the mods.toml for the @Mod class of that id. */
    private static String findModClass(URL modsToml, String modId) throws IOException, URISyntaxException {
        if (!"file".equals(modsToml.getProtocol())) {
            throw new IllegalStateException("The mod must be a folder on the class path: " + modsToml);
        }
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations : List.<AnnotationNode>of()) {
                    if (MOD_ANNOTATION.equals(annotation.desc) && modId.equals(annotation.values.get(1))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\")");
    }
}
