/*
 * Gives typed access to the views of the my books layout. inflate builds the tree from the layout
 * resource and passes its root to bind. bind resolves nineteen child views by id, in field order,
 * and hands them to the private constructor; the root LinearLayout itself is kept only as
 * rootView. A lookup that comes back null stops bind at once with a NullPointerException naming
 * the id, so no partly bound object is ever returned.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

public final class FragmentMyBooksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Its id is R.id.appBar, in camel case unlike the other ids here, so the layout must keep that
   * exact spelling for bind to find it.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final MaterialButton btnAddOnProgress;

  @NonNull
  public final MaterialButton btnFilter;

  /**
   * Six Chip fields follow, each bound from its own id; bind only resolves them and neither reads
   * nor sets any of their state.
   */
  @NonNull
  public final Chip chipBought;

  @NonNull
  public final Chip chipDownloaded;

  @NonNull
  public final Chip chipFavorites;

  @NonNull
  public final Chip chipForYou;

  @NonNull
  public final Chip chipGiftedFromMe;

  @NonNull
  public final Chip chipGiftedToMe;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llProgressBooksEmpty;

  @NonNull
  public final ProgressBar pbProgressBooksLoading;

  /**
   * rvBooks and rvInProgress are separate RecyclerViews found under distinct ids; bind attaches no
   * adapter or layout manager to either.
   */
  @NonNull
  public final RecyclerView rvBooks;

  @NonNull
  public final RecyclerView rvInProgress;

  @NonNull
  public final SwipeRefreshLayout srlBooks;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvProgressError;

  /**
   * This type comes from ru.elretix.droid.shared.ui.widgets, so the layout's view_loading element
   * must be that class or a subclass.
   */
  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Reached only from bind after all nineteen lookups succeed; the arguments follow field
   * declaration order.
   */
  private FragmentMyBooksBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton btnAdd, @NonNull MaterialButton btnAddOnProgress,
      @NonNull MaterialButton btnFilter, @NonNull Chip chipBought, @NonNull Chip chipDownloaded,
      @NonNull Chip chipFavorites, @NonNull Chip chipForYou, @NonNull Chip chipGiftedFromMe,
      @NonNull Chip chipGiftedToMe, @NonNull LinearLayout llEmpty,
      @NonNull LinearLayout llProgressBooksEmpty, @NonNull ProgressBar pbProgressBooksLoading,
      @NonNull RecyclerView rvBooks, @NonNull RecyclerView rvInProgress,
      @NonNull SwipeRefreshLayout srlBooks, @NonNull TextView tvEmpty,
      @NonNull TextView tvProgressError, @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnAdd = btnAdd;
    this.btnAddOnProgress = btnAddOnProgress;
    this.btnFilter = btnFilter;
    this.chipBought = chipBought;
    this.chipDownloaded = chipDownloaded;
    this.chipFavorites = chipFavorites;
    this.chipForYou = chipForYou;
    this.chipGiftedFromMe = chipGiftedFromMe;
    this.chipGiftedToMe = chipGiftedToMe;
    this.llEmpty = llEmpty;
    this.llProgressBooksEmpty = llProgressBooksEmpty;
    this.pbProgressBooksLoading = pbProgressBooksLoading;
    this.rvBooks = rvBooks;
    this.rvInProgress = rvInProgress;
    this.srlBooks = srlBooks;
    this.tvEmpty = tvEmpty;
    this.tvProgressError = tvProgressError;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBooksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so no parent layout params are generated for the root and it is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and the parent only shapes the root's layout params.
    // Attaching happens by hand afterwards, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBooksBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.appBar;
      // findChildViewById looks only among the root's descendants, so every id bound here must
      // belong to a view nested under the root.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_add;
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_add_on_progress;
      MaterialButton btnAddOnProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnAddOnProgress == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      MaterialButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.chip_bought;
      Chip chipBought = ViewBindings.findChildViewById(rootView, id);
      if (chipBought == null) {
        break missingId;
      }

      id = R.id.chip_downloaded;
      Chip chipDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (chipDownloaded == null) {
        break missingId;
      }

      id = R.id.chip_favorites;
      Chip chipFavorites = ViewBindings.findChildViewById(rootView, id);
      if (chipFavorites == null) {
        break missingId;
      }

      id = R.id.chip_for_you;
      Chip chipForYou = ViewBindings.findChildViewById(rootView, id);
      if (chipForYou == null) {
        break missingId;
      }

      id = R.id.chip_gifted_from_me;
      Chip chipGiftedFromMe = ViewBindings.findChildViewById(rootView, id);
      if (chipGiftedFromMe == null) {
        break missingId;
      }

      id = R.id.chip_gifted_to_me;
      Chip chipGiftedToMe = ViewBindings.findChildViewById(rootView, id);
      if (chipGiftedToMe == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.ll_progress_books_empty;
      LinearLayout llProgressBooksEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llProgressBooksEmpty == null) {
        break missingId;
      }

      id = R.id.pb_progress_books_loading;
      ProgressBar pbProgressBooksLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressBooksLoading == null) {
        break missingId;
      }

      id = R.id.rv_books;
      RecyclerView rvBooks = ViewBindings.findChildViewById(rootView, id);
      if (rvBooks == null) {
        break missingId;
      }

      id = R.id.rv_in_progress;
      RecyclerView rvInProgress = ViewBindings.findChildViewById(rootView, id);
      if (rvInProgress == null) {
        break missingId;
      }

      id = R.id.srl_books;
      SwipeRefreshLayout srlBooks = ViewBindings.findChildViewById(rootView, id);
      if (srlBooks == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_progress_error;
      TextView tvProgressError = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressError == null) {
        break missingId;
      }

      id = R.id.view_loading;
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a LinearLayout throws
      // ClassCastException even though every child was found.
      return new FragmentMyBooksBinding((LinearLayout) rootView, appBar, btnAdd, btnAddOnProgress,
          btnFilter, chipBought, chipDownloaded, chipFavorites, chipForYou, chipGiftedFromMe,
          chipGiftedToMe, llEmpty, llProgressBooksEmpty, pbProgressBooksLoading, rvBooks,
          rvInProgress, srlBooks, tvEmpty, tvProgressError, viewLoading);
    }
    // id still holds the failed lookup's id. For example, if chip_for_you is missing, the seven
    // lookups before it pass and the message names chip_for_you by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
