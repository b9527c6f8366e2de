package com.brivelor.cloud.abtesting;

/**
 * Chooses the variation of an experiment that applies.
 */
public interface VariationSampler {

	/**
	 * Throws ExperimentNotAppliedException when the experiment gives the user no variation.
	 */
	Variation chooseVariation(KiiExperiment experiment) throws ExperimentNotAppliedException;
}
