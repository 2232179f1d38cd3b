/*
 * Wraps the item_news layout, a LinearLayout with a news image, a title and a body text, and gives
 * typed access to them. inflate() creates the views and forwards to bind(), which looks up the
 * three children by id and constructs the binding only when all are found. bind() can also wrap a
 * view inflated elsewhere.
 */
package ru.elretix.droid.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.elretix.droid.shared.R;

/**
 * Holds the views of item_news. Every field is non-null once built, because bind()
 * throws before construction if any view is missing.
 */
public final class ItemNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivNews;

  @NonNull
  public final TextView tvNewsText;

  @NonNull
  public final TextView tvNewsTitle;

  private ItemNewsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivNews,
      @NonNull TextView tvNewsText, @NonNull TextView tvNewsTitle) {
    this.rootView = rootView;
    this.ivNews = ivNews;
    this.tvNewsText = tvNewsText;
    this.tvNewsTitle = tvNewsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root while parent still
    // supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups go iv_news, tv_news_text, tv_news_title and stop at the first miss, so if the image
    // and the title are both absent, only iv_news is named.
    missingId: {
      id = R.id.iv_news;
      AppCompatImageView ivNews = ViewBindings.findChildViewById(rootView, id);
      if (ivNews == null) {
        break missingId;
      }

      id = R.id.tv_news_text;
      TextView tvNewsText = ViewBindings.findChildViewById(rootView, id);
      if (tvNewsText == null) {
        break missingId;
      }

      id = R.id.tv_news_title;
      TextView tvNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewsTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a LinearLayout.
      return new ItemNewsBinding((LinearLayout) rootView, ivNews, tvNewsText, tvNewsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
