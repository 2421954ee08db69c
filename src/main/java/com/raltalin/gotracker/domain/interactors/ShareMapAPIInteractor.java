/*
 * Contract for a background job that sends history event points, with a page number and size, to
 * the share API. It reports the API response or an error text through its Callback.
 */
package com.raltalin.gotracker.domain.interactors;

import com.raltalin.gotracker.api.model.InlineResponse200;
import com.raltalin.gotracker.domain.interactors.base.Interactor;
import com.raltalin.gotracker.domain.model.HistoryEventModel;

import java.util.List;

/**
 * Call setPoints and setPaging before start, because run reads both.
 */
public interface ShareMapAPIInteractor extends Interactor {
    interface Callback {
        void onSuccess(final InlineResponse200 response);

        void onError(final String errorText);
    }

    void setPoints(final List<HistoryEventModel> points);

    void setPaging(final int pageNumber, final int pageSize);
}
