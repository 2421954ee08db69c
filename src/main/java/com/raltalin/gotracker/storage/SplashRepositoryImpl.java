/*
 * Stores a SplashModel as two ints in the default shared preferences through TinyDB and rebuilds
 * it from them, reading 0 for any key not yet written.
 */
package com.raltalin.gotracker.storage;

import android.content.Context;

import com.raltalin.gotracker.domain.model.SplashModel;
import com.raltalin.gotracker.domain.repository.SplashRepository;

public class SplashRepositoryImpl implements SplashRepository {

	private static final String END_OF_DAY_TIME = "END_OF_DAY_TIME";
	private static final String NUMBER_OF_TAGS_ADDED = "NUMBER_OF_TAGS_ADDED";

	private TinyDB tinyDb;

	public SplashRepositoryImpl(Context context) {
		tinyDb = new TinyDB(context);
	}

	@Override public SplashModel getSplash() {
		return new SplashModel(tinyDb.getInt(END_OF_DAY_TIME, 0), tinyDb.getInt(NUMBER_OF_TAGS_ADDED, 0));
	}

	@Override public void saveSplash(SplashModel splashModel) {
		// Each putInt applies its own edit, so the two values are written one after the other
		// rather than in one batch.
		tinyDb.putInt(END_OF_DAY_TIME, splashModel.getCurrentNumber());
		tinyDb.putInt(NUMBER_OF_TAGS_ADDED, splashModel.getNumberOfTutorials());
	}
}
