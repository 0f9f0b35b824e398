/*
 * Shows one native ad as a banner built in code. load() sends an AdRequest whose callbacks reach
 * innerAdListener, which keeps the first returned ad, builds the child views on first use and
 * calls bindAd to fill them. Attaching to a window also builds and binds, so the ad appears
 * whether it arrives before or after attachment, and detaching calls destroy, which drops the ad
 * and every child. The flags viewsBuilt, adShown, loading and attached are shared by these paths
 * and decide which steps run.
 */
package com.bralavo.ad.banner.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.common.core.AdController;
import com.bralavo.ad.common.core.AdRequest;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.ad.common.ui.LoadingView;
import com.bralavo.ad.common.ui.RecycleImageView;
import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.api.AdListener;
import com.bralavo.common.base.AdConstants;
import com.bralavo.common.base.NetworkUtil;
import com.bralavo.common.util.LogUtil;
import com.bralavo.common.util.ResourceUtil;

import java.util.List;

public class BannerAdView extends RelativeLayout {

    private Context context;

    private String placementId;

    private RecycleImageView iconImage;
    private TextView titleView;
    private TextView ctaView;
    private AppRatingView ratingView;
    private TextView descView;
    private RecycleImageView closeView;
    private RecycleImageView mainImage;
    
    /**
     * Holds resource ids, not color values: bindAd passes each color field to getColor and the
     * background field to setBackgroundResource. If it is still null at the first bind, bindAd
     * fills it with defaults.
     */
    private BannerConfig config;
    /**
     * First ad of the latest successful response; it is null after destroy, which makes bindAd
     * hide the whole view.
     */
    private Ad ad;
    private BannerAdListener adListener;
    private RelativeLayout loadingContainer;
    private LoadingView loadingView;

    /**
     * True once buildViews has added the children; bindAd does nothing while it is false, and
     * destroy resets it so the next attach or load builds a fresh set.
     */
    private boolean viewsBuilt = false;
    /**
     * Set only after the attach-time bind; innerAdListener shows or hides the click overlay only
     * while this is true.
     */
    private boolean attached = false;
    /**
     * Stops bindAd from binding the same ad and reporting onAdShowed twice; onAdLoaded clears it
     * for each new ad.
     */
    private boolean adShown = false;
    /**
     * Guards against overlapping requests: load sets it, and both result callbacks in
     * innerAdListener clear it.
     */
    private boolean loading = false;
    
    private AdController adController;
    /**
     * Sent with the request only when greater than zero, so the default 0 means no category.
     */
    private int adCategory;

    /**
     * Every constructor stores the context; load() refuses to run while context is null and then
     * reports INIT_ERROR.
     */
    public BannerAdView(Context context, String placementId) {
        super(context);
        this.context = context;
        this.placementId = placementId;
    }

    public BannerAdView(Context context) {
        super(context);
        this.context = context;
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle, String placementId) {
        super(context, attrs, defStyle);
        this.context = context;
        this.placementId = placementId;
    }
    
