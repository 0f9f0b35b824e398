/*
 * Wraps a fragment layout rooted at a RelativeLayout that holds one RecyclerView. inflate creates
 * the tree and calls bind. bind finds the list by id and passes it, with the cast root, to the
 * private constructor, or throws if the list is absent.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class FragmentMyStudioBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView studioRecyclerView;

  private FragmentMyStudioBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView studioRecyclerView) {
    this.rootView = rootView;
    this.studioRecyclerView = studioRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyStudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the new root, not parent, and addView below
    // attaches it only on request. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(LayoutIds.fragment_my_studio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyStudioBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = IdRes.recycler_view;
      RecyclerView studioRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (studioRecyclerView == null) {
        break missingId;
      }

      // The cast is unchecked: a root that is not a RelativeLayout throws ClassCastException.
      return new FragmentMyStudioBinding((RelativeLayout) rootView, studioRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
