// Stand-in for the Minecraft 1.21.1 client (not served here), loaded by standin.launch.Launcher's
// transforming class loader. It starts the mod as NeoForge would (constructor with the mod event
// bus, then RegisterKeyMappingsEvent), then reads one command a line and prints what the game would
// show. Commands are listed in README.md.
package standin;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Client {
    /**
     * Fixed at 192 blocks here, while the game takes its render distance from the video options,
     * 16 blocks a chunk.
     */
    private static final float RENDER_DISTANCE = 192.0F;
    private static final int KEY_A = 65;
    private static final int KEY_BACKSPACE = 259;
    private static final int MOD_CONTROL = 2;

    private final PrintStream out;
    private final Minecraft minecraft = new Minecraft();
    private final ClientLevel world = new ClientLevel();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final Camera camera = new Camera();
    private boolean hasBiome;

    private Client(PrintStream out) {
        this.out = out;
    }

    public static void run(String modId, String modClass, Path gameDir, BufferedReader in, PrintStream out)
            throws ReflectiveOperationException, IOException {
        FMLLoader.setDist(Dist.CLIENT);
        FMLPaths.loadAbsolutePaths(gameDir);
        Language.loadNamespace(modId);
        // The game's classes, mixin targets included, load here, so a failed mixin stops the start.
        Client client = new Client(out);
        IEventBus modBus = BusBuilder.builder().build();
        try {
            // Only a public constructor taking just the mod event bus is tried; NeoForge also
            // accepts mod constructors that take a ModContainer or a Dist as well.
            Class.forName(modClass, true, Client.class.getClassLoader()).getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException ex) {
            // The cause is rethrown bare, where NeoForge reports a failing mod constructor as a
            // mod loading error.
            if (ex.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            throw ex;
        }
        modBus.post(new RegisterKeyMappingsEvent(client.minecraft.options));
        out.println("started " + modId);
        for (KeyMapping mapping : client.minecraft.options.keyMappings) {
            out.println("keymapping " + mapping.getName() + " " + mapping.getKey().getValue() + " " + mapping.getCategory());
        }

        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                client.execute(line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                out.println("error: " + ex.getMessage());
            }
        }
    }

    private void execute(String line) {
        String[] args = line.split("\\s+");
        switch (args[0]) {
            case "biome" -> {
                world.addBiome(ResourceLocation.parse(args[1]), Integer.parseInt(args[2], 16), Integer.parseInt(args[3], 16));
                hasBiome = true;
            }
            case "put" -> {
                ResourceLocation id = ResourceLocation.parse(args[3]);
                if (!world.hasBiome(id)) {
                    throw new IllegalArgumentException("unknown biome " + id);
                }
                world.setBiome(Integer.parseInt(args[1]), Integer.parseInt(args[2]), id);
            }
            case "player" -> {
                if (!hasBiome) {
                    throw new IllegalArgumentException("add a biome first");
                }
                if (minecraft.player == null) {
                    minecraft.player = new LocalPlayer();
                    minecraft.level = world;
                }
                minecraft.player.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
                camera.setPosition(minecraft.player.position());
            }
            case "leave" -> {
                minecraft.level = null;
                minecraft.player = null;
            }
            case "time" -> world.setDayTime(Long.parseLong(args[1]));
            case "rain" -> world.setRainLevel(unit(args[1]));
            case "thunder" -> world.setThunderLevel(unit(args[1]));
            case "fluid" -> camera.setFluidInCamera(FogType.valueOf(args[1]));
            case "look" -> camera.setLookVector(new Vector3f(Float.parseFloat(args[1]), Float.parseFloat(args[2]),
                    Float.parseFloat(args[3])).normalize());
            case "blend" -> minecraft.options.biomeBlendRadius().set(Integer.parseInt(args[1]));
            case "tick" -> tick(args.length > 1 ? Integer.parseInt(args[1]) : 1);
            case "frame" -> frame(args.length > 1 ? Float.parseFloat(args[1]) : 0.0F);
            case "gui" -> gui();
            case "key" -> key(keyCode(args[1]));
            case "click" -> click(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                    Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            case "drag" -> click(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                    Double.parseDouble(args[3]), Double.parseDouble(args[4]));
            case "type" -> type(line.length() > 4 ? line.substring(5) : "");
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            if (minecraft.level != null) {
                world.setGameTime(world.getGameTime() + 1);
            }
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            // Only the Post event is posted; NeoForge also posts ClientTickEvent.Pre at the start
            // of each tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** One world frame: fog distances and color, sky, sunrise glow, star brightness, the sky pass. */
    private void frame(float partialTick) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            throw new IllegalArgumentException("no world");
        }
        // The terrain fog formula is used whatever fluid the camera is in, and RenderFog carries
        // no fog mode or type; the game switches to other distances in water, lava and powder
        // snow.
        float near = RENDER_DISTANCE - Mth.clamp(RENDER_DISTANCE / 10.0F, 4.0F, 64.0F);
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, near, RENDER_DISTANCE));
        print("fog", fog.isCanceled() ? fog.getNearPlaneDistance() : near, fog.isCanceled() ? fog.getFarPlaneDistance() : RENDER_DISTANCE);

        Vec3 pos = camera.getPosition();
        // The fog color starts from the fog color of the biome at the camera block, scaled by one
        // daylight factor; the game instead samples biome fog colors around the camera, blends
        // toward the sky color and darkens for rain and thunder.
        int fogRgb = level.getBiome(BlockPos.containing(pos.x, pos.y, pos.z)).value().getSpecialEffects().getFogColor();
        float daylight = Mth.clamp(Mth.cos(level.getSunAngle(partialTick)) * 2.5F + 0.5F, 0.1F, 1.0F);
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick,
                ((fogRgb >> 16) & 0xFF) / 255.0F * daylight, ((fogRgb >> 8) & 0xFF) / 255.0F * daylight, (fogRgb & 0xFF) / 255.0F * daylight));
        print("fogcolor", color.getRed(), color.getGreen(), color.getBlue());

        Vec3 sky = level.getSkyColor(pos, partialTick);
        print("sky", (float) sky.x, (float) sky.y, (float) sky.z);
        float[] sunrise = level.effects().getSunriseColor(level.getTimeOfDay(partialTick), partialTick);
        if (sunrise == null) {
            out.println("sunrise none");
        } else {
            print("sunrise", sunrise);
        }
        print("stars", level.getStarBrightness(partialTick));

        VertexBuffer.DRAWN.clear();
        levelRenderer.renderSky(new Matrix4f(), new Matrix4f(), partialTick, camera, false, () -> { });
        VertexBuffer.DRAWN.forEach(out::println);
    }

    /** The HUD, then the open screen: its draw calls, then one line a widget. */
    private void gui() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.render(graphics, 0, 0, 0.0F);
        }
        graphics.drawn().forEach(out::println);
        if (screen == null) {
            out.println("screen none");
            return;
        }
        out.println("screen " + screen.getClass().getSimpleName() + " " + screen.getTitle().getString());
        int index = 0;
        for (GuiEventListener child : screen.children()) {
            AbstractWidget widget = (AbstractWidget) child;
            String kind = widget instanceof EditBox ? "editbox" : widget instanceof AbstractSliderButton ? "slider" : "button";
            String text = widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
            out.printf(Locale.ROOT, "widget %d %s %d %d %d %d %s %s %s%n", index++, kind, widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight(), widget.active ? "active" : "inactive",
                    widget.visible ? "visible" : "hidden", text);
        }
    }

    /** To the open screen, else to the key mappings bound to that key. */
    private void key(int keyCode) {
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(keyCode, 0, 0);
            return;
        }
        // Every mapping on this key is clicked, without the key modifier and conflict context
        // checks NeoForge adds.
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getKey().getValue() == keyCode) {
                mapping.click();
            }
        }
    }

    /** Left press at the first point, a drag to the second when they differ, release there. */
    private void click(double x1, double y1, double x2, double y2) {
        openScreen().mouseClicked(x1, y1, 0);
        if ((x1 != x2 || y1 != y2) && minecraft.screen != null) {
            minecraft.screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        }
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(x2, y2, 0);
        }
    }

    /** Select all in the focused edit box, then type the text a character at a time. */
    private void type(String text) {
        Screen screen = openScreen();
        if (!(screen.getFocused() instanceof EditBox)) {
            throw new IllegalArgumentException("no edit box is focused");
        }
        screen.keyPressed(KEY_A, 0, MOD_CONTROL);
        if (text.isEmpty()) {
            screen.keyPressed(KEY_BACKSPACE, 0, 0);
        }
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
    }

    private Screen openScreen() {
        if (minecraft.screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return minecraft.screen;
    }

    private static int keyCode(String name) {
        return switch (name) {
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> KEY_BACKSPACE;
            default -> {
                if (name.length() == 1 && (Character.isUpperCase(name.charAt(0)) || Character.isDigit(name.charAt(0)))) {
                    yield name.charAt(0);
                }
                throw new IllegalArgumentException("unknown key " + name);
            }
        };
    }

    private static float unit(String value) {
        float level = Float.parseFloat(value);
        if (level < 0.0F || level > 1.0F) {
            throw new IllegalArgumentException("expected 0..1: " + value);
        }
        return level;
    }

    private void print(String what, float... values) {
        StringBuilder line = new StringBuilder(what);
        for (float value : values) {
            line.append(String.format(Locale.ROOT, " %.3f", value));
        }
        out.println(line);
    }
}
