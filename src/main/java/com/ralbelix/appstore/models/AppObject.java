/*
 * Holds one catalog entry as string properties, each with a getter and setter; the adapter reads
 * the name, package identifier, image, version, description and link to fill rows and start
 * downloads.
 */
package com.ralbelix.appstore.models;

public class AppObject {
    private String id;
    private String aPPNAME;
    private String aPPBUNDL;
    private String aPPIMGE;
    private String aPPDESCRIPTION;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name is shown in rows, matched by the search filter and used as the downloaded APK's
     * file name.
     */
    public String getaPPNAME() {
        return aPPNAME;
    }

    public void setaPPNAME(String aPPNAME) {
        this.aPPNAME = aPPNAME;
    }

    /**
     * The adapter uses this value as the package name when checking whether the app is installed.
     */
    public String getaPPBUNDL() {
        return aPPBUNDL;
    }

    public void setaPPBUNDL(String aPPBUNDL) {
        this.aPPBUNDL = aPPBUNDL;
    }

    public String getaPPIMGE() {
        return aPPIMGE;
    }

    public void setaPPIMGE(String aPPIMGE) {
        this.aPPIMGE = aPPIMGE;
    }

    public String getaPPDESCRIPTION() {
        return aPPDESCRIPTION;
    }

    public void setaPPDESCRIPTION(String aPPDESCRIPTION) {
        this.aPPDESCRIPTION = aPPDESCRIPTION;
    }

    public String getaPPVERSION() {
        return aPPVERSION;
    }

    public void setaPPVERSION(String aPPVERSION) {
        this.aPPVERSION = aPPVERSION;
    }

    /**
     * The adapter passes this as the URL of the download task.
     */
    public String getaPPLINK() {
        return aPPLINK;
    }

    public void setaPPLINK(String aPPLINK) {
        this.aPPLINK = aPPLINK;
    }

    public String getaPPSTATUS() {
        return aPPSTATUS;
    }

    public void setaPPSTATUS(String aPPSTATUS) {
        this.aPPSTATUS = aPPSTATUS;
    }

    /**
     * These fields sit after the accessors that use them; Java doesn't depend on field order for
     * this.
     */
    private String aPPVERSION;
    private String aPPLINK;
    private String aPPSTATUS;

}
