package com.wordpress.melvevel;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the game in a 360 x 740 desktop window, with the desktop stand-in for the platform
 * services. Escape sends the phone's Back key.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Road shooter");
        // GameTestBase mocks the same 360 x 740, so tests see the layout this window shows.
        config.setWindowedMode(360, 740);
        config.setResizable(false);
        // The screens count frames (held keys, per-frame moves): keep the phone's 60 a second.
        config.setForegroundFPS(60);
        // The anonymous subclass only swaps the input, so the window, loop and game are built
        // exactly as a plain Lwjgl3Application would build them.
        new Lwjgl3Application(new Game(new DesktopServices()), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public int getGdxKeyCode(int lwjglKeyCode) {
                        // The game reads Input.Keys.BACK, which no desktop key produces; every
                        // other key keeps libGDX's own mapping.
                        if (lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE) return Input.Keys.BACK;
                        return super.getGdxKeyCode(lwjglKeyCode);
                    }
                };
            }
        };
    }
}
