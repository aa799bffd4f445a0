/*
 * Carries the current user's email address and whether it has been verified, with plain getters
 * and setters.
 */
package net.mileren.chaino.services.dto;

public class EmailVerification {
    private String CurrentUserEmail;
    private boolean IsEmailVerified;

    public String getCurrentUserEmail() {
        return CurrentUserEmail;
    }

    public boolean getIsEmailVerified(){
        return IsEmailVerified;
    }

    public void setCurrentUserEmail(String CurrentUserEmail){
        this.CurrentUserEmail = CurrentUserEmail;
    }
    public void setIsEmailVerified(boolean IsEmailVerified){
        this.IsEmailVerified = IsEmailVerified;
    }
}
