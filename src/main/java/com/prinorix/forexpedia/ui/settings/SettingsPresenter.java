/*
 * Runs the data refresh for the settings screen. update shows the view's loader, reads the stored
 * language and asks the repository to refresh all data for it, doing the work on the io scheduler
 * and delivering results on the Android main thread. Each of the three callbacks hides the loader,
 * so it closes on a result, an error or completion. The subscription is kept in a composite that
 * unsubscribe clears, which the fragment calls when destroyed.
 */
package com.prinorix.forexpedia.ui.settings;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.prinorix.forexpedia.data.DataRepository;
import com.prinorix.forexpedia.data.prefs.AppPreferences;

import timber.log.Timber;

public class SettingsPresenter implements SettingsContract.Presenter {

    private final SettingsContract.View view;
    private final AppPreferences languagePrefs;
    private final CompositeSubscription subscriptions;
    private final DataRepository repository;

    public SettingsPresenter(SettingsContract.View view, AppPreferences languagePrefs, DataRepository repository) {

        this.view = view;
        this.languagePrefs = languagePrefs;
        this.repository = repository;
        this.subscriptions = new CompositeSubscription();
        // Registering itself here lets the view use the presenter as soon as this constructor
        // returns.
        this.view.setPresenter(this);
    }

    @Override
    public void update() {
        view.showLoader(true);
        String language = languagePrefs.getLanguage();
        Subscription subscription = repository.updateDataAll(language)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onUpdateSuccess, this::onUpdateError, this::onUpdateComplete);
        subscriptions.add(subscription);
    }

    private void onUpdateSuccess(Integer integer) {
        view.showLoader(false);
    }

    private void onUpdateError(Throwable e) {
        Timber.e(e, "error in update data");

        e.printStackTrace();
        view.showLoader(false);
    }

    private void onUpdateComplete() {
        Timber.e("onComplete ");
        view.showLoader(false);
    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }
}
