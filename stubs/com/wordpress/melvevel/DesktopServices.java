package com.wordpress.melvevel;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone's platform services (Google Play Games sign-in, leaderboard,
 * achievements and rewarded ads), which the desktop does not have. It is never signed in, says on
 * the console what was asked, and reports every rewarded ad as shown.
 */
public class DesktopServices implements PlayServices {
    private final Set<Integer> unlocked = new HashSet<>();

    private void say(String what) {
        System.out.println("[services] " + what);
    }

    @Override
    public void signIn() {
        say("sign in: not available on the desktop");
    }

    @Override
    public void signOut() {
        say("sign out");
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    @Override
    public void unlockAchievement(int id) {
        // Asked every frame once a threshold is passed: said once per achievement.
        if (unlocked.add(id)) say("unlock achievement " + id);
    }

    @Override
    public void submitScore(int score) {
        say("submit score " + score);
    }

    @Override
    public void showLeaderboard() {
        say("show leaderboard");
    }

    @Override
    public void showAchievements() {
        say("show achievements");
    }

    @Override
    public void setRandomAds(boolean randomAds) {
        say("random ads " + randomAds);
    }

    @Override
    public boolean showRewardedAd() {
        say("rewarded ad shown");
        return true;
    }

    @Override
    public void setAdRewarded(boolean rewarded) {
        say("ad rewarded " + rewarded);
    }
}
