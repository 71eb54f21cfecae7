package com.pelvatro.app;

import com.pelvatro.keyboard.model.SuggestionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable holder, so that a suggestion list can be deep-copied by a serialization round trip.
 */
public class ObjectNeededToDeepCopySuggestionList implements Serializable {
    private List<SuggestionModel> list = new ArrayList<>();

    public List<SuggestionModel> getList() {
        return list;
    }

    public void setList(List<SuggestionModel> list) {
        this.list = new ArrayList<>(list);
    }
}
