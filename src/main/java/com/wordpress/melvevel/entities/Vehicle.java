/*
 * Boss vehicle driven by PlayScreen state. Each update it moves by its velocity. While the boss
 * has health, it raises spawnReady for one frame per spawn interval, halts below a level-dependent
 * line and swerves during set timer windows. At zero boss health its vertical velocity becomes
 * 160.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Vehicle extends Entity {
    private PlayScreen state;
    private float lateralSpeed;
    private long lastSpawnTime;
    public boolean spawnReady;
    public Vector2 spriteSize;

    public Vehicle(Game game, TextureAtlas atlas, String name, Vector2 position, Vector2 velocity, PlayScreen scr) {
        super(game, atlas, name, position, velocity);
        state = scr;
        spriteSize = new Vector2(getSpriteWidth(), getSpriteHeight());
    }

    @Override
    public void update(float dt) {
        // Cleared at the start of every update, so a spawn signal is visible only during the frame
        // that set it.
        spawnReady = false;
        int timer = state.getTimer();

        // Apply lateral speed and move by current velocity
        velocity.set(lateralSpeed, velocity.y);
        position.add(velocity.x * dt, velocity.y * dt);
        if (state.bossHealth > 0) {
            // At level 5 the delay is 5500 - 1000 = 4500 ms. lastSpawnTime starts at 0, so the
            // first eligible frame spawns at once.
            int spawnDelay = 5500 - 200 * state.level;
            if (!state.onHold && !state.levelReady && !Game.paused) {
                if ((System.currentTimeMillis() - lastSpawnTime) >= spawnDelay) {
                    spawnReady = true;
                    lastSpawnTime = System.currentTimeMillis();
                }
            }
            // Stop once below the level's stopping line
            int safeSpace = 370 - 22 * state.level;
            // At level 5 the line is 370 - 110 = 260. Nothing but the zero-health branch sets
            // velocity.y again, so the halt holds. Because timer is an int, each swerve window is
            // a single value: -5 gives -3 and -9 gives 3.
            if (position.y < safeSpace) velocity.y = 0;

            // Swerve left or right during set timer windows
            if (timer < -4 && timer > -6)
                lateralSpeed = -3;
            else if (timer < -8 && timer > -10)
                lateralSpeed = 3;
            else
                lateralSpeed = 0;
        } else
            velocity.y = 160;
    }
}
