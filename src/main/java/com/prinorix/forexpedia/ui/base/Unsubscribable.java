/*
 * Contract for objects that release their subscriptions on demand through unsubscribe.
 */
package com.prinorix.forexpedia.ui.base;

public interface Unsubscribable {

	void unsubscribe();

}
