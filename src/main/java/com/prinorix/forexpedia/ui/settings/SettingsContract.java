/*
 * Declares the settings screen contract: the view shows or hides a loader, and the presenter runs
 * an update and can be unsubscribed.
 */
package com.prinorix.forexpedia.ui.settings;

import com.prinorix.forexpedia.ui.base.BaseView;
import com.prinorix.forexpedia.ui.base.Unsubscribable;

public interface SettingsContract {

    interface View extends BaseView<Presenter>{

        void showLoader(boolean show);

    }

    interface Presenter extends Unsubscribable{

        void update();

    }

}
