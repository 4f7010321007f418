/*
 * Contract for views that receive a presenter of type T through setPresenter.
 */
package com.prinorix.forexpedia.ui.base;

public interface BaseView<T> {

	void setPresenter(T presenter);

}
