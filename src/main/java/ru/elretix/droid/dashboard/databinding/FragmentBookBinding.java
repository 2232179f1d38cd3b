/*
 * Gives typed access to the views of the fragment_book layout by looking each one up once and
 * keeping it in a final field. Callers either inflate the layout through one of the inflate
 * overloads or pass an already inflated root to bind; both paths end in bind, which is the only
 * caller of the private constructor. bind checks the views in a fixed order and fails on the first
 * one it cannot find. The reviews block is held as a nested LayoutReviewsBlockBinding rather than
 * a plain view. After construction nothing in the class changes its state.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.imageview.ShapeableImageView;

import ru.elretix.droid.dashboard.R;
import ru.elretix.droid.dashboard.bookcard.widget.DescriptionView;
import ru.elretix.droid.dashboard.bookcard.widget.SampleButton;
import ru.elretix.droid.shared.ui.widgets.ErrorState;
import ru.elretix.droid.shared.ui.widgets.TransparentLoadingView;

/**
 * Instances exist only through bind, so a non-null instance means every lookup below succeeded and
 * every public field refers to a live view under the same root.
 */
public final class FragmentBookBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the bound view to FrameLayout, so binding
   * a root of any other type fails with ClassCastException after all lookups have passed.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind finds the included block's root by id and hands it to LayoutReviewsBlockBinding.bind, so
   * that block's own required views are checked as part of binding this one.
   */
  @NonNull
  public final LayoutReviewsBlockBinding blockReviews;

  @NonNull
  public final MaterialButton btnAddToTicket;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final MaterialButton btnBuyFree;

  @NonNull
  public final MaterialButton btnBuySubscription;

  @NonNull
  public final MaterialButton btnBuyTicket;

  @NonNull
  public final MaterialButton btnCreateGift;

  @NonNull
  public final MaterialButton btnLike;

  @NonNull
  public final MaterialButton btnLister;

  @NonNull
  public final AppCompatImageButton btnOptions;

  @NonNull
  public final MaterialButton btnRead;

  @NonNull
  public final SampleButton btnSample;

  @NonNull
  public final AppCompatImageButton btnSubscriptionInfo;

  @NonNull
  public final AppCompatImageButton btnTicketInfo;

  @NonNull
  public final ChipGroup cgTags;

  @NonNull
  public final DescriptionView description;

  @NonNull
  public final FrameLayout flBooksContainer;

  /**
   * Flow is a ConstraintLayout helper and a View subclass, so bind looks it up by id like the
   * ordinary widgets.
   */
  @NonNull
  public final Flow flowButtons;

  @NonNull
  public final Flow flowBuySubscription;

  @NonNull
  public final Flow flowBuyTicket;

  /**
   * Typed as LinearLayout, unlike the three Flow fields above it, and looked up under
   * R.id.flow_description.
   */
  @NonNull
  public final LinearLayout flowDescription;

  @NonNull
  public final AppCompatImageView ivBookHeader;

  @NonNull
  public final ShapeableImageView ivBookImage;

  @NonNull
  public final NestedScrollView nsvContent;

  @NonNull
  public final SwipeRefreshLayout srlBook;

  @NonNull
  public final ErrorState stateError;

  @NonNull
  public final TextView tvAudioInfo;

  @NonNull
  public final TextView tvAuthorName;

  @NonNull
  public final TextView tvAuthorsTitle;

  @NonNull
  public final TextView tvBookName;

  @NonNull
  public final TextView tvDescriptionTitle;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvReader;

  @NonNull
  public final TextView tvReaderTitle;

  @NonNull
  public final TextView tvServicesError;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTagsTitle;

  @NonNull
  public final TransparentLoadingView viewLoading;

  /**
   * Arguments are positional and many share a type, so a TextView passed in the wrong slot still
   * compiles; the call in bind must keep the same order as this parameter list.
   */
  private FragmentBookBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutReviewsBlockBinding blockReviews, @NonNull MaterialButton btnAddToTicket,
      @NonNull AppCompatImageButton btnBack, @NonNull MaterialButton btnBuy,
      @NonNull MaterialButton btnBuyFree, @NonNull MaterialButton btnBuySubscription,
      @NonNull MaterialButton btnBuyTicket, @NonNull MaterialButton btnCreateGift,
      @NonNull MaterialButton btnLike, @NonNull MaterialButton btnLister,
      @NonNull AppCompatImageButton btnOptions, @NonNull MaterialButton btnRead,
      @NonNull SampleButton btnSample, @NonNull AppCompatImageButton btnSubscriptionInfo,
      @NonNull AppCompatImageButton btnTicketInfo, @NonNull ChipGroup cgTags,
      @NonNull DescriptionView description, @NonNull FrameLayout flBooksContainer,
      @NonNull Flow flowButtons, @NonNull Flow flowBuySubscription, @NonNull Flow flowBuyTicket,
      @NonNull LinearLayout flowDescription, @NonNull AppCompatImageView ivBookHeader,
      @NonNull ShapeableImageView ivBookImage, @NonNull NestedScrollView nsvContent,
      @NonNull SwipeRefreshLayout srlBook, @NonNull ErrorState stateError,
      @NonNull TextView tvAudioInfo, @NonNull TextView tvAuthorName,
      @NonNull TextView tvAuthorsTitle, @NonNull TextView tvBookName,
      @NonNull TextView tvDescriptionTitle, @NonNull TextView tvDuration, @NonNull TextView tvRating,
      @NonNull TextView tvReader, @NonNull TextView tvReaderTitle,
      @NonNull TextView tvServicesError, @NonNull TextView tvSize, @NonNull TextView tvTagsTitle,
      @NonNull TransparentLoadingView viewLoading) {
    this.rootView = rootView;
    this.blockReviews = blockReviews;
    this.btnAddToTicket = btnAddToTicket;
    this.btnBack = btnBack;
    this.btnBuy = btnBuy;
    this.btnBuyFree = btnBuyFree;
    this.btnBuySubscription = btnBuySubscription;
    this.btnBuyTicket = btnBuyTicket;
    this.btnCreateGift = btnCreateGift;
    this.btnLike = btnLike;
    this.btnLister = btnLister;
    this.btnOptions = btnOptions;
    this.btnRead = btnRead;
    this.btnSample = btnSample;
    this.btnSubscriptionInfo = btnSubscriptionInfo;
    this.btnTicketInfo = btnTicketInfo;
    this.cgTags = cgTags;
    this.description = description;
    this.flBooksContainer = flBooksContainer;
    this.flowButtons = flowButtons;
    this.flowBuySubscription = flowBuySubscription;
    this.flowBuyTicket = flowBuyTicket;
    this.flowDescription = flowDescription;
    this.ivBookHeader = ivBookHeader;
    this.ivBookImage = ivBookImage;
    this.nsvContent = nsvContent;
    this.srlBook = srlBook;
    this.stateError = stateError;
    this.tvAudioInfo = tvAudioInfo;
    this.tvAuthorName = tvAuthorName;
    this.tvAuthorsTitle = tvAuthorsTitle;
    this.tvBookName = tvBookName;
    this.tvDescriptionTitle = tvDescriptionTitle;
    this.tvDuration = tvDuration;
    this.tvRating = tvRating;
    this.tvReader = tvReader;
    this.tvReaderTitle = tvReaderTitle;
    this.tvServicesError = tvServicesError;
    this.tvSize = tvSize;
    this.tvTagsTitle = tvTagsTitle;
    this.viewLoading = viewLoading;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the concrete root type
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the inflater has no parent to build layout params from; the root's
   * layout_* attributes take effect only once the caller adds the view to a container.
   */
  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view throws while the root is already a child of
    // parent.
    return bind(root);
  }

  /**
   * Expects a FrameLayout root whose subtree holds every id listed below. Each lookup searches the
   * views under rootView, and each local is passed straight to the constructor.
   */
  @NonNull
  public static FragmentBookBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    // Each break jumps past the return to the error code at the end of the method; the only way to
    // return normally is to reach the constructor call with every local set.
    missingId: {
      // The reviews block comes first, and it is bound as soon as it is found. An exception from
      // its own bind surfaces before any later id is checked.
      id = R.id.block_reviews;
      View blockReviews = ViewBindings.findChildViewById(rootView, id);
      if (blockReviews == null) {
        break missingId;
      }
      // A missing view inside the block is reported by LayoutReviewsBlockBinding.bind, not by the
      // missingId path of this method.
      LayoutReviewsBlockBinding binding_blockReviews = LayoutReviewsBlockBinding.bind(blockReviews);

      // From here on each step sets id before the lookup, so that on a break id still names the
      // view that failed.
      id = R.id.btn_add_to_ticket;
      MaterialButton btnAddToTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToTicket == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btn_buy_free;
      MaterialButton btnBuyFree = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyFree == null) {
        break missingId;
      }

      id = R.id.btn_buy_subscription;
      MaterialButton btnBuySubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnBuySubscription == null) {
        break missingId;
      }

      id = R.id.btn_buy_ticket;
      MaterialButton btnBuyTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyTicket == null) {
        break missingId;
      }

      id = R.id.btn_create_gift;
      MaterialButton btnCreateGift = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateGift == null) {
        break missingId;
      }

      id = R.id.btn_like;
      MaterialButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btn_lister;
      MaterialButton btnLister = ViewBindings.findChildViewById(rootView, id);
      if (btnLister == null) {
        break missingId;
      }

      id = R.id.btn_options;
      AppCompatImageButton btnOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnOptions == null) {
        break missingId;
      }

      id = R.id.btn_read;
      MaterialButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btn_sample;
      // findChildViewById is generic and the assignment casts implicitly, so a view with this id
      // but of another type throws ClassCastException here instead of taking the missingId path.
      SampleButton btnSample = ViewBindings.findChildViewById(rootView, id);
      if (btnSample == null) {
        break missingId;
      }

      id = R.id.btn_subscription_info;
      AppCompatImageButton btnSubscriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscriptionInfo == null) {
        break missingId;
      }

      id = R.id.btn_ticket_info;
      AppCompatImageButton btnTicketInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnTicketInfo == null) {
        break missingId;
      }

      id = R.id.cg_tags;
      ChipGroup cgTags = ViewBindings.findChildViewById(rootView, id);
      if (cgTags == null) {
        break missingId;
      }

      id = R.id.description;
      // Same cast rule for the custom DescriptionView: the id must resolve to that class or a
      // subclass.
      DescriptionView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.fl_books_container;
      FrameLayout flBooksContainer = ViewBindings.findChildViewById(rootView, id);
      if (flBooksContainer == null) {
        break missingId;
      }

      id = R.id.flow_buttons;
      // The three Flow helpers are checked one after another; a missing flow_buy_ticket is
      // reported only if flow_buttons and flow_buy_subscription were both found.
      Flow flowButtons = ViewBindings.findChildViewById(rootView, id);
      if (flowButtons == null) {
        break missingId;
      }

      id = R.id.flow_buy_subscription;
      Flow flowBuySubscription = ViewBindings.findChildViewById(rootView, id);
      if (flowBuySubscription == null) {
        break missingId;
      }

      id = R.id.flow_buy_ticket;
      Flow flowBuyTicket = ViewBindings.findChildViewById(rootView, id);
      if (flowBuyTicket == null) {
        break missingId;
      }

      id = R.id.flow_description;
      LinearLayout flowDescription = ViewBindings.findChildViewById(rootView, id);
      if (flowDescription == null) {
        break missingId;
      }

      id = R.id.iv_book_header;
      AppCompatImageView ivBookHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivBookHeader == null) {
        break missingId;
      }

      id = R.id.iv_book_image;
      ShapeableImageView ivBookImage = ViewBindings.findChildViewById(rootView, id);
      if (ivBookImage == null) {
        break missingId;
      }

      id = R.id.nsv_content;
      NestedScrollView nsvContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvContent == null) {
        break missingId;
      }

      id = R.id.srl_book;
      // Looked up as a descendant like the rest, so the bound root itself is never matched against
      // srl_book.
      SwipeRefreshLayout srlBook = ViewBindings.findChildViewById(rootView, id);
      if (srlBook == null) {
        break missingId;
      }

      id = R.id.state_error;
      // ErrorState and TransparentLoadingView come from the shared widgets package, but they are
      // required like every other view: absence takes the missingId path.
      ErrorState stateError = ViewBindings.findChildViewById(rootView, id);
      if (stateError == null) {
        break missingId;
      }

      id = R.id.tv_audio_info;
      TextView tvAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_author_name;
      TextView tvAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorName == null) {
        break missingId;
      }

      id = R.id.tv_authors_title;
      TextView tvAuthorsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorsTitle == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView tvBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvBookName == null) {
        break missingId;
      }

      id = R.id.tv_description_title;
      TextView tvDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionTitle == null) {
        break missingId;
      }

      // Example: if tv_rating is absent, every lookup up to tv_duration succeeds. id then becomes
      // R.id.tv_rating, the null check below breaks, and the exception message ends in the
      // resource name for that id.
      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_rating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tv_reader;
      TextView tvReader = ViewBindings.findChildViewById(rootView, id);
      if (tvReader == null) {
        break missingId;
      }

      id = R.id.tv_reader_title;
      TextView tvReaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_services_error;
      TextView tvServicesError = ViewBindings.findChildViewById(rootView, id);
      if (tvServicesError == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_tags_title;
      TextView tvTagsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTagsTitle == null) {
        break missingId;
      }

      id = R.id.view_loading;
      // Last lookup; reaching the following return means all forty required views, including the
      // reviews block, were found.
      TransparentLoadingView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // The cast of rootView happens only now, after every lookup, so a wrong root type is
      // detected after, not before, the id checks.
      return new FragmentBookBinding((FrameLayout) rootView, binding_blockReviews, btnAddToTicket,
          btnBack, btnBuy, btnBuyFree, btnBuySubscription, btnBuyTicket, btnCreateGift, btnLike,
          btnLister, btnOptions, btnRead, btnSample, btnSubscriptionInfo, btnTicketInfo, cgTags,
          description, flBooksContainer, flowButtons, flowBuySubscription, flowBuyTicket,
          flowDescription, ivBookHeader, ivBookImage, nsvContent, srlBook, stateError, tvAudioInfo,
          tvAuthorName, tvAuthorsTitle, tvBookName, tvDescriptionTitle, tvDuration, tvRating,
          tvReader, tvReaderTitle, tvServicesError, tvSize, tvTagsTitle, viewLoading);
    }
    // getResourceName gives the package:type/entry form, for example <package>:id/tv_rating. It
    // can resolve the id because every value assigned to id comes from R.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view in this layout is always reported as a NullPointerException whose message
    // names exactly one id, the first missing in lookup order, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
