/*
 * Pairs a view that can show glossary pages, search results, an empty state or an error with a
 * presenter that loads pages by offset, searches by name and cancels its work.
 */
package com.prinorix.forexpedia.ui.glossary;

import com.prinorix.forexpedia.data.model.Element;

import java.util.List;

public interface GlossaryContract {

	interface GlossaryView {

		void setPresenter(GlossaryPresenterContract presenter);
		void showGlossary(List<Element> searchResult);
		void showSearchResult(List<Element> searchResult);
		void showEmptyList();
		void showError();
	}

	interface GlossaryPresenterContract {
		void loadGlossary(int offset);
		void search(String nameTerm);
		void clear();
	}
}
