/*
 * Holds the onboarding flags that OnboardingHelper fills from the status response through Gson;
 * both read false when their key is absent.
 */
package net.mileren.chaino.services.dto;

public class OnboardingStatus {
    private boolean isOnboardingDone;
    private boolean hasFbFriends;

    public boolean isOnboardingDone() {
        return isOnboardingDone;
    }

    public void setOnboardingDone(boolean onboardingDone) {
        isOnboardingDone = onboardingDone;
    }

    public boolean isHasFbFriends() {
        return hasFbFriends;
    }

    public void setHasFbFriends(boolean hasFbFriends) {
        this.hasFbFriends = hasFbFriends;
    }
}
