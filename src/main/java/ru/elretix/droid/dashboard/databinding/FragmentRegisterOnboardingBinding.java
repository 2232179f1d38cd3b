/*
 * Binds the fragment_register_onboarding layout, whose root is a NestedScrollView, to seven typed
 * children: three buttons, an image, a TabLayout, a title TextView and a ViewPager2. Either
 * inflate overload inflates the layout and sends its root through bind. bind resolves the seven
 * ids in declaration order and builds an instance only when all are present. Nothing here connects
 * the TabLayout to the ViewPager2 or sets any content; the fields only expose the views.
 */
package ru.elretix.droid.dashboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import ru.elretix.droid.dashboard.R;

public final class FragmentRegisterOnboardingBinding implements ViewBinding {
  /**
   * The root is the scroll container itself, unlike the profile binding, where the
   * NestedScrollView is a child field.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnGoogle;

  @NonNull
  public final MaterialButton btnOtherVariants;

  @NonNull
  public final MaterialButton btnSkip;

  @NonNull
  public final AppCompatImageView ivCovers;

  @NonNull
  public final TabLayout tlBenefits;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 vpBenefits;

  /**
   * Stores views that bind has already checked; no other code path creates an instance.
   */
  private FragmentRegisterOnboardingBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnGoogle, @NonNull MaterialButton btnOtherVariants,
      @NonNull MaterialButton btnSkip, @NonNull AppCompatImageView ivCovers,
      @NonNull TabLayout tlBenefits, @NonNull TextView tvTitle, @NonNull ViewPager2 vpBenefits) {
    this.rootView = rootView;
    this.btnGoogle = btnGoogle;
    this.btnOtherVariants = btnOtherVariants;
    this.btnSkip = btnSkip;
    this.ivCovers = ivCovers;
    this.tlBenefits = tlBenefits;
    this.tvTitle = tvTitle;
    this.vpBenefits = vpBenefits;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the view passed to bind, typed as NestedScrollView.
    return rootView;
  }

  @NonNull
  public static FragmentRegisterOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the returned view is the layout root, which bind
    // expects, even when a parent is supplied.
    View root = inflater.inflate(R.layout.fragment_register_onboarding, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterOnboardingBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Lookups follow field order from btn_google to vp_benefits. If btn_skip and vp_benefits were
    // both absent, the block exits at btn_skip, so id then holds R.id.btn_skip and later ids are
    // never searched.
    missingId: {
      id = R.id.btn_google;
      MaterialButton btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.btn_other_variants;
      MaterialButton btnOtherVariants = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherVariants == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.iv_covers;
      AppCompatImageView ivCovers = ViewBindings.findChildViewById(rootView, id);
      if (ivCovers == null) {
        break missingId;
      }

      id = R.id.tl_benefits;
      TabLayout tlBenefits = ViewBindings.findChildViewById(rootView, id);
      if (tlBenefits == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vp_benefits;
      ViewPager2 vpBenefits = ViewBindings.findChildViewById(rootView, id);
      if (vpBenefits == null) {
        break missingId;
      }

      // The root is not looked up by id; it is the view passed in, cast to NestedScrollView. The
      // cast throws ClassCastException for any other root type.
      return new FragmentRegisterOnboardingBinding((NestedScrollView) rootView, btnGoogle,
          btnOtherVariants, btnSkip, ivCovers, tlBenefits, tvTitle, vpBenefits);
    }
    // Converts the numeric id that failed into its resource name so the message can identify the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
