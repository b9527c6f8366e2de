package com.brivelor.cloud.abtesting;

import com.brivelor.cloud.storage.KiiUser;

/**
 * Chooses by the current user, so that a user always gets the same variation of a running
 * experiment.
 */
public class VariationSamplerByKiiUser implements VariationSampler {

	@Override
	public Variation chooseVariation(KiiExperiment experiment) throws ExperimentNotAppliedException {
		switch (experiment.getStatus()) {
		case RUNNING:
			// The user's ID picks a point from 0 to 99; each variation covers its percentage of them.
			int point = Math.abs(KiiUser.getCurrentUser().getID().hashCode() % 100);
			// Example: a hash remainder of -34 gives point 34; with A and B at 50 each, bound 50
			// picks A. Points past the sum of percentages apply none.
			int bound = 0;
			for (Variation variation : experiment.getVariations()) {
				bound += variation.getPercentage();
				if (point < bound) {
					return variation;
				}
			}
			break;
		case TERMINATED:
			if (experiment.getChosenVariation() != null) {
				return experiment.getChosenVariation();
			}
			break;
		default:
			break;
		}
		throw new ExperimentNotAppliedException("No variation applies to experiment "
				+ experiment.getID() + " (" + experiment.getStatus() + ")");
	}
}
