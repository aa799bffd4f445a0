/*
 * Holds an error string and a success string; the copy constructor takes both values from another
 * instance through its getters.
 */
package net.mileren.chaino.services.dto;

public class CancelRegistrationStatus {

	private String Error;

	private String Success;

	public CancelRegistrationStatus(CancelRegistrationStatus cancelRegistrationStatus)
	{
		Error = cancelRegistrationStatus.getError();
		Success = cancelRegistrationStatus.getSuccess();
	}
	
	public String getError() {
		return Error;
	}

	public String getSuccess() {
		return Success;
	}

	public void setError(String error) {
		Error = error;
	}

	public void setSuccess(String success) {
		Success = success;
	}
}
