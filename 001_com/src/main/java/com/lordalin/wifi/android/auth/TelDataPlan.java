/*
 * Plain holder for one data plan parsed from a DataPlan element. Each field is set from the child
 * tag of the same name and stays null when that tag is absent.
 */
package com.lordalin.wifi.android.auth;

public class TelDataPlan {

    /**
     * Field names match the XML child tags read by TelDataPlanLogic rather than Java naming style.
     */
    private String PackageId;
    private String PackageIconUrl;
    private String PackageIconAction;
    private String PackageName;
    private String PackageDescription;
    
    public String getPackageId() {
        return PackageId;
    }
    public void setPackageId(String packageId) {
        PackageId = packageId;
    }
    public String getPackageIconUrl() {
        return PackageIconUrl;
    }
    public void setPackageIconUrl(String packageIconUrl) {
        PackageIconUrl = packageIconUrl;
    }
    public String getPackageIconAction() {
        return PackageIconAction;
    }
    public void setPackageIconAction(String packageIconAction) {
        PackageIconAction = packageIconAction;
    }
    public String getPackageName() {
        return PackageName;
    }
    public void setPackageName(String packageName) {
        PackageName = packageName;
    }
    public String getPackageDescription() {
        return PackageDescription;
    }
    public void setPackageDescription(String packageDescription) {
        PackageDescription = packageDescription;
    }
    
}
