/*
 * Wraps a fragment layout rooted at a ConstraintLayout, exposing a header RelativeLayout, a
 * ProgressWheel, two RecyclerView lists and a SwipeRefreshLayout. inflate builds the tree and
 * delegates to bind. bind resolves the five children by id in order and passes them to the private
 * constructor only if none is missing. Callers keep the returned binding and reach the views
 * through its public fields.
 */
package com.obsavel.tapslide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obsavel.videoeditor.view.ProgressWheel;

import app.resid.IdRes;
import app.resid.LayoutIds;

public final class FragmentMediaSelectCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final RecyclerView mediaRecyclerView;

  @NonNull
  public final ProgressWheel progressWheel;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentMediaSelectCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout headerLayout, @NonNull ProgressWheel progressWheel,
      @NonNull RecyclerView categoryRecyclerView, @NonNull RecyclerView mediaRecyclerView,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.categoryRecyclerView = categoryRecyclerView;
    this.headerLayout = headerLayout;
    this.mediaRecyclerView = mediaRecyclerView;
    this.progressWheel = progressWheel;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaSelectCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root rather than parent, which bind
    // needs. parent still supplies layout params, and addView attaches the root when requested.
    View root = inflater.inflate(LayoutIds.fragment_media_select_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaSelectCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Order is header, progress wheel, category list, media list, then refresh layout. With the
    // wheel and the refresh layout both missing, the message names progress_wheel.
    missingId: {
      id = IdRes.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = IdRes.progress_wheel;
      ProgressWheel progressWheel = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel == null) {
        break missingId;
      }

      // The category list has its own id, while the media list below uses the generic
      // recycler_view id. Swapping the two ids would bind each field to the other list.
      id = IdRes.category_recycler_view;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = IdRes.recycler_view;
      RecyclerView mediaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mediaRecyclerView == null) {
        break missingId;
      }

      id = IdRes.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; otherwise the unchecked cast throws
      // ClassCastException.
      return new FragmentMediaSelectCategoryBinding((ConstraintLayout) rootView,
          headerLayout, progressWheel, categoryRecyclerView, mediaRecyclerView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
