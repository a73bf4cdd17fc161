/*
 * Holds one transfer's description as plain mutable fields: an ID, whether it is a cut, the file
 * type, source and target paths each paired with a flag saying whether that side is on the drive,
 * a display name, and three status strings. The constructor sets all eleven values at once, and
 * each value has its own getter and setter. No method checks, converts or links the values to one
 * another, so callers must supply consistent data.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.GlobalVariables;

public class TransferItem {
	/**
	 * The only constructor assigns every field, so these initial values are always replaced when
	 * an item is built.
	 */
	private String ms_ID = "0";
	private boolean mb_IsCut = false;
	private GlobalVariables.FileType mType = GlobalVariables.FileType.DOCUMENT;
	private String ms_Source = "";
	private boolean mb_SourceIsDrive = false;
	private String ms_Target = "";
	private boolean mb_TargetIsDrive = false;
	private String ms_Name = "";
	/**
	 * Status and the success and failure values are kept as strings; nothing here parses or counts
	 * them.
	 */
	private String ms_Status = "";
	private String ms_Successful = "";
	private String ms_Failed = "";
	
	public TransferItem(String sID, boolean bIsCut, GlobalVariables.FileType tType, 
			String sSource, boolean bSourceIsDrive, String sTarget, boolean bTargetIsDrive, 
			String sName, String sStatus, String sSuccessful, String sFailed) {
		ms_ID = sID;
		mb_IsCut = bIsCut;
    	mType = tType;
    	ms_Source = sSource;
    	mb_SourceIsDrive = bSourceIsDrive;
    	ms_Target = sTarget;
    	mb_TargetIsDrive = bTargetIsDrive;
    	ms_Name = sName;
    	ms_Status = sStatus;
    	ms_Successful = sSuccessful;
    	ms_Failed = sFailed;
	}
	public String getID() {
    	return ms_ID;
    }
    public boolean isCut() {
    	return mb_IsCut;
    }
    public GlobalVariables.FileType getType() {
    	return mType;
    }
    public String getSource() {
    	return ms_Source;
    }
    public boolean sourceIsDrive() {
    	return mb_SourceIsDrive;
    }
    public String getTarget() {
    	return ms_Target;
    }
    public boolean targetIsDrive() {
    	return mb_TargetIsDrive;
    }
    public String getName() {
    	return ms_Name;
    }
    public String getStatus() {
    	return ms_Status;
    }
    public String getSuccessful() {
    	return ms_Successful;
    }
    public String getFailed() {
    	return ms_Failed;
    }
    
    public void setID(String sID) {
    	ms_ID = sID;
    }
    public void setIsCut(boolean isCut) {
    	mb_IsCut = isCut;
    }
    public void setType(GlobalVariables.FileType type) {
    	mType = type;
    }
    public void setSource(String sSource) {
    	ms_Source = sSource;
    }
    public void setSourceIsDrive(boolean isDrive) {
    	mb_SourceIsDrive = isDrive;
    }
    public void setTarget(String sTarget) {
    	ms_Target = sTarget;
    }
    /**
     * Sets the flag that targetIsDrive returns; the target path itself is changed only through
     * setTarget.
     */
    public void setTargetTo(boolean isDrive) {
    	mb_TargetIsDrive = isDrive;
    }
    public void setName(String name) {
    	ms_Name = name;
    }
    public void setStatus(String sStatus) {
    	ms_Status = sStatus;
    }
    public void setSuccessful(String sSuccess) {
    	ms_Successful = sSuccess;
    }
    public void setFailed(String sFail) {
    	ms_Failed = sFail;
    }
}
