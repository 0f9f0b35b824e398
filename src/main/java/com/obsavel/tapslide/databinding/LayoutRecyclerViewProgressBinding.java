/*
 * Inflates or binds a ConstraintLayout layout that holds a ProgressWheel, a RecyclerView and a
 * SwipeRefreshLayout, and exposes all three as final fields. inflate builds the tree unattached,
 * optionally adds it to parent, then hands it to bind; bind resolves the three children in a fixed
 * order and builds the binding only when every one is found.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.ProgressWheel;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class LayoutRecyclerViewProgressBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressWheel progressWheel;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout refreshLayout;

  private LayoutRecyclerViewProgressBinding(ConstraintLayout rootView,
      ProgressWheel progressWheel, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.progressWheel = progressWheel;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LayoutRecyclerViewProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never adds the view itself because attachToRoot is false; the addView below
    // does that, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.layoutRecyclerViewProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutRecyclerViewProgressBinding bind(View rootView) {
    int id;
    // Lookups run progress wheel, then recycler, then refresh layout; the first one missing stops
    // the search, so only that id is reported even if later ones are missing too.
    missingId: {
      id = IdRes.progressWheel;
      ProgressWheel progressWheel = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel == null) {
        break missingId;
      }

      id = IdRes.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = IdRes.swipeRefreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new LayoutRecyclerViewProgressBinding((ConstraintLayout) rootView, progressWheel,
          recyclerView, refreshLayout);
    }
    // The NullPointerException carries the resource name of the missing child, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