    public BannerAdView(Context context, AttributeSet attrs, String placementId) {
        super(context, attrs);
        this.context = context;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdCategory(int adCategory) {
		this.adCategory = adCategory;
	}

	public BannerConfig getConfig() {
        return config;
    }

    public void setConfig(BannerConfig config) {
        this.config = config;
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    /**
     * When the network is unavailable, the listener gets INIT_ERROR right away and no request is
     * made. A call while a request is still in flight returns silently with no callback.
     */
    public void load(){
        if(!NetworkUtil.isAvailable() || context == null){
            if (adListener != null) {
                adListener.onLoadError(ERROR.INIT_ERROR);
            }
            return;
        }

        if (loading) {
            return;
        }
        loading = true;

        AdRequest adRequest = new AdRequest(context, placementId, 1);
        adRequest.setAdListener(innerAdListener);
        adRequest.setRequestType(2);
        
        if(adCategory > 0){
        	adRequest.setAdCategory(adCategory);
        }
        
        adRequest.load();
    }

    /**
     * Removes every child and drops the ad, so a later bind hides the view until a new ad loads.
     * The controller object is kept and adShown is left as it is; the next onAdLoaded resets
     * adShown.
     */
    public void destroy() {
        removeAllViews();
        if (adController != null) {
            adController.destroy();
        }
        ad = null;
        viewsBuilt = false;
    }

    /**
     * Receives the request results from load and, through adController, the click events for the
     * bound ad, and forwards them to the public BannerAdListener.
     */
    private AdListener innerAdListener = new AdListener() {

        @Override
        public void onLoadError(AdError error) {
            // Every load failure is reported as NETWORK_ERROR, whatever the AdError holds.
            if (adListener != null) {
                adListener.onLoadError(ERROR.NETWORK_ERROR);
            }
            loading = false;
        }

        @Override
        public void onAdfilled() {
        }

        @Override
        public void onAdLoaded(List<Ad> ads) {
            try {
                if (ads != null && ads.size() > 0) {
                    ad = ads.get(0);
                    adShown = false;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }

                    if (!viewsBuilt) {
                        buildViews();
                    }
                    bindAd();
                }
            } catch (Exception e) {
            }
            // Reached even after a swallowed exception, so a failed build or bind never leaves
            // load() blocked.
            loading = false;
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClickStart(Ad ad) {
            if (loadingView != null && attached) {
                loadingContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation();
            }
        }

        @Override
        public void onAdClickEnd(Ad ad) {
            if (loadingView != null && attached) {
                loadingContainer.setVisibility(View.GONE);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!viewsBuilt) {
            try {
                buildViews();
            } catch (Exception e) {
            }
        }

        try {
            bindAd();
        } catch (Exception e) {
        }
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
        attached = false;
    }

    /**
     * Creates each child once, in an order that also sets drawing order: ad-choice icon top-left,
     * close button top-right, app icon on the left, call-to-action on the right, a vertical
     * title/rating/description column between them, and the loading overlay added last so it sits
     * on top. Sizes come from dimen resources looked up by name.
     */
    private void buildViews() {
        viewsBuilt = true;

        iconImage = new RecycleImageView(context);
        iconImage.setImageResource(ResourceUtil.getResId(context, "bralavo_ad_icon_ad", "drawable"));
        RelativeLayout.LayoutParams adChoiceParams = new RelativeLayout.LayoutParams(context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_adchoice_size", "dimen")), context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_adchoice_size", "dimen")));
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(iconImage, adChoiceParams);

        closeView = new RecycleImageView(context);
        closeView.setImageResource(ResourceUtil.getResId(context, "bralavo_banner_icon_close", "drawable"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_close_size", "dimen")), context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_close_size", "dimen")));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeView, closeParams);
        // Only notifies the listener; the banner does not hide or remove itself, so the listener
        // must do that.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }
        });

        mainImage = new RecycleImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")), context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")));
        iconParams.topMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_top_bottom", "dimen"));
        iconParams.bottomMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_top_bottom", "dimen"));
        iconParams.rightMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
        iconParams.leftMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
        addView(mainImage, iconParams);
        mainImage.setBackgroundColor(context.getResources().getColor(
                ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));

        ctaView = new TextView(context);
        ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_download_text_size", "dimen")));
        RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_download_width", "dimen")), context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_download_height", "dimen")));
        ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ctaParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ctaParams.rightMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
        ctaParams.leftMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
        addView(ctaView, ctaParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // These margins reserve room for the neighbouring views. The left one is the icon size
        // plus the icon's left and right margins, and the right one is the button width plus its
        // two margins. For example, a 48px icon with 8px margins gives a 64px left margin, so the
        // text begins just past the icon.
        textLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen"))
                + (context.getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"))) * 2;
        textLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(
                ResourceUtil.getResId(context, "bralavo_banner_download_width", "dimen"))
                + (context.getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"))) * 2;
        addView(textLayout, textLayoutParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_title_size", "dimen")));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = ResourceUtil.dip2px(context, 3.0F);
        textLayout.addView(titleView, titleParams);

        ratingView = new AppRatingView(context);
        ratingView.setStarNum(5, 7);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.bottomMargin = ResourceUtil.dip2px(context, 3.0F);
        textLayout.addView(ratingView, ratingParams);

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                .getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_desc_size", "dimen")));
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayout.addView(descView, descParams);

        loadingContainer = new RelativeLayout(context);
        // Spans the full width, is 10dp taller than the icon and is centered vertically, so it
        // covers the icon row while a click is processed.
        RelativeLayout.LayoutParams loadLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(
                        ResourceUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen"))
                        + ResourceUtil.dip2px(context, 10.0F)
        );
        loadLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(loadingContainer, loadLayoutParams);

        loadingView = new LoadingView(context);
        RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
                ResourceUtil.dip2px(context, 30.0F),
                ResourceUtil.dip2px(context, 30.0F)
        );
        lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(loadingView, lpLoading);
    }

    /**
     * Fills the built views from ad and config, then passes the ad and this view to adController
     * and reports onAdShowed. The order of the early returns matters: without views nothing
     * happens, without an ad the whole banner goes GONE, and an ad already shown is not bound
     * again.
     */
    private void bindAd() {
        if (!viewsBuilt) {
            return;
        }
        if (ad == null) {
            setVisibility(GONE);
            return;
        }
        if (adShown) {
            return;
        }
        setVisibility(VISIBLE);

        // Defaults for when the caller gave no config: ad-choice switch 0 and close switch 1, both
        // compared with AdConstants.SWITCH_OFF below. Colors and the background are looked up by
        // resource name.
        if (config == null) {
            config = new BannerConfig();
            config.setAdChoiceSwitch(0);
            config.setAppNameColor(ResourceUtil.getResId(context, "bralavo_banner_title_color", "color"));
            config.setAppDescColor(ResourceUtil.getResId(context, "bralavo_banner_desc_color", "color"));
            config.setButtonBgColor(ResourceUtil.getResId(context, "bralavo_banner_button_bg_color", "color"));
            config.setButtonTextColor(ResourceUtil.getResId(context, "bralavo_banner_button_text_color", "color"));
            config.setCloseButtonSwitch(1);
            config.setMainBackgroundRes(ResourceUtil.getResId(context, "bralavo_banner_main_bg_selector", "drawable"));
        }
        setBackgroundResource(config.getMainBackgroundRes());

        if (config.getAdChoiceSwitch() == AdConstants.SWITCH_OFF) {
            LogUtil.log("banner", "choice switch off");
            iconImage.setVisibility(View.GONE);
        }
        if (config.getCloseButtonSwitch() == AdConstants.SWITCH_OFF) {
            LogUtil.log("banner", "close switch off");
            closeView.setVisibility(View.GONE);
        }

        // The tag records the URL being loaded. A late callback for an earlier ad's icon then
        // fails the equals check and does not replace the current image.
        mainImage.setTag(ad.getIconUrl());
        mainImage.setImageDrawable(null);
        ImageLoadListener iconLoadListener = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String loadUrl) {
                try {
                    String url = (String) mainImage.getTag();
                    if (url.equals(loadUrl)) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            mainImage.setImageBitmap(bitmap);
                        } else {
                            mainImage.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
                        }
                    }
                    // Runs after every successful callback, whether or not the URL matched.
                    mainImage.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_transparent", "color")));
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailedLoad(String message, String loadUrl) {
            }
        };
        ImageLoader.getInstance(context).load(ad.getIconUrl(), iconLoadListener);

        // Rounded button background built in code with a 12dp corner; its color is resolved from
        // the config's resource id.
        int corner = ResourceUtil.dip2px(context, 12.0F);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(config.getButtonBgColor()));
        drawable.setCornerRadius(corner);
        ctaView.setBackgroundDrawable(drawable);
        ctaView.setTextColor(context.getResources().getColor(config.getButtonTextColor()));
        ctaView.setText(ad.getCta());
        ctaView.setGravity(Gravity.CENTER);

        titleView.setTextColor(context.getResources().getColor(config.getAppNameColor()));
        titleView.setText(ad.getTitle());

        // The cast truncates, so a rating of 4.7 shows as 4.
        ratingView.setRating((int)ad.getRating());

        descView.setTextColor(context.getResources().getColor(config.getAppDescColor()));
        descView.setText(ad.getBody());

        loadingContainer.setVisibility(View.GONE);
        // swallows touches while the loading overlay is visible
        loadingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        // Created once and reused for later ads. It is given innerAdListener as its listener, so
        // its click start and end events drive the loading overlay.
        if (adController == null) {
            adController = new AdController(placementId, context);
            adController.setAdListener(innerAdListener);
        }
        adController.registerView(ad, this, null);

        if (adListener != null) {
            adListener.onAdShowed();
        }
        adShown = true;
    }

    /**
     * Codes passed to BannerAdListener.onLoadError; this view sends only INIT_ERROR and
     * NETWORK_ERROR.
     */
    public class ERROR {
        public static final int NETWORK_ERROR = 1;
        public static final int SERVER_ERROR = 2;
        public static final int INIT_ERROR = 3;
    }
}
