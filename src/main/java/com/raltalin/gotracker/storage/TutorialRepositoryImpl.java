/*
 * Keeps a TutorialModel as one int in the default shared preferences through TinyDB. saveTutorial
 * stores the model's step under a single key, and getTutorial wraps the stored value in a new
 * model, or 0 if nothing was saved.
 */
package com.raltalin.gotracker.storage;

import android.content.Context;

import com.raltalin.gotracker.domain.model.TutorialModel;
import com.raltalin.gotracker.domain.repository.TutorialRepository;

public class TutorialRepositoryImpl implements TutorialRepository {

	private static final String VERSION_CONTRACT_ACCEPTED = "VERSION_CONTRACT_ACCEPTED";
	private TinyDB tinyDb;

	public TutorialRepositoryImpl(Context context) {
		tinyDb = new TinyDB(context);
	}

	@Override public TutorialModel getTutorial() {
		return new TutorialModel(tinyDb.getInt(VERSION_CONTRACT_ACCEPTED, 0));
	}

	@Override public void saveTutorial(TutorialModel tutorialModel) {
		tinyDb.putInt(VERSION_CONTRACT_ACCEPTED, tutorialModel.getStep());
	}
}
