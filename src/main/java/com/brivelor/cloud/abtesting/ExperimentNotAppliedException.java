package com.brivelor.cloud.abtesting;

/**
 * No variation applies to the user now.
 */
public class ExperimentNotAppliedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of a sampler must handle the case of no variation.
	 */
	public ExperimentNotAppliedException(String message) {
		super(message);
	}
}
