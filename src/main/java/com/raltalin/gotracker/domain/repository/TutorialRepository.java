/*
 * Storage contract for saving and loading a TutorialModel holding the current tutorial step.
 */
package com.raltalin.gotracker.domain.repository;

import com.raltalin.gotracker.domain.model.TutorialModel;

public interface TutorialRepository {

    void saveTutorial(TutorialModel tutorialModel);

    TutorialModel getTutorial();

}
