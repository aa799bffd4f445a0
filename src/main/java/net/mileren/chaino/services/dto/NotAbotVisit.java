/*
 * Holds one VID string, null until set.
 */
package net.mileren.chaino.services.dto;

public class NotAbotVisit {
    private String VID;

    public String getVID() {
        return VID;
    }

    public void setVID(String VID) {
        this.VID = VID;
    }
}
