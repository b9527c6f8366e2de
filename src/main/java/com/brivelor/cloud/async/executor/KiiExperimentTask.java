package com.brivelor.cloud.async.executor;

import com.brivelor.cloud.abtesting.KiiExperiment;
import com.brivelor.cloud.abtesting.KiiExperimentCallback;

/**
 * Fetches an experiment and hands it, or the failure, to the callback.
 */
public class KiiExperimentTask implements Runnable {

	public enum TaskType {
		GET_EXPERIMENT
	}

	private final String experimentID;
	private final KiiExperimentCallback callback;

	/**
	 * @param type GET_EXPERIMENT, the only task there is
	 */
	public KiiExperimentTask(TaskType type, String experimentID, KiiExperimentCallback callback) {
		this.experimentID = experimentID;
		this.callback = callback;
	}

	@Override
	public void run() {
		KiiExperiment experiment = null;
		Exception error = null;
		try {
			experiment = KiiExperiment.getByID(experimentID);
		} catch (Exception e) {
			error = e;
		}
		callback.onGetExperimentCompleted(experiment, error);
	}
}
