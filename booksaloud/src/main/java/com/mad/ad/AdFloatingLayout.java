/*
 * Floating container that hosts one AdStaticView banner and a close button inside the wrapper view
 * inherited from BaseFloatingLayout. Settings come from XML attributes, which are read into fields
 * and scaled by display density, or from constructor arguments. Those fields are used whenever a
 * banner view is built. Building a banner creates the view, gives it the id 1000001 that
 * adjustTopMargin anchors to, attaches it centred and sends it a default request. The banner
 * reports visibility through BannerEventListener, which shows or hides the banner and the close
 * button and animates the close button, when enabled, once per attach.
 */
package com.mad.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mad.ad.simple.BannerLayout;

import unnamed.AnimationBuilder;
import unnamed.AnimationParams;
import unnamed.BannerEventListener;
import unnamed.DisplayUtils;

/**
 * @see BaseFloatingLayout
 */
public final class AdFloatingLayout extends BaseFloatingLayout implements BannerEventListener {

    private static final String TAG = "AdListView";
    private static final boolean ENABLE_DEBUG_LOG = false;
    private static final boolean ENABLE_TRACE_LOG = false;
    private static final boolean ENABLE_STRICT_MODE = false;
    private boolean autoload;
    private String url;
    // what 1: show banners for a request, what 2: create and attach a new banner view
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            if (msg.what == 1) {
                // The request travels in the Bundle under "request", and the banner is looked up
                // only at delivery time, so a request posted while no AdStaticView is attached is
                // dropped.
                final AdRequest adRequest = (AdRequest) (msg.getData().getSerializable("request"));
                final AdStaticView adStaticView = getBannerView();
                if (adStaticView != null) {
                    adStaticView.showBanners(adRequest);
                }
            }
            if (msg.what == 2) {
                final String url = (msg.getData().getString("url"));
                // A null url builds a banner from the configured dimension and ids; otherwise the
                // banner loads that url directly.
                if (url == null) {
                    mBannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId);
                } else {
                    mBannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
                }
                // prepareBannerView runs before the id is set and the view attached, in the same
                // order the reinitializeBanner methods use.
                prepareBannerView();
                mBannerView.setId(1000001);
                attachBanner();
            }
        }

    };
    private Dimension dimension;
    private String partnerId;
    private String spaceId;
    private boolean testmode;
    private boolean debugMode;

    @Override
    protected final View createBannerView(final String url) {
        final AdStaticView adStaticView;
        if (url == null) {
            adStaticView = new AdStaticView(getContext(), dimension, partnerId, spaceId, testmode, debugMode, autoload);
        } else {
            adStaticView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
        }
        adStaticView.addWrapperListener(this);
        // adjustTopMargin's BELOW rule refers to this fixed id 1000001.
        adStaticView.setId(1000001);
        return adStaticView;
    }

    public AdFloatingLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "child count = " + getChildCount());
        // readAttributes fills url and the fields that createBannerView reads, and it runs first
        // so those values are set before initBanner.
        readAttributes(attrs);
        initBanner(url);
    }

    public AdFloatingLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "child count = " + getChildCount());
        readAttributes(attrs);
        initBanner(url);
    }

    public AdFloatingLayout(final Context context, final Dimension dimension, final String partnerId, final String spaceId) {
        // Programmatic constructors skip readAttributes, so no display scaling is applied and
        // initBanner gets no url.
        super(context);
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        initBanner(null);
    }

    public AdFloatingLayout(final Context context, final Dimension dimension, final String partnerId, final String spaceId,
            final boolean testMode, final boolean debugMode) {
        super(context);
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        this.testmode = testMode;
        this.debugMode = debugMode;
        initBanner(null);
    }


    @Override
    protected final void updateAnimationDirection() {
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            if (mAnimateDown) {
                adStaticView.getOptions().animationType = AnimationParams.AnimationType.ANIMATION_TOAST_DOWN;
            } else {
                adStaticView.getOptions().animationType = AnimationParams.AnimationType.ANIMATION_TOAST_UP;
            }
        }
    }


    /**
     * Shows banners for the given request.
     */
    public final void showBanners(final AdRequest request) {
        // Sending a message lets this be called from any thread; AdRequest must be Serializable
        // for putSerializable to accept it.
        final Message msg = handler.obtainMessage(1);
        final Bundle b = new Bundle();
        b.putSerializable("request", request);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * get Space id for show banners
     *
     * @return {@link String} space id
     */
    public final String getSpaceId() {
        // Reads from the banner, not from the spaceId field, so this returns null while no banner
        // is attached, even if a value was configured.
        final AdStaticView adStaticView = getBannerView();
        return adStaticView == null ? null : adStaticView.getSpaceId();
    }

    /**
     * set Space id for show banners
     *
     * @param spaceId
     */
    public final void setSpaceId(final String spaceId) {
        // Also stored in the field, so banners built later use the new value.
        this.spaceId = spaceId;
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setSpaceId(spaceId);
        }
    }

    /**
     * Unlike getSpaceId, this reads the field, so it reflects the configured value even when no
     * banner is attached.
     */
    public final boolean isTestmode() {
        return testmode;
    }

    public final void setTestmode(final boolean testmode) {
        this.testmode = testmode;
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setTestmode(testmode);
        }
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

    public final void setDebugMode(final boolean debug) {
        this.debugMode = debug;
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setDebugMode(debug);
        }
    }

    public final String getPartnerId() {
        final AdStaticView adStaticView = getBannerView();
        return adStaticView == null ? null : adStaticView.getPartnerId();
    }

    /**
     * set partner Id
     *
     * @param partnerId
     */
    public final void setPartnerId(final String partnerId) {
        this.partnerId = partnerId;
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null && mBannerView != null) {
            adStaticView.setPartnerId(partnerId);
        }
    }

    /**
     * set whether the banner view uses the internal browser
     *
     * @param mUseInternalBrowser
     */
    public final void setUseInternalBrowser(final boolean mUseInternalBrowser) {
        // Not kept in a field here, so a banner built later does not get this setting from this
        // class.
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setUseInternalBrowser(mUseInternalBrowser);
        }
    }

    public final boolean isUseInternalBrowser() {
        final AdStaticView adStaticView = getBannerView();
        return adStaticView != null && adStaticView.isUseInternalBrowser();
    }

    /**
     * set the duration of the banner on the banner view
     *
     * @param duration banner duration
     */
    public final void setDuration(final Long duration) {
        // Only the current banner receives the duration; it is not stored for later banners.
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setDuration(duration);
        }
    }

    /**
     * Replaces the current banner with a new one loaded from the given url
     *
     * @param url {@link String} Html banner url
     */
    @Deprecated
    public final void reinitializeBanner(final String url) {
        // The old banner is dismissed and the close button hidden before the replacement is built.
        if (mBannerView != null && mBannerView instanceof AdStaticView) {
            mAdCloseButton.setVisibility(View.GONE);
            ((AdStaticView) mBannerView).dismiss();
        }
        mBannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
        ((AdStaticView) mBannerView).addWrapperListener(this);
        prepareBannerView();
        mBannerView.setId(1000001);
        attachBanner();
    }

    /**
     * Replaces the current banner with a new empty one that requests a new banner
     */
    @Deprecated
    public final void reinitializeBanner() {
        // The new banner takes the old banner's test mode for both its test and debug flags; when
        // there is no previous AdStaticView, both default to true.
        boolean testmode = true;
        if (mBannerView != null && mBannerView instanceof AdStaticView) {
            testmode = ((AdStaticView) mBannerView).getOptions().testmode;
            mAdCloseButton.setVisibility(View.GONE);
            ((AdStaticView) mBannerView).dismiss();
        }
        mBannerView = new AdStaticView(getContext(), dimension, partnerId, spaceId, testmode, testmode);
        ((AdStaticView) mBannerView).addWrapperListener(this);
        prepareBannerView();
        mBannerView.setId(1000001);
        attachBanner();
    }

    /**
     * adds the banner view to the wrapper and requests banners
     */
    private void attachBanner() {
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            // Resetting this flag lets onShowableChanged animate the close button again for the
            // new banner.
            mCloseButtonShown = false;
            // The banner's own layout params are copied and centred horizontally, and the banner
            // receives a default request right after being added.
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mBannerView.getLayoutParams());
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mAdWrapperView.addView(mBannerView, getChildCount() - 2, p);
            adStaticView.showBanners(new AdRequest.Builder().getRequest());
            // Runs after attaching so the new banner's options get the current direction; the
            // close button params are then recomputed for the new banner.
            updateAnimationDirection();
            mAdCloseButton.setLayoutParams(getCloseButtonLayoutParams());
        }
    }

    /**
     * {@link BannerLayout.AdListener} listener
     *
     * @param listener {@link BannerLayout.AdListener}
     */
    public final void setListener(final BannerLayout.AdListener listener) {
        // Applies only to the current banner, so a banner that replaces it needs the listener set
        // again.
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setListener(listener);
        }
    }

    /**
     * Clears the banner listener
     */
    public final void clearListener() {
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.clearListener();
        }
    }

    @Override
    protected final void onReadyFired() {
    }

    @Override
    protected final void setWrapperListener(final WrapperListener listener) {
        final AdStaticView adStaticView = getBannerView();
        if (adStaticView != null) {
            adStaticView.setWrapperListener(listener);
        }
    }

    /**
     * Call this method to close the banner
     */
    public final void dismiss() {
        dismissBanner();
    }

    /**
     * Only forwards to an AdStaticView banner and does nothing when none is attached.
     */
    public final void pause() {
        if (mBannerView instanceof AdStaticView) {
            ((AdStaticView) mBannerView).pause();
        }
    }

    public final void resume() {
        if (mBannerView instanceof AdStaticView) {
            ((AdStaticView) mBannerView).resume();
        }
    }

    private AdStaticView newBannerView(final String url) {
        final AdStaticView adStaticView;
        if (url == null) {
            adStaticView = new AdStaticView(getContext(), dimension, partnerId, spaceId, testmode, debugMode, autoload);
        } else {
            adStaticView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
        }
        adStaticView.addWrapperListener(this);
        adStaticView.setId(1000001);
        return adStaticView;
    }

    private AdStaticView getBannerView() {
        // Returns null both when no banner exists and when it is another view type, so callers can
        // treat the two cases the same way.
        if (mBannerView != null && mBannerView instanceof AdStaticView) {
            return (AdStaticView) mBannerView;
        }
        return null;
    }


    @Override
    protected final void readAttributes(final AttributeSet attrs) {
        // The dimension starts as 0x0. A dimension attribute replaces the object, while mad_width
        // and mad_height edit whichever object is current, so a dimension attribute listed after
        // them discards their values.
        int width = 0;
        int heigth = 0;
        Dimension dimension = new Dimension(width, heigth);
        // partnerId is reset on every read, so it stays null unless the attribute is present.
        partnerId = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("space_id")) {
                spaceId = attrs.getAttributeValue(i);
            } else if (attrs.getAttributeName(i).equals("partner_id")) {
                partnerId = attrs.getAttributeValue(i);
            } else if (attrs.getAttributeName(i).equals("testmode")) {
                testmode = attrs.getAttributeBooleanValue(i, false);
            } else if (attrs.getAttributeName(i).equals("debug")) {
                debugMode = attrs.getAttributeBooleanValue(i, false);
            } else if (attrs.getAttributeName(i).equals("dimension")) {
                dimension = Dimension.prepareDimension(attrs.getAttributeValue(i));
            } else if (attrs.getAttributeName(i).equals("mad_width")) {
                dimension.setWidth(attrs.getAttributeIntValue(i, 0));
            } else if (attrs.getAttributeName(i).equals("mad_height")) {
                dimension.setHeigth(attrs.getAttributeIntValue(i, 0));
            } else if (attrs.getAttributeName(i).equals("autoload")) {
                autoload = attrs.getAttributeBooleanValue(i, false);
            } else if (attrs.getAttributeName(i).equals("mad_url")) {
                url = attrs.getAttributeValue(i);
            }
        }
        // Both sides must be non-zero; otherwise the dimension field and the scaled banner size
        // are left unchanged.
        if (dimension.getHeigth() != 0 && dimension.getWidth() != 0) {
            this.dimension = dimension;
            applyDisplayScale(getContext(), dimension);
        }
    }

    private void applyDisplayScale(final Context context, final Dimension dimension) {
        // The int cast truncates: a height of 50 at scale 1.33 gives 66.5, stored as 66, and 320
        // by 50 at scale 2.0 gives 640 by 100 pixels.
        final float scale = DisplayUtils.getDisplayScale(context);
        mBannerWidth = (int) (dimension.getWidth() * scale);
        mBannerHeight = (int) (dimension.getHeigth() * scale);
    }

    @Override
    protected final Dimension createDimension() {
        // Returns the scaled pixel size, not the dimension as written in the attributes.
        return new Dimension(mBannerWidth, mBannerHeight);
    }

    @Override
    public final void onBannerLoaded() {
    }

    @Override
    public final void onShowableChanged(final boolean showable) {
        // Showing makes the banner and close button visible and animates the close button once per
        // attach; hiding sets both to GONE without animation. mBannerView is dereferenced here, so
        // it must be non-null.
        mShowable = showable;
        if (showable) {
            mBannerView.setVisibility(View.VISIBLE);
            if (mAdCloseButton != null) {
                if (mAdCloseButton.getVisibility() != View.VISIBLE) {
                    mAdCloseButton.setVisibility(View.VISIBLE);
                }
            }
            if (!mCloseButtonShown) {
                mCloseButtonShown = true;
                showCloseButtonAnimated();
            }
        } else {
            mBannerView.setVisibility(View.GONE);
            if (mAdCloseButton != null) {
                if (mAdCloseButton.getVisibility() != View.GONE) {
                    mAdCloseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showCloseButtonAnimated() {
        // The animation is skipped when the close button is disabled, and the button is added to
        // the wrapper only if it has no parent, because Android rejects adding a view that already
        // has a parent.
        if (mCloseButtonEnabled) {
            final Animation a = createCloseAnimation();
            mAdCloseButton.setVisibility(View.VISIBLE);
            if (mAdCloseButton.getParent() == null) {
                mAdWrapperView.addView(mAdCloseButton);
            }
            mAdCloseButton.startAnimation(a);
        }
    }

    private Animation createCloseAnimation() {
        // The animation is sized from the scaled banner dimension and slides vertically in the
        // same direction that updateAnimationDirection picks.
        final AnimationBuilder animationBuilder = new AnimationBuilder(createDimension());
        final Animation a;
        if (mAnimateDown) {
            a = animationBuilder.build(new AnimationParams(1000, AnimationParams.AnimationType.ANIMATION_VERTICAL_DOWN), -1);
        } else {
            a = animationBuilder.build(new AnimationParams(1000, AnimationParams.AnimationType.ANIMATION_VERTICAL_UP), -1);
        }
        return a;
    }

    @Override
    protected final void adjustBottomMargin(final float scale, final RelativeLayout.LayoutParams params) {
        // Besides setting the bottom margin, this places the banner below the view with id 100002.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, 100002);
        // The margin is 14 scaled units rounded half up, then negated so the views overlap: at
        // scale 1.5, 14 * 1.5 + 0.5 = 21.5, truncated to 21, giving -21.
        params.bottomMargin = -(int) ((scale * 14) + 0.5f);
    }

    @Override
    protected final void adjustTopMargin(final float scale, final RelativeLayout.LayoutParams params) {
        // Anchors these params under the banner, whose id is 1000001, with the same negative
        // 14-unit overlap as the bottom margin.
        params.addRule(RelativeLayout.BELOW, 1000001);
        params.topMargin = -(int) ((scale * 14) + 0.5f);
    }

    @Override
    public final void onMadAnimationStart() {
    }

    @Override
    public final void onMadAnimationEnd() {
    }
}
