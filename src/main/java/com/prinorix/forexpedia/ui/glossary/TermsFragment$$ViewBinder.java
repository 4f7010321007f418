/*
 * Binds the recyclerView and emptyView fields of TermsFragment to the views with IDs termsList and
 * emptyView, and fails if either view is missing. The Unbinder it returns sets both fields back to
 * null.
 */
package com.prinorix.forexpedia.ui.glossary;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.prinorix.forexpedia.R;

public class TermsFragment$$ViewBinder<T extends TermsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewsUnbinder<>(target, finder, source);
  }

  protected static class ViewsUnbinder<T extends TermsFragment> implements Unbinder {
    protected T target;

    protected ViewsUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.recyclerView = finder.findRequiredViewAsType(source, R.id.termsList, "field 'recyclerView'", RecyclerView.class);
      target.emptyView = finder.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.recyclerView = null;
      target.emptyView = null;

      this.target = null;
    }
  }
}
