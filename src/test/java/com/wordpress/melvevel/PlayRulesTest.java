/*
 * Checks in-run rules by forcing private state and then stepping a frame or two: extra lives at
 * score thresholds, power and ammo pickups, when side cars spawn, and how bullets, cars and
 * special cars are reused or chosen. Before each test the pointer is held for five frames so the
 * run is live, then fields are set by reflection and the result is read afterwards.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.wordpress.melvevel.entities.Bullet;
import com.wordpress.melvevel.entities.Projectile;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayRulesTest extends GameTestBase {
    @BeforeEach
    void playing() {
        startPlaying();
        hold(180, 200);
        frames(5);
    }

    @Test
    void everyDoubledScoreThresholdGivesALifeUpToFour() {
        // Starting from 2 lives, a score of 500 gives a third and 1000 gives a fourth. 999 gives
        // nothing, and 2000 adds nothing past the cap of 4.
        play.lives = 2;
        play.score = 500;
        frames(1);
        assertEquals(3, play.lives);
        play.score = 999;
        frames(1);
        assertEquals(3, play.lives);
        play.score = 1000;
        frames(1);
        assertEquals(4, play.lives);
        play.score = 2000;
        frames(1);
        assertEquals(4, play.lives);
    }

    /** Drops a pickup of the given kind on the player and lets the player collect it. */
    void collect(String kind) {
        // The pickup kind is chosen by which spawn flag is set: "r" means the power pickup, and
        // any other kind means the ammo pickup.
        setField(play, kind.equals("r") ? "spawnPowerPickup" : "spawnAmmoPickup", true);
        // The pickup appears at the player's own position, so the next two frames collect it.
        setField(play, "lastHitPos", player().position.cpy());
        frames(2);
    }

    @Test
    void powerPickupsFillTheMeterAndAFullMeterStartsRampage() {
        collect("r");
        float meter = field(play, "powerMeter");
        // One power pickup adds between 10 and 20 to the meter and 2 to the score.
        assertTrue(meter >= 10 && meter <= 20, "meter " + meter);
        assertEquals(2, play.score);

        // From 95, a pickup of 10 to 20 would overshoot. The meter stops at 100 and rampage
        // starts.
        setField(play, "powerMeter", 95f);
        collect("r");
        assertEquals(100f, (float) field(play, "powerMeter"));
        assertTrue(play.rampageMode);
        frames(1);
        // One frame into rampage, the power level reads 125.
        assertEquals(125, play.getPowerLevel());
        assertTrue(services.calls.contains("achievement 9"));
    }

    @Test
    void ammoPickupsAddAmmoOnlyBelowNineAndAbovePower160() {
        collect("bullet_pickup");
        // One ammo pickup leaves 2 ammo and a power level of 330.
        assertEquals(2, (int) field(play, "ammo"));
        assertEquals(330, play.getPowerLevel());
        assertTrue(services.calls.contains("achievement 10"));

        // At power 160 the pickup adds no ammo, and at 350 with 9 ammo it adds none either,
        // matching the rule that ammo is added only above 160 and below 9.
        setField(play, "powerLevel", 160);
        collect("bullet_pickup");
        assertEquals(2, (int) field(play, "ammo"));

        setField(play, "powerLevel", 350);
        setField(play, "ammo", 9);
        collect("bullet_pickup");
        assertEquals(9, (int) field(play, "ammo"));
    }

    @Test
    void sideCarsComeFromLevelTwo() {
        // With the timer at 49 and the spawn time cleared, a spawn can happen this frame. Level 1
        // adds no side car, while level 2 adds one.
        setField(play, "timer", 49);
        play.lastSpawnTime = 0;
        frames(1);
        assertEquals(0, play.getCars().size);
        play.level = 2;
        play.lastSpawnTime = 0;
        frames(1);
        assertEquals(1, play.getCars().size);
    }

    @Test
    void aBulletThatLeavesTheScreenIsReusedByTheNextShot() {
        Array<Bullet> bullets = field(play, "bullets");
        Bullet first = bullets.first();
        // Resetting the cooldown to now on every frame stops any new shot. The loop runs for up to
        // 100 frames, until the first bullet has flown off and left the array.
        for (int i = 0; i < 100 && bullets.contains(first, true); i++) {
            setField(player(), "lastShotTime", System.currentTimeMillis());
            frames(1);
        }
        // Clearing the cooldown fires one shot, and that shot must reuse the same object, now at
        // the end of the array.
        setField(player(), "lastShotTime", 0L);
        frames(1);
        assertSame(first, bullets.peek());
    }

    @Test
    void aSpentCarInTheFirstSlotIsFreed() {
        Array<Projectile> enemies = field(play, "enemies");
        // The test waits up to 60 frames for the first enemy car to appear.
        for (int i = 0; i < 60 && enemies.isEmpty(); i++) frames(1);
        Projectile first = enemies.first();
        first.reset();
        // Setting the spawn time to now keeps a new car from appearing this frame, so only the
        // removal of the spent one is seen.
        play.lastEnemySpawn = System.currentTimeMillis();
        frames(1);
        assertFalse(enemies.contains(first, true));
    }

    @Test
    void theThreeSpecialCarsComeOutWithoutRepeats() throws Exception {
        // The private method is called three times by reflection, and the three cars must carry
        // three different region names.
        Method spawnSpecialCar = play.getClass().getDeclaredMethod("spawnSpecialCar");
        spawnSpecialCar.setAccessible(true);
        Array<Projectile> enemies = field(play, "enemies");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            spawnSpecialCar.invoke(play);
            names.add(regionName(enemies.peek()));
        }
        assertEquals(Set.of("lambo", "lambo2", "tow_truck2"), names);
    }

    String regionName(Projectile car) {
        // A car's name is found by matching its sprite's region position in the atlas. The method
        // returns null if no region matches.
        for (TextureAtlas.AtlasRegion region : objects().getRegions())
            if (region.getRegionX() == car.sprite.getRegionX() && region.getRegionY() == car.sprite.getRegionY())
                return region.name;
        return null;
    }
}
