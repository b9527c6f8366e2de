package com.brivelor.cloud.abtesting;

/**
 * The hook does nothing by default, so subclasses override only what they use.
 */
public abstract class KiiExperimentCallback {

	/**
	 * @param experiment the experiment, or null when e is set
	 */
	public void onGetExperimentCompleted(KiiExperiment experiment, Exception e) {
	}
}
