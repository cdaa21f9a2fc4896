package com.wordpress.melvevel;

/**
 * The phone's platform services: Google Play Games sign-in, leaderboard and achievements, and
 * rewarded ads. The launcher hands an implementation to {@link Game}.
 */
public interface PlayServices {
    void signIn();

    void signOut();

    boolean isSignedIn();

    void unlockAchievement(int id);

    void submitScore(int score);

    void showLeaderboard();

    void showAchievements();

    /**
     * The launch passes the saved choice here before anything else; with no choice saved yet it
     * passes true.
     */
    void setRandomAds(boolean randomAds);

    /**
     * Returns whether a rewarded ad was shown, which earns the player another go.
     */
    boolean showRewardedAd();

    void setAdRewarded(boolean rewarded);
}
