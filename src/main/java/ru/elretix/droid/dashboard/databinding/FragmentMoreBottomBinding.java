/*
 * Gives typed access to the views of the more bottom layout. inflate builds the tree from the
 * layout resource and passes its root to bind. bind resolves seventeen child views by id, in the
 * same order as the fields, and hands them to the private constructor. The root is kept only as
 * rootView and returned by getRoot, not exposed as a named field. The first id that cannot be
 * found aborts bind with a NullPointerException naming that id, so a built binding holds no null
 * view.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import ru.elretix.droid.dashboard.R;

public final class FragmentMoreBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as AppCompatImageView, not a button type, so the layout element with id btn_close
   * only has to be that class or a subclass.
   */
  @NonNull
  public final AppCompatImageView btnClose;

  @NonNull
  public final MaterialButton btnDeleteDownloaded;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnToAuthor;

  @NonNull
  public final MaterialButton btnToReader;

  /**
   * Held as a plain View, so any view class in the layout satisfies this field, but callers get
   * only View methods without a cast.
   */
  @NonNull
  public final View divider;

  /**
   * Declared as ConstraintLayout; the generic lookup in bind casts to this type, so a layout
   * element of another class throws ClassCastException there.
   */
  @NonNull
  public final ConstraintLayout flDownload;

  /**
   * A ConstraintLayout Group is a helper view found by id like the others. Its visibility is
   * applied to the views it references in the layout, not to children of its own.
   */
  @NonNull
  public final Group groupProgress;

  @NonNull
  public final AppCompatImageView ivDownloadIcon;

  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final AppCompatImageView ivStop;

  @NonNull
  public final ProgressBar pbBookLoading;

  /**
   * Two progress views are bound under separate ids: this CircularProgressIndicator and the plain
   * ProgressBar pbBookLoading.
   */
  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvBookName;

  /**
   * Called only by bind after all seventeen lookups succeed; the arguments follow the order of the
   * field declarations.
   */
  private FragmentMoreBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnClose, @NonNull MaterialButton btnDeleteDownloaded,
      @NonNull MaterialButton btnDownload, @NonNull MaterialButton btnSave,
      @NonNull MaterialButton btnShare, @NonNull MaterialButton btnToAuthor,
      @NonNull MaterialButton btnToReader, @NonNull View divider,
      @NonNull ConstraintLayout flDownload, @NonNull Group groupProgress,
      @NonNull AppCompatImageView ivDownloadIcon, @NonNull AppCompatImageView ivImage,
      @NonNull AppCompatImageView ivStop, @NonNull ProgressBar pbBookLoading,
      @NonNull CircularProgressIndicator progress, @NonNull TextView tvAuthor,
      @NonNull TextView tvBookName) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDeleteDownloaded = btnDeleteDownloaded;
    this.btnDownload = btnDownload;
    this.btnSave = btnSave;
    this.btnShare = btnShare;
    this.btnToAuthor = btnToAuthor;
    this.btnToReader = btnToReader;
    this.divider = divider;
    this.flDownload = flDownload;
    this.groupProgress = groupProgress;
    this.ivDownloadIcon = ivDownloadIcon;
    this.ivImage = ivImage;
    this.ivStop = ivStop;
    this.pbBookLoading = pbBookLoading;
    this.progress = progress;
    this.tvAuthor = tvAuthor;
    this.tvBookName = tvBookName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for the root while attachToRoot
    // stays false. The root is added by hand afterwards, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_more_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBottomBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches the root's descendants, so each id here must belong to a view
      // below the root; the root's own id would not match.
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_delete_downloaded;
      MaterialButton btnDeleteDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDownloaded == null) {
        break missingId;
      }

      id = R.id.btn_download;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_to_author;
      MaterialButton btnToAuthor = ViewBindings.findChildViewById(rootView, id);
      if (btnToAuthor == null) {
        break missingId;
      }

      id = R.id.btn_to_reader;
      MaterialButton btnToReader = ViewBindings.findChildViewById(rootView, id);
      if (btnToReader == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fl_download;
      ConstraintLayout flDownload = ViewBindings.findChildViewById(rootView, id);
      if (flDownload == null) {
        break missingId;
      }

      id = R.id.group_progress;
      Group groupProgress = ViewBindings.findChildViewById(rootView, id);
      if (groupProgress == null) {
        break missingId;
      }

      id = R.id.iv_download_icon;
      AppCompatImageView ivDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadIcon == null) {
        break missingId;
      }

      id = R.id.iv_image;
      AppCompatImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_stop;
      AppCompatImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.pb_book_loading;
      ProgressBar pbBookLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbBookLoading == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout fails with
      // ClassCastException, and only after all lookups have passed.
      return new FragmentMoreBottomBinding((ConstraintLayout) rootView, btnClose,
          btnDeleteDownloaded, btnDownload, btnSave, btnShare, btnToAuthor, btnToReader, divider,
          flDownload, groupProgress, ivDownloadIcon, ivImage, ivStop, pbBookLoading, progress,
          tvAuthor, tvBookName);
    }
    // id still holds the id of the failed lookup. For example, if only iv_stop is absent, the
    // first twelve lookups pass and the message ends with the resource name of iv_stop, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
