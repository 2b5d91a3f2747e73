/*
 * Builds an ad banner, fetches its HTML from a server with up to five timed retries, renders it in
 * a web view inside a container, and carries out the MRAID-style commands the creative sends back.
 * The constructor creates the web view and container, and refresh posts a ServerRequestTask on a
 * Handler; that task calls sendAsync, and the network result comes back through ActionTrackerImpl.
 * Rendering happens in setupWebView only once both the HTML and the container's measured size are
 * known, whichever arrives last. JavaScript calls from the page reach JavaScriptBridgeDelegateImpl
 * (through the JavaScriptInterface) and EnhancedJavaScriptInterfaceImpl (exposed as add_bridge),
 * which resize, expand, overlay or close the ad on the UI thread. These paths share the string
 * field state ("default", "resized", "expanded", "inappview"), the saved container size and the
 * close button, and close() picks its undo path from state.
 */
package com.zendelia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zendelia.location.YOCHeadingManager;
import com.zendelia.location.YocLocationDelegate;
import com.zendelia.sdk.adview.YocAdView;
import com.zendelia.sdk.adview.YocAdViewContainer;
import com.zendelia.sdk.connection.BaseNetworkManager;
import com.zendelia.sdk.connection.NetworkReachability;
import com.zendelia.sdk.connection.helper.RequestCreator;
import com.zendelia.sdk.exc.YocSDKException;
import com.zendelia.sdk.media.MediaVolumeManager;
import com.zendelia.sdk.mraid.EnhancedJavaScriptInterface;
import com.zendelia.sdk.mraid.JavaScriptBridgeDelegate;
import com.zendelia.sdk.mraid.JavaScriptInterface;
import com.zendelia.sdk.mraid.MraidView;
import com.zendelia.sdk.mraid.helper.MraidUtils;
import com.zendelia.sdk.util.AdSize;
import com.zendelia.sdk.util.ResizeAnimation;
import com.zendelia.sdk.util.ThirdPartyLaunch;
import com.zendelia.sdk.util.URLUtil;
import com.zendelia.sdk.view.category.ActionTracker;
import com.zendelia.sdk.view.context.ViewContext;
import com.zendelia.targeting.YOCAdTargeting;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for turning on JavaScript in the ad web views, which setupWebView
 * and the overlays rely on for the bridge and MRAID script.
 */
@SuppressLint("SetJavaScriptEnabled")

// This class has the following responsibilities:
//
// 1. Initialize the webView view's UI
// 2. Request the ad from the server, retrying on failure
// 3. Render the ad html retrieved from the server to the webView
// 4. Implement the bridge interface
//

public class YocAdManager {
    /**
     * Sizes the ad web view and sets _scaleFac, the pixels-per-ad-unit factor that the resize,
     * expand and close paths later multiply creative sizes by.
     */
    private void setLayoutParams() {
        ViewGroup.LayoutParams params = webView.getLayoutParams();

        DisplayMetrics metrics = delegate.getResources().getDisplayMetrics();

        // Nothing is resized when the view has no layout params yet.
        if (params != null) {
            // A 1x1 size means full screen, so the view takes the whole display and _scaleFac is
            // left as it was.
            if (height == 1 && width == 1) {
                params.height = metrics.heightPixels;
                params.width = metrics.widthPixels;
            } else {
                // Converts the requested size from density-independent units to pixels, e.g.
                // 320x50 at density 2 gives 640x100.
                int w = (int) ((width) * _density);
                int h = (int) ((height) * _density);

                // Reset first so the factor from an earlier ad or container size does not compound
                // with the new one.
                _scaleFac = 1.0;
                int newWidth = w;
                int newHeight = h;

                // With auto-scaling, a banner larger than the container is shrunk with its aspect
                // ratio kept; a smaller one is never enlarged. This reads _containerSize, which
                // onSizeInitialized sets before calling here.
                if (_autoScaleEnabled) {
                    int containerW = _containerSize.x;
                    int containerH = _containerSize.y;

                    // Example: 640x100 in a 480x800 container gives factor 0.75 and a 480x75 view;
                    // the height check then changes nothing because 100 fits in 800.
                    if (w > containerW) {
                        _scaleFac = (double) containerW / w;
                        newWidth = containerW;
                        newHeight = (int) (h * _scaleFac);
                    }
                    // Tests the unscaled height and only takes the height ratio when it is
                    // tighter. For 640x1000 in 480x600, the width ratio 0.75 loses to 0.6, giving
                    // 384x600.
                    if (h > containerH) {
                        double tmpScaleFac = (double) containerH / h;
                        if (tmpScaleFac < _scaleFac) {
                            _scaleFac = tmpScaleFac;
                            newWidth = (int) (w * _scaleFac);
                            newHeight = containerH;
                        }
                    }
                }

                // Folding in the density turns the fit ratio into pixels per creative unit, e.g.
                // 0.75 * 2 = 1.5. setupWebView divides the density out again to get the viewport
                // scale.
                _scaleFac *= _density;

                params.width = newWidth;
                params.height = newHeight;
            }
            webView.setLayoutParams(params);
        }
    }

    /**
     * Pins the page zoom by putting a viewport meta tag in front of the first closing head tag.
     * Markup without that exact lowercase tag is returned unchanged. A scale of 0.75 yields
     * initial, maximum and minimum scale all 0.75.
     */
    private String insertViewport(String htmlToRender, float viewportScale) {
        // Custom viewport setting
        String viewportTag = "<meta name=\"viewport\" content=\"initial-scale=" + viewportScale +
                "; maximum-scale=" + viewportScale +
                "; minimum-scale=" + viewportScale + ";\"/>";
        return htmlToRender.replaceFirst("</head>", viewportTag + "</head>");
    }

    // The ad banner gets initialized with this method, which takes the html String
    // received from the server.
    // It builds a webView view, and sets up the needed html-related stuff such as the
    // bridge, properties for easy scaling.
    //
    private void setupWebView(final String adHtmlToRender) throws android.content.res.Resources.NotFoundException, IOException {
        // A null markup string renders nothing and leaves the current view in place.
        if (adHtmlToRender != null) {
            if (actionTrackerDelegate != null)
                actionTrackerDelegate.onAdLoadingStarted(this);

            // The previous ad view, including the one made by the constructor, is taken out so the
            // container only ever holds the newest one.
            if (webView != null)
                parentYocView.removeView(webView);

            // The view gets the MRAID bridge, whose calls go to _jsBridgeImpl, and the enhanced
            // bridge under add_bridge. Both are attached before any content loads so the page can
            // call them straight away.
            webView = new YocAdView(delegate, jsInterface);
            webView.addJavascriptInterface(_enhancedJSInfImpl, "add_bridge");
            // The listener stops native video playback on older platforms when this view is
            // detached.
            webView.addListener(_yocAdViewListener);
            parentYocView.addView(webView);
            webView.setClickable(true);

            webView.setWebChromeClient(new CustomWebChromeClient());

            WebSettings settings = webView.getSettings();
            // JavaScript must be on before the MRAID script is injected and the ad markup is
            // loaded.
            settings.setJavaScriptEnabled(true);
            MraidUtils.loadMraidJs(webView);
            // The title and status bar heights are read from the Activity window, so delegate has
            // to be an Activity here.
            MraidUtils.setScreenMaxSize(delegate, webView, getTitleBarHeight() + getStatusBarHeight());
            MraidUtils.setDensity(delegate, webView);
            // With auto-scaling, the viewport scale is the fit ratio (_scaleFac / _density, e.g.
            // 1.5 / 2 = 0.75), taken from the latest setLayoutParams call. A full-screen ad
            // renders at scale 1.
            final String dataToLoad = insertViewport(adHtmlToRender, _autoScaleEnabled ? (float) (_scaleFac / _density) : 1.0f);
            // The markup loads with no base URL, so relative links in the creative resolve against
            // nothing.
            webView.loadDataWithBaseURL(null, dataToLoad, "text/html", "utf-8", null);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                    if (_landingPageURLs != null && _landingPageURLs.contains(url)) {
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        final String finalURL=url;
                        webView.stopLoading();
                        // openInBrowser may first show the confirmation dialog set up by
                        // setExitApplicationAlertData.
                        _jsBridgeImpl.openInBrowser(finalURL);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only after the ready event is state set to "default", the value close()
                    // needs to hide the banner. Before the first page finishes, state is still
                    // null.
                    MraidUtils.checkReady(webView);
                    state = "default";

                    if (actionTrackerDelegate != null)
                        actionTrackerDelegate.onAdLoadingFinished(YocAdManager.this, adHtmlToRender);

                    // Sizing runs again after the load because the container size may have been
                    // measured since the view was created.
                    setLayoutParams();

                    // The view is made visible here, after sizing, so the ad appears at its final
                    // size.
                    webView.setVisibility(View.VISIBLE);

                    // Volume tracking starts only once the page can receive events, and the
                    // current level is pushed right away so the page starts in sync.
                    MediaVolumeManager.getInstance().startListeningVolumeChanges(delegate, webView);
                    MediaVolumeManager.getInstance().sendCurrentVolumeToJS();

                    // A full-screen ad stretches its container to the display in pixels instead of
                    // scaling the content.
                    if (!_autoScaleEnabled) {
                        DisplayMetrics metrics = delegate.getResources().getDisplayMetrics();
                        ViewGroup.LayoutParams containerSpecificParams = parentYocView.getLayoutParams();
                        containerSpecificParams.width = metrics.widthPixels;
                        containerSpecificParams.height = metrics.heightPixels;

                        parentYocView.setLayoutParams(containerSpecificParams);
                    } else {
                        // Shrinks the first video element by the same ratio as the viewport, e.g.
                        // 640x360 at 0.75 becomes 480x270, so the video keeps its size relative to
                        // the scaled page.
                        String scaleVideoJs = "var video = document.querySelector('video');" +
                                "if(video){" +
                                "video.setAttribute(\"width\", video.width * " + (_scaleFac / _density) + ");" +
                                "video.setAttribute(\"height\", video.height * " + (_scaleFac / _density) + ");" +
                                "}";

                        MraidUtils.injectJs(scaleVideoJs, webView);
                    }

                    // On API level 10 and below the custom video controls are hidden
                    if (Build.VERSION.SDK_INT <= 10) {
                        // Hides the page's own video controls on these old platforms.
                        MraidUtils.hideCustomControls(view);
                    }

                    // Opacity toggle workaround for API levels 14 and 15
                    if ((Build.VERSION.SDK_INT == 14) || (Build.VERSION.SDK_INT == 15)) {
                        // Sets the body opacity to 0.99 on the first 300 ms tick and back to 1 on
                        // the second, then stops the timer.
                        String opacityWorkaround = "(function() {" +
                                "var c = 0, b = document.querySelector('body').style;" +
                                "var iv = setInterval(function() {" +
                                "if(c<=0) { b.opacity = 0.99; }" +
                                "else { b.opacity = 1; clearInterval(iv); } c++;" +
                                "}, 300);" +
                                "})();";
                        MraidUtils.injectJs(opacityWorkaround, webView);
                    }
                }
            });
        }
    }

    // This function is responsible for adding a close button based on a position returned
    // from the server. isMRAID flag is needed to specify if
    // it will be added relative to the ad space or the full screen
    //
    private void addCloseButton(String pos, String adPosition, boolean isMRAID) {
        // The button is built only once. Later calls just show it and bring it to the front,
        // ignoring pos and adPosition, so moving it later goes through adjustCloseButtonPosition.
        if (closeButton == null) {
            // The context comes from ViewContext, which the constructor set to the ad's context.
            Context current = ViewContext.getInstance().getCurrentContext();
            closeButton = new ImageButton(current);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a native video view exists, the injected script leaves the page's first
                    // video paused (it plays a paused one and then pauses it) before close() runs.
                    if (mVideo != null) {
                        String import_js = "var vid = document.querySelector('video'); if(vid) {if(vid.paused) {vid.play();} vid.pause();}";
                        MraidUtils.injectJs(import_js, webView);
                    }
                    // close() decides what to undo based on the current state.
                    _jsBridgeImpl.close();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // MRAID placement pins the button to the container's corners. Otherwise it is pinned
            // to the ad view's corners by the view's id. Any position other than the three named
            // ones, including an empty string, means bottom-right.
            if (isMRAID) {
                if (pos.equals("top-right")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (pos.equals("top-left")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (pos.equals("bottom-left")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            } else {
                if (pos.equals("top-right")) {
                    // When the ad sits at the bottom, a top-anchored button moves down 15 dp (30
                    // px at density 2). This adPosition is the parameter, not the field of the
                    // same name.
                    if (adPosition.equals("bottom"))
                        params.topMargin = (int) (15 * _density);
                    params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
                    params.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
                } else if (pos.equals("top-left")) {
                    if (adPosition.equals("bottom"))
                        params.topMargin = (int) (15 * _density);
                    params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
                } else if (pos.equals("bottom-left")) {
                    // Mirror case: for an ad at the top, a bottom-anchored button moves up by 15
                    // dp.
                    if (adPosition.equals("top"))
                        params.bottomMargin = (int) (15 * _density);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
                } else {
                    if (adPosition.equals("top"))
                        params.bottomMargin = (int) (15 * _density);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
                    params.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
                }
            }
            // New params replace any earlier rules, and the button is added on top of the ad view
            // as the container's last child.
            closeButton.setLayoutParams(params);
            parentYocView.addView(closeButton);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.bringToFront();
        }
    }

    // This is mostly used for in-app views for positioning the close button
    // in full-screen
    //
    private void adjustCloseButtonPosition(String pos, boolean isFullScreen) {
        // Re-pins the existing close button, either to the container's corners for full screen or
        // to the ad view's corners. Unlike addCloseButton it reads the adPosition field, and it
        // needs closeButton to exist already.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if (isFullScreen) {
            if (pos.equals("top-right")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (pos.equals("top-left")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (pos.equals("bottom-left")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            if (pos.equals("top-right")) {
                if (adPosition.equals("bottom"))
                    params.topMargin = (int) (15 * _density);
                params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
            } else if (pos.equals("top-left")) {
                if (adPosition.equals("bottom"))
                    params.topMargin = (int) (15 * _density);
                params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
                params.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
            } else if (pos.equals("bottom-left")) {
                if (adPosition.equals("top"))
                    params.bottomMargin = (int) (15 * _density);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
                params.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
            } else {
                if (adPosition.equals("top"))
                    params.bottomMargin = (int) (15 * _density);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
            }
        }
        // Bringing the button to the front keeps it above a full-screen in-app view that was added
        // after it.
        closeButton.setLayoutParams(params);
        closeButton.bringToFront();
    }

    /**
     * Undoes an expand: the container's params get back the size saved by expand or openInAppView,
     * and the ad view goes back to its creative size in pixels, e.g. 320 x 1.5 = 480 px wide.
     */
    private void closeExpandedAd() {
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // The container's params are changed in place. The ad view's setLayoutParams call below
        // requests the layout pass that applies both.
        parentYocView.getLayoutParams().width = beforeExpandContWidth;
        parentYocView.getLayoutParams().height = beforeExpandContHeight;
        webParams.width = (int) (width * _scaleFac);
        webParams.height = (int) (height * _scaleFac);

        webView.setLayoutParams(webParams);
    }

    //This function can close creatives as resizeOpen and expand
    //If anim is true it will use animation
    //
    private void closeResizedAd(String anim) {
        // While the in-app browser is open, collapsing is skipped so the full-screen view stays
        // intact.
        if (state.equals("inappview")) {
            return;
        }

        // The collapsed height is 20 creative units by default (30 px at factor 1.5). If the
        // creative says it has no standard trigger ("false" or "0") and gives a trigger height,
        // that height is used instead, e.g. "40" gives 60 px. A non-numeric height throws
        // NumberFormatException.
        int visiblePartOfCreative = (int) (20 * _scaleFac);
        if (_hasStandardTrigger != null && _creativeTriggerHeight != null)
            if (_hasStandardTrigger.equals("false") || _hasStandardTrigger.equals("0")) {
                visiblePartOfCreative = (int) (Double.valueOf(_creativeTriggerHeight) * _scaleFac);
            }

        if (anim.equals("true")) {
            // Passes the collapsed height and the current width. The 700 ms matches the other
            // resize animations.
            Animation webViewAnimation = new ResizeAnimation(webView, visiblePartOfCreative, webView.getLayoutParams().width);
            webViewAnimation.setDuration(700);
            webViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Touches are turned off during the animation and back on at the end, and the
                    // container gets back the size saved by resizeOpen.
                    webView.setClickable(true);
                    webView.setLongClickable(true);
                    parentYocView.getLayoutParams().width = beforeExpandContWidth;
                    parentYocView.getLayoutParams().height = beforeExpandContHeight;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    webView.setClickable(false);
                    webView.setLongClickable(false);
                }
            });
            webView.startAnimation(webViewAnimation);

            // Below Android 3.0 the video player is shrunk alongside the ad space
            if ((Build.VERSION.SDK_INT < 11) && (mVideo != null)) {
                ResizeAnimation videoAnimation = new ResizeAnimation(mVideo, 0, webView.getLayoutParams().width);
                videoAnimation.setDuration(700);
                mVideo.startAnimation(videoAnimation);
            }
        } else //closing resizeOpen
        {
            // Checking the parent and assigning it the needed alignment related rules.
            if (RelativeLayout.class.isInstance(parentYocView.getParent())) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if (adPosition.equals("top")) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                parentYocView.setLayoutParams(params);
            } else if (FrameLayout.class.isInstance(parentYocView.getParent())) {
                FrameLayout.LayoutParams params;
                if (adPosition.equals("top")) {
                    params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.TOP);
                } else {
                    params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                }
                parentYocView.setLayoutParams(params);
            } else {
                Log.d("YMNSDK", "Ad space parent view is not RelativeLayout or FrameLayout, skipping vertical alignment.");
            }

            // The cast requires the ad view's params to be RelativeLayout params, as the container
            // gives them.
            RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            webParams.height = visiblePartOfCreative;
            webView.setLayoutParams(webParams);
        }
        // The button is removed and nulled so the next addCloseButton builds a new one at a fresh
        // position.
        if (closeButton != null) {
            parentYocView.removeView(closeButton);
            closeButton = null;
        }
        // The page is told it is back in the default state, matching the field.
        MraidUtils.setStateToDefault(webView);
        state = "default";
    }

    //The next two methods calculate values needed for the MRAID screenSize and maxSize properties

    private int getStatusBarHeight() {
        // The top of the window's visible frame is the status bar height in pixels. The cast
        // requires delegate to be an Activity.
        Rect rectangle = new Rect();

        Window window = ((Activity) delegate).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    private int getTitleBarHeight() {
        // The content view's top includes the status bar, so subtracting it leaves only the title
        // bar height.
        int viewTop = ((Activity) delegate).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return (viewTop - getStatusBarHeight());
    }

    // Callback of the custom view that shows the video
    private WebChromeClient.CustomViewCallback _videoViewCallback;

    // Stops the video playback and hides the custom view
    private void videoComplete() {
        // Both fields are set together in onShowCustomView (the callback first, then mVideo), so a
        // non-null mVideo means the callback is there too.
        mVideo.stopPlayback();
        _videoViewCallback.onCustomViewHidden();
    }

    /**
     * The in-app browser view made by openInAppView and removed by close() in the "inappview"
     * state.
     */
    private WebView fullScreenWebView;
    /**
     * The host context. Most UI paths cast it to Activity to reach runOnUiThread or the window.
     */
    private Context delegate;
    /**
     * The requested banner size in density-independent units. 1x1 marks a full-screen ad.
     */
    private Integer height, width;

    /**
     * The container size saved before expand, resizeOpen or openInAppView and put back when those
     * are closed.
     */
    private int beforeExpandContHeight;
    private int beforeExpandContWidth;

    private YocAdView webView;
    /**
     * At most one rich-media overlay exists at a time, and close() nulls this field when it
     * removes the overlay.
     */
    private MraidView mrdView;
    private JavaScriptInterface jsInterface;
    /**
     * One of "default", "resized", "expanded" or "inappview". close() chooses its undo path from
     * it.
     */
    private String state;
    /**
     * Filled by setExpandProperties. expand() parses its width and height, so it must be set
     * first.
     */
    private Map<String, String> expandProperties;
    private Map<String, String> mraidData = null;
    /**
     * The last size passed to resizeOpen, kept for sizing the native video on older platforms.
     */
    private int _expandedWidth;

    /**
     * The single native close button. Null means none is present, and addCloseButton then creates
     * one.
     */
    ImageButton closeButton = null;

    /**
     * Kept as a string. Only the exact value "false" makes the SDK show its own close button.
     */
    private String mUseCustomClose = "true";

    private VideoView mVideo;
    private MediaController mediaController;
    private String adPosition = "top";
    /**
     * The RelativeLayout rule used to place the native video vertically, set by setVideoPosition.
     */
    private int _vidCenterRule = RelativeLayout.ALIGN_TOP;
    /**
     * beforeInAppState is the state that close() restores when the in-app view closes.
     * closeButtonPosition is the creative's last requested button corner.
     */
    private String beforeInAppState, closeButtonPosition;
    private YocAdViewContainer parentYocView;

    /**
     * Once the creative sends alert data, every browser open asks the user first.
     */
    Map<String,String> alertData = null;
    Boolean shouldShowAlert = false;

    /**
     * Bound to the looper of the thread that builds the manager. All request tasks and retries run
     * there.
     */
    private Handler _handler = new Handler();
    /**
     * The pending request task, kept so a retry or refresh can cancel it and only one request
     * waits at a time.
     */
    private volatile Runnable _lastRequestTask;
    /**
     * The request budget. Every failed try, whatever the reason, decrements it, and refresh() sets
     * it back to 5.
     */
    private volatile int _remainingTries = 5;

    // An additional layer for communicating answers from the server to the
    // actionTracker which was provided by the user of the SDK.
    //
    // Answers are only passed through, while errors are intercepted by
    // the implementation here, so the next try can be enqueued.
    //
    private class ActionTrackerImpl implements ActionTracker {

        /**
         * Passed straight to the host's tracker, with this manager as the source.
         */
        @Override
        public void onAdRequestStarted(YocAdManager adManager) {
            if (actionTrackerDelegate != null)
                actionTrackerDelegate.onAdRequestStarted(YocAdManager.this);
        }

        /**
         * Left empty because setupWebView reports loading start to the host's tracker itself.
         */
        @Override
        public void onAdLoadingStarted(YocAdManager adManager) {
        }

        @Override
        public void onAdResponseReceived(YocAdManager adManager, String htmlMarkup) {
            // The markup is stored first. If the container has not been measured yet,
            // onSizeInitialized renders the stored copy later.
            if (htmlMarkup != null) {
                if (actionTrackerDelegate != null)
                    actionTrackerDelegate.onAdResponseReceived(YocAdManager.this, htmlMarkup);
                _adHTML = htmlMarkup;

                if (_containerSize != null) {
                    try {
                        // A failure to set up the view counts as a failed load and goes through
                        // the retry path below.
                        setupWebView(htmlMarkup);
                    } catch (Resources.NotFoundException e) {
                        onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                    } catch (IOException e) {
                        onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                    }
                }
            } else {
                // A null response counts as a failed try.
                onAdLoadingFailed(YocAdManager.this,
                        "One of the following parameters is null: rotationId/width/height/adhtml", false);
            }
        }

        @Override
        public void onAdLoadingFinished(YocAdManager adManager, String htmlMarkup) {
        }

        @Override
        public void onAdLoadingFailed(YocAdManager adManager, String message, boolean isFinal) {
            // Each failure uses up a try. Starting from 5, failures one to four repost a new
            // request after 2000 ms and report isFinal false. The fifth brings the count to 0,
            // reports isFinal true and schedules nothing.
            String msg = message != null ? " Error message: " + message : "";
            Log.e("YMNSDK", "Failed to load ad, waiting to start next try in 2 seconds." + msg);

            // Any task already queued is removed first, so a failure never leaves two requests
            // pending.
            _handler.removeCallbacks(_lastRequestTask);
            --_remainingTries;
            if (_remainingTries <= 0) {
                Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");
                if (actionTrackerDelegate != null)
                    actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this, message, true);
            } else {
                _lastRequestTask = new ServerRequestTask();
                _handler.postDelayed(_lastRequestTask, 2000);

                if (actionTrackerDelegate != null)
                    actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this, message, false);
            }
            return;
        }
    }

    private String _adHTML;
    private ActionTracker actionTrackerDelegate = null;
    private YocAdViewContainer.Callback _containerCallbackImpl = new YocAdViewContainerCallbackImpl();
    private EnhancedJavaScriptInterfaceImpl _enhancedJSInfImpl = new EnhancedJavaScriptInterfaceImpl();
    private JavaScriptBridgeDelegateImpl _jsBridgeImpl = new JavaScriptBridgeDelegateImpl();
    private ActionTrackerImpl _actionTrackerImpl = new ActionTrackerImpl();

    private List<String> _landingPageURLs;
    private HashMap<String, String> _customTrgtParams;

    private String _serverURL;

    private boolean _autoScaleEnabled;
    private Point _containerSize = null;

    private int _videoWidth = 0, _videoHeight = 0;

    private boolean _videoFullscreen = false;

    private String _creativeTriggerHeight;
    private final float _density;
    private String _hasStandardTrigger;
    private double _scaleFac;

    /**
     * On older platforms the native video lives outside the web view, so it is stopped when the ad
     * view is detached.
     */
    private YocAdView.YocAdViewListener _yocAdViewListener = new YocAdView.YocAdViewListener() {
        @Override
        public void onDetached() {
            if ((mVideo != null) && (Build.VERSION.SDK_INT < 11)) {
                //stop video playback
                videoComplete();
            }
        }
    };

    // Requests an ad from the server and schedules the next try
    // in 2 seconds if the request could not be sent.
    //
    private class ServerRequestTask implements Runnable {
        /**
         * Runs one request attempt. A successful send schedules nothing here; the result arrives
         * through _actionTrackerImpl. An exception or a missing network uses up a try in the same
         * way as a failed load.
         */
        @Override
        public void run() {
            // The attempt is skipped without contacting the server when there is no network.
            if (NetworkReachability.isReachable()) {
                try {
                    sendAsync();
                } catch (Exception e) {
                    Log.e("YMNSDK", "Fatal error occurred on requesting server with message: " + e.getMessage() + ". Next try in 2 seconds.");

                    _handler.removeCallbacks(_lastRequestTask);
                    --_remainingTries;
                    if (_remainingTries <= 0) {
                        Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");
                        if (actionTrackerDelegate != null)
                            actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this, e.getMessage(), true);
                    } else {
                        _lastRequestTask = new ServerRequestTask();
                        _handler.postDelayed(_lastRequestTask, 2000);
                    }
                }
            } else {
                Log.w("YMNSDK", "No internet connection in ServerRequestTask.run(), next try in 2 seconds.");

                _handler.removeCallbacks(_lastRequestTask);
                --_remainingTries;
                if (_remainingTries <= 0) {
                    Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");
                    if (actionTrackerDelegate != null)
                        actionTrackerDelegate.onAdLoadingFailed(YocAdManager.this, "No network connection found.", true);
                } else {
                    _lastRequestTask = new ServerRequestTask();
                    _handler.postDelayed(_lastRequestTask, 2000);
                }
            }
        }
    }

    private class YocAdViewContainerCallbackImpl implements YocAdViewContainer.Callback {
        @Override
        public void onSizeInitialized(int widthPixels, int heightPixels) {
            // Records the measured container size and resizes the current view. Any markup already
            // received is rendered again, so a late measurement still shows the ad.
            _containerSize = new Point(widthPixels, heightPixels);
            setLayoutParams();

            if (_adHTML != null) {
                try {
                    setupWebView(_adHTML);
                } catch (Resources.NotFoundException e) {
                    _actionTrackerImpl.onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                } catch (IOException e) {
                    _actionTrackerImpl.onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                }
            }
        }
    }

    private class EnhancedJavaScriptInterfaceImpl implements EnhancedJavaScriptInterface {
        /**
         * The video params saved by expandVideo, which resetVideo restores. They are null until
         * expandVideo has run.
         */
        private RelativeLayout.LayoutParams _videoParams;

        @Override
        @JavascriptInterface
        public void setLandingPageURLs(String urls) {
            // Entries are split on the pipe character, e.g. "a.com|b.com" gives two entries. A
            // null or empty argument keeps the previous list.
            if (urls != null && urls.length() > 0) {
                _landingPageURLs = Arrays.asList(urls.split("\\|"));
            }
        }

        @Override
        @JavascriptInterface
        public void startVideoPlayback() {
            // Bridge methods are not called on the UI thread, so the play call is posted to the
            // view.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:document.querySelector('video').play()");
                }
            });
        }

        @Override
        @JavascriptInterface
        public void expandToFullscreen() {
            // Acts when either dimension is 1. The container wraps its content and the ad view
            // gets new params the size of the display, which drops any earlier rules.
            if (width == 1 || height == 1) {
                Activity mainAct = (Activity) delegate;
                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parentYocView != null) {
                            DisplayMetrics metr = delegate.getResources().getDisplayMetrics();

                            ViewGroup.LayoutParams params=parentYocView.getLayoutParams();
                            params.height=LayoutParams.WRAP_CONTENT;
                            params.width=LayoutParams.WRAP_CONTENT;

                            parentYocView.setLayoutParams(params);

                            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(metr.widthPixels,
                                    metr.heightPixels);
                            webView.setLayoutParams(newLayoutParams);
                        }
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void setVideoSize(String width, String height) {
            // Converts the creative's video size to pixels, e.g. "320" at density 1.5 gives 480.
            // Non-integer text throws NumberFormatException.
            _videoWidth = (int) (Integer.parseInt(width) * _density);
            _videoHeight = (int) (Integer.parseInt(height) * _density);
        }

        @Override
        @JavascriptInterface
        public void setVideoPosition(String pos) {
            // Null or "top" aligns the video to the top, "middle" centres it vertically, and any
            // other value pins it to the bottom.
            if (pos != null && !pos.equals("top")) {
                if (pos.equals("middle")) {
                    _vidCenterRule = RelativeLayout.CENTER_VERTICAL;
                } else {
                    _vidCenterRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                }
            } else {
                _vidCenterRule = RelativeLayout.ALIGN_TOP;
            }
        }

        @Override
        @JavascriptInterface
        public void expandVideo() {
            // Only older platforms place the native video in the container, so only they resize it
            // here.
            if (Build.VERSION.SDK_INT < 11) {
                Activity mainAct = (Activity) delegate;

                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideo != null) {
                            DisplayMetrics metrics = delegate.getResources().getDisplayMetrics();

                            if (mVideo.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                // Copying through the MarginLayoutParams constructor keeps size
                                // and margins but not the layout rules, so resetVideo adds the
                                // vertical rule back.
                                _videoParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) (RelativeLayout.LayoutParams) mVideo.getLayoutParams());

                                RelativeLayout.LayoutParams fullscreenVideoParams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
                                fullscreenVideoParams.addRule(RelativeLayout.CENTER_VERTICAL);

                                mVideo.setLayoutParams(fullscreenVideoParams);
                            }
                        }
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void resetVideo() {
            if (Build.VERSION.SDK_INT < 11) {
                Activity mainAct = (Activity) delegate;

                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            // Needs expandVideo to have saved the params first. It puts the video
                            // back at its saved size with the current vertical rule.
                            _videoParams.addRule(_vidCenterRule);
                            mVideo.setLayoutParams(_videoParams);
                        }
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void setDeviceVolume(String vol) {
            // The creative's text is parsed as a float. Non-numeric text throws
            // NumberFormatException.
            MediaVolumeManager.getInstance().setDeviceVolume(Float.parseFloat(vol));
        }


        @Override
        @JavascriptInterface
        public void disableNativeControls(final String controlsOption) {
            Activity mainAct = (Activity) delegate;

            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a blank option removes the native controls, and only on API 10 and
                    // below. mVideo must already exist.
                    if (controlsOption != null && controlsOption.trim().isEmpty()) {
                        if (Build.VERSION.SDK_INT <= 10) {
                            mVideo.setMediaController(null);
                        }
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void startVideoWithoutPlayback() {
            // Calls the page's playAndStop function when the page defines it.
            if (Build.VERSION.SDK_INT < 11)
                MraidUtils.injectJs("if(playAndStop){ playAndStop(); }", webView);
        }
    }

    private class JavaScriptBridgeDelegateImpl implements JavaScriptBridgeDelegate, YocLocationDelegate {
        /**
         * Opens a full-screen overlay web view on top of the banner. Later calls while an overlay
         * exists are ignored.
         */
        @Override
        public void openRichMediaAdOverlay(String url) {
            Activity mainAct = (Activity) delegate;
            // The URL is decoded before it is posted, and the overlay loads the decoded form.
            final String decodedUrl = URLUtil.decodeUrl(url);

            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mrdView == null) {
                            mrdView = new MraidView(delegate);
                            mrdView.loadAdFromUrl(decodedUrl);

                            DisplayMetrics metrics = delegate.getResources().getDisplayMetrics();
                            RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(
                                    metrics.widthPixels,
                                    metrics.heightPixels);
                            // The overlay takes the full display size inside the ad container.
                            parentYocView.addView(mrdView, fullScreenParams);

                            mrdView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                    // Returning true keeps the overlay's console output out of the
                                    // log.
                                    return true;
                                }
                            });

                            mrdView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);

                                    // The container fades in over two seconds once the overlay
                                    // content has loaded.
                                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                                    animation.setDuration(2000);
                                    parentYocView.startAnimation(animation);

                                    MraidUtils.checkExpanded(view);
                                    // Setting "expanded" makes close() remove the overlay and
                                    // restore the banner.
                                    state = "expanded";

                                    try {
                                        MraidUtils.loadMraidJs(mrdView);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Full-screen close button so the user can get back to the ad view
                                    String closePosition = mraidData != null ? mraidData.get("closeButtonPosition") : null;
                                    // The close button is pinned to the container's corners. When
                                    // no position was set, the empty string gives bottom-right.
                                    addCloseButton(closePosition != null ? closePosition : "", "bottom", true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure while building the overlay is treated as a failed load, so
                        // it uses up a try and schedules a new ad request.
                        _actionTrackerImpl.onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                    }
                }
            });
        }

        @Override
        public void close()
        {
            // Each branch posts its UI changes to the UI thread. A state other than the four known
            // values does nothing.
            Activity mainAct = (Activity) delegate;

            // Handles both the overlay and expand(): it removes the overlay if there is one,
            // resets the state, drops the button and restores the saved sizes through
            // closeExpandedAd.
            if (state.equals("expanded")) {
                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mrdView != null) {
                            ViewGroup viewParent = (ViewGroup) mrdView.getParent();
                            viewParent.removeView(mrdView);
                            mrdView = null;
                        }
                        MraidUtils.setStateToDefault(webView);
                        state = "default";
                        if (closeButton != null) {
                            parentYocView.removeView(closeButton);
                            closeButton = null;
                        }
                        closeExpandedAd();
                    }
                });
            } else if (state.equals("resized")) {
                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A resized ad is collapsed with the animation.
                        closeResizedAd("true");
                    }
                });
            } else if (state.equals("default")) {
                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the default banner pauses video, hides the ad, shrinks the
                        // container's params to 0x0 and stops the heading updates started by
                        // enableOrientationSensor.
                        pause();
                        webView.setVisibility(View.GONE);
                        if (closeButton != null) {
                            parentYocView.removeView(closeButton);
                            closeButton = null;
                        }

                        ViewGroup.LayoutParams lop = parentYocView.getLayoutParams();
                        lop.width = 0;
                        lop.height = 0;

                        YOCHeadingManager hMan = YOCHeadingManager.getInstance();
                        hMan.stopRequestingHeading();
                    }
                });

            } else if (state.equals("inappview")) {
                mainAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves the in-app browser: puts back the container size saved by
                        // openInAppView, removes the browser view and returns to the state that
                        // was active before it opened.
                        parentYocView.getLayoutParams().width = beforeExpandContWidth;
                        parentYocView.getLayoutParams().height = beforeExpandContHeight;

                        ViewGroup viewParent = (ViewGroup) fullScreenWebView.getParent();
                        viewParent.removeView(fullScreenWebView);
                        state = beforeInAppState;

                        if (closeButtonPosition != null) {
                            // The button is first re-pinned to the ad view. It is then removed if
                            // the creative draws its own close control.
                            adjustCloseButtonPosition(closeButtonPosition, false);
                        }
                        if (closeButton != null && mUseCustomClose.equals("true")) {
                            parentYocView.removeView(closeButton);
                            closeButton = null;
                        }
                    }
                });
            }
        }

        @Override
        public void openInBrowser(String url) {
            // The context comes from ViewContext, the same one the close button uses.
            Context current = ViewContext.getInstance().getCurrentContext();

            // When alert data was set, the user must confirm before leaving the app. Cancel just
            // dismisses the dialog.
            if (shouldShowAlert) {
                AlertDialog.Builder ad = new AlertDialog.Builder(current);

                ad.setTitle(alertData.get("title"));
                ad.setMessage(alertData.get("text"));
                ad.setPositiveButton(alertData.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String decodedUrl = URLUtil.decodeUrl(url);
                        ThirdPartyLaunch.openURLInBrowser(decodedUrl, current);
                    }
                });
                ad.setNegativeButton(alertData.get("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                });
                ad.show();
            } else {
                String decodedUrl = URLUtil.decodeUrl(url);
                ThirdPartyLaunch.openURLInBrowser(decodedUrl, current);
            }
        }

        /**
         * Opens the URL in a full-screen web view inside the container and remembers the previous
         * state and container size for close().
         */
        @Override
        public void openInAppView(String url) {
            Activity mainAct = (Activity) delegate;
            final String decodedUrl = URLUtil.decodeUrl(url);

            mainAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        fullScreenWebView = new WebView(delegate);
                        fullScreenWebView.loadUrl(decodedUrl);

                        fullScreenWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Links clicked in the in-app view load in the same view instead
                                // of leaving the app.
                                view.loadUrl(url);
                                return true;
                            }
                        });

                        DisplayMetrics metrics = delegate.getResources().getDisplayMetrics();

                        // The container size is saved before it is stretched to the display, so
                        // close() can put it back.
                        beforeExpandContWidth = parentYocView.getLayoutParams().width;
                        beforeExpandContHeight = parentYocView.getLayoutParams().height;

                        parentYocView.getLayoutParams().width = metrics.widthPixels;
                        parentYocView.getLayoutParams().height = metrics.heightPixels;

                        RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(
                                metrics.widthPixels,
                                metrics.heightPixels);

                        parentYocView.addView(fullScreenWebView, fullScreenParams);
                        // addCloseButton ignores its position when a button already exists, so
                        // adjustCloseButtonPosition forces it to the top-right of the screen
                        // either way.
                        addCloseButton("top-right", "bottom", true);
                        adjustCloseButtonPosition("top-right", true);

                        // The previous state is saved before switching, so close() can return to
                        // it.
                        beforeInAppState = state;
                        state = "inappview";
                    } catch (Exception e) {
                        // Any failure here is counted as a failed load and starts the retry path.
                        _actionTrackerImpl.onAdLoadingFailed(YocAdManager.this, e.getMessage(), false);
                    }
                }
            });
        }

        @Override
        public void useCustomClose(String bool) {
            // Stored as given and compared as a string later. Only "false" leads to a native close
            // button.
            mUseCustomClose = bool;
        }

        @Override
        public void enableOrientationSensor() {
            // Registers this object to receive orientation updates in orientationChnaged. The
            // "default" branch of close() stops them.
            YOCHeadingManager manager = YOCHeadingManager.getInstance();
            manager.setDelegate(this);
            manager.startRequestingHeading();
        }

        @Override
        public void resizeClose(final String anim, String position, String closePos, String offscreen, String creativeTriggerHeight, String hasStandardTrigger) {
            Activity mainAct = (Activity) delegate;
            // Position and trigger data are stored before the UI work is posted, because
            // closeResizedAd reads them from the fields.
            adPosition = position;
            _creativeTriggerHeight = creativeTriggerHeight;
            _hasStandardTrigger = hasStandardTrigger;

            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeResizedAd(anim);
                }
            });
        }

        @Override
        public void resizeOpen(final String anim, final String position, final String closePos, final String offscreen, final String size) {
            Activity mainAct = (Activity) delegate;

            adPosition = position;

            // The container size is saved for the collapse path to restore.
            beforeExpandContWidth = parentYocView.getLayoutParams().width;
            beforeExpandContHeight = parentYocView.getLayoutParams().height;

            // The trigger strip adds 20 units to the open height. It is 0 when the creative says
            // it has no standard trigger and gives a trigger height.
            final int stdTriggerHeight=(_hasStandardTrigger != null && _creativeTriggerHeight != null)?((_hasStandardTrigger.equals("false") || _hasStandardTrigger.equals("0"))?0:20):20;

            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The target height is (size + trigger) * _scaleFac, e.g. (250 + 20) * 1.5 =
                    // 405 px, with the width kept. A non-numeric size throws NumberFormatException
                    // on the UI thread.
                    Animation webViewAnimation = new ResizeAnimation(webView, (int) ((Integer.valueOf(size) + stdTriggerHeight) * _scaleFac), webView.getLayoutParams().width);
                    webViewAnimation.setDuration(700);
                    webViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            webView.setClickable(true);
                            webView.setLongClickable(true);
                            // After the animation a native close button is shown at closePos next
                            // to the ad, or any existing one is removed when the creative draws
                            // its own.
                            if (mUseCustomClose.equals("false")) {
                                addCloseButton(closePos, position, false);
                            } else {
                                if (closeButton != null) {
                                    parentYocView.removeView(closeButton);
                                    closeButton = null;
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            webView.setClickable(false);
                            webView.setLongClickable(false);
                        }
                    });
                    webView.startAnimation(webViewAnimation);
                    _expandedWidth = Integer.valueOf(size);

                    if (Build.VERSION.SDK_INT < 11 && mVideo != null) {
                        Animation videoAnimation = new ResizeAnimation(mVideo, (int) (_expandedWidth * _scaleFac), webView.getLayoutParams().width);
                        videoAnimation.setDuration(700);
                        mVideo.startAnimation(videoAnimation);
                    }
                    // The page is told about the resize and state becomes "resized", so close()
                    // collapses the ad.
                    MraidUtils.setResizeStatus(webView);
                    state = "resized";
                }
            });
        }

        @Override
        public void setCloseButtonPosition(final String pos) {
            Activity mainAct = (Activity) delegate;
            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The position is kept for expand() and for the in-app close path. A native
                    // button is also shown now, anchored for an ad at the bottom.
                    closeButtonPosition = pos;
                    if (mUseCustomClose.equals("false")) {
                        addCloseButton(pos, "bottom", false);
                    }
                }
            });
        }

        @Override
        public void setExitApplicationAlertData(String bool, String title, String text, String cancel, String ok) {
            // Any call turns on the confirmation dialog for all later browser opens. openInBrowser
            // reads the four keys stored here.
            shouldShowAlert = true;
            alertData = new HashMap<String, String>();
            alertData.put("title", title);
            alertData.put("text", text);
            alertData.put("cancel", cancel);
            alertData.put("ok", ok);
        }

        @Override
        public void setMraidViewProperties(String backgroundColor, String alpha, String isMRAID, String animationProps, String closeButtonPosition) {
            // Only the close button position is kept, for the overlay opened by
            // openRichMediaAdOverlay.
            mraidData = new HashMap<String, String>();
            mraidData.put("closeButtonPosition", closeButtonPosition);
        }

        @Override
        public void setExpandProperties(String width, String height, String useCustomClose,
                                        String isModal, String lockOrientation) {
            // The values are stored as strings. expand() parses width and height.
            expandProperties = new HashMap<String, String>();
            expandProperties.put("width", width);
            expandProperties.put("height", height);
            expandProperties.put("useCustomClose", useCustomClose);
            expandProperties.put("isModal", isModal);
            expandProperties.put("lockOrientation", lockOrientation);

        }

        @Override
        public void expand() {
            Activity mainAct = (Activity) delegate;

            mainAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The container's current size is saved and then set to wrap content so it can
                    // grow with the ad view.
                    beforeExpandContWidth = parentYocView.getLayoutParams().width;
                    beforeExpandContHeight = parentYocView.getLayoutParams().height;

                    parentYocView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    parentYocView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    // Animates to the expand size in pixels, e.g. 320x480 at factor 1.5 gives
                    // 480x720. setExpandProperties must have run first, or parsing throws on the
                    // UI thread.
                    Animation animation = new ResizeAnimation(webView, (int) (Integer.valueOf(expandProperties.get("height")) * _scaleFac), (int) (Integer.valueOf(expandProperties.get("width")) * _scaleFac));
                    animation.setDuration(700);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            webView.setClickable(true);
                            webView.setLongClickable(true);
                            // state becomes "expanded" only when the animation ends. Until then
                            // close() still treats the ad as default.
                            MraidUtils.checkExpanded(webView);
                            state = "expanded";
                            if (mUseCustomClose.equals("false")) {
                                // The native button is pinned to the ad view as for an ad at the
                                // top, so bottom-anchored positions get the 15 dp offset.
                                addCloseButton(closeButtonPosition != null ? closeButtonPosition : "", "top", false);
                            } else {
                                if (closeButton != null) {
                                    parentYocView.removeView(closeButton);
                                    closeButton = null;
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            webView.setClickable(false);
                            webView.setLongClickable(false);
                        }
                    });

                    // Any existing button is hidden during the animation. addCloseButton shows it
                    // again at the end.
                    if (closeButton != null)
                        closeButton.setVisibility(View.GONE);
                    webView.startAnimation(animation);
                }
            });
        }

        @Override
        public void orientationChnaged(float pitch, float roll, float yaw) {
            // Tilt values are written to the page before the event fires, so handlers read the new
            // values.
            MraidUtils.setTiltVlaues(pitch, roll, yaw, webView);
            MraidUtils.fireTiltEvent(webView);
        }
    }

    /**
     * Hides the ad page's console output, and for HTML5 video it moves the platform's native video
     * view into the ad container.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        // This handles video playback
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The callback is stored before mVideo is set, which videoComplete depends on.
            _videoViewCallback = callback;

            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    mVideo = (VideoView) ((FrameLayout) view).getFocusedChild();
                    if (Build.VERSION.SDK_INT > 10) {
                        mVideo.setMediaController(null);
                    }
                    mVideo.setOnClickListener(null);
                    // The video is moved from the platform's frame into the container beside the
                    // ad view and placed with the current vertical rule.
                    frame.removeView(mVideo);

                    ((ViewGroup) webView.getParent()).addView(mVideo);
                    RelativeLayout.LayoutParams lop = (RelativeLayout.LayoutParams) mVideo.getLayoutParams();
                    lop.addRule(_vidCenterRule);
                    mVideo.setLayoutParams(lop);

                    mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback ends, the page's videoEnded function is called if it
                            // exists.
                            String triggerVideoEnd = "if(videoEnded){videoEnded()}";
                            MraidUtils.injectJs(triggerVideoEnd, webView);
                        }
                    });
                    mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false leaves the error to the player's default handling.
                            return false;
                        }
                    });

                    if ((Build.VERSION.SDK_INT < 11) && (mVideo != null)) {
                        ViewGroup.LayoutParams lp = mVideo.getLayoutParams();

                        // On older platforms with auto-scaling, the video starts at zero height
                        // and the ad's width. It grows to the resize height only if the ad is
                        // already resized. Without auto-scaling it takes the size from
                        // setVideoSize.
                        if (_autoScaleEnabled) {
                            lp.height = 0;
                            lp.width = webView.getLayoutParams().width;
                            mVideo.setLayoutParams(lp);
                            if (state == "resized"){
                                Animation videoAnimation = new ResizeAnimation(mVideo, (int) (_expandedWidth * _scaleFac), webView.getLayoutParams().width);
                                videoAnimation.setDuration(700);
                                mVideo.startAnimation(videoAnimation);
                            }
                        } else {
                            lp.height = _videoHeight;
                            lp.width = _videoWidth;
                            mVideo.setLayoutParams(lp);
                        }
                    }

                    // A new controller is attached in every case, after the earlier null
                    // controller on newer platforms. Once the video is prepared, the controller is
                    // shown with no timeout.
                    mediaController = new MediaController(delegate);
                    mVideo.setMediaController(mediaController);
                    mVideo.start();
                    mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mediaController.show(0);
                        }
                    });
                }
            }
        }

        @Override
        // Stops any video that is currently playing
        public void onHideCustomView() {
            // The video is taken out of the container and stopped if still playing. The field
            // keeps its reference.
            if (mVideo != null) {
                ((ViewGroup) webView.getParent()).removeView(mVideo);
                if (mVideo.isPlaying()) {
                    mVideo.stopPlayback();
                }
            }
        }
    }

    /**
     * Leaves the page's first video element paused: a paused one is played and then paused again.
     */
    public void pause() {
        String pauseVideo = "var vid = document.querySelector('video'); if(vid) {if(vid.paused) {vid.play();} vid.pause();}";
        MraidUtils.injectJs(pauseVideo, webView);
    }

    public void stop() {
        // Cancels any queued or retrying request and detaches the chrome client. A request already
        // sent is not cancelled.
        _handler.removeMessages(0);
        _handler.removeCallbacks(_lastRequestTask);

        // Detach the chrome client so no custom video view is shown anymore
        webView.setWebChromeClient(null);
    }

    /**
     * Builds the request parameters and sends the request. The result comes back asynchronously
     * through _actionTrackerImpl. Synchronized so overlapping callers send one at a time.
     */
    private synchronized void sendAsync() throws PackageManager.NameNotFoundException, IOException {
        // Available resolution parameters

        RequestCreator requestCreator = new RequestCreator();
        // The resolution is sent as the requested size in creative units, e.g. "320" and "50", not
        // in pixels.
        Map<String, String> externalParamsMap = requestCreator.createAppropriateMapRequest("resolution.available.width",
                String.valueOf(width),
                "resolution.available.height",
                String.valueOf(height));

        // Get all targeting parameters
        final YOCAdTargeting targ = YOCAdTargeting.getInstance();
        targ.getAllTargetingParams();
        final Map<String, String> targetingMap = targ.getTargetingParams();

        // Add custom publisher parameters
        HashMap<String, String> customParamsMap = new HashMap<String, String>();
        // The host's map is used as passed, so later changes by the host show up in later
        // requests. Entries with an empty or null key or value are skipped.
        for (Map.Entry<String, String> p : _customTrgtParams.entrySet()) {
            String k = p.getKey();
            String v = p.getValue();
            if (k == null || k.length() <= 0)
                continue;
            if (v == null || v.length() <= 0)
                continue;

            // Keys get the targeting. prefix, e.g. "age" gives "targeting.age", and both key and
            // value are URL-encoded.
            final String kParam = "targeting." + URLUtil.encodeUrl(k);
            final String vParam = URLUtil.encodeUrl(v);

            customParamsMap.put(kParam, vParam);
        }

        // Merge external/targeting/custom maps into one request param map
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        // Later puts win on equal keys, so custom parameters override targeting ones, which
        // override the resolution.
        requestParamsMap.putAll(externalParamsMap);
        requestParamsMap.putAll(targetingMap);
        requestParamsMap.putAll(customParamsMap);

        BaseNetworkManager baseNetworkManager = new BaseNetworkManager();
        // _actionTrackerImpl receives the success and failure callbacks, which drive rendering and
        // retries.
        baseNetworkManager.constructConnectionAndHit("Ad banner has been fetched successfully", "Requesting Ad banner", requestParamsMap, _actionTrackerImpl, "YocAdManager", _serverURL);
    }

    /**
     * Checks its inputs, builds the request URL, creates the ad view and its container at the
     * requested size and, if asked, queues the first request.
     */
    public YocAdManager(Context context, String YocAdManager_Hash, int w, int h, ActionTracker actionTracker, HashMap<String, String> customTargeting, boolean startImmediately) throws YocSDKException {
        super();

        if (context == null)
            throw new YocSDKException("Parameter context is null. Please provide a valid activity context.");

        // Platforms below API 10 are rejected.
        if (Build.VERSION.SDK_INT < 10) // that is, if it is lower than 2.3.3
            throw new YocSDKException("The Android version installed on this device is lower than the minimum version (2.3.3).");

        // The hash is turned into the request URL. An unusable hash makes this throw
        // YocSDKException and the manager is not created.
        this._serverURL = BaseNetworkManager.buildYOCTagRequestURL(YocAdManager_Hash);
        actionTrackerDelegate = actionTracker;

        // Initialize the JavaScriptInterface for SDK-specific JS methods and add it to the webView
        jsInterface = new JavaScriptInterface();
        // Attach the delegate, which will answer to the MRAID SDK-specific JS calls
        jsInterface.setDelegate(_jsBridgeImpl);

        delegate = context;

        this.height = h;
        this.width = w;

        // Auto-scaling is disabled only for the 1x1 (full screen) size
        this._autoScaleEnabled = (w != 1 || h != 1);

        if (customTargeting == null)
            _customTrgtParams = new HashMap<String, String>();
        else
            _customTrgtParams = customTargeting;

        // Calculate the device's density only once, here.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The density is read once here. All later dp-to-pixel conversions and the scale factor
        // use it.
        _density = metrics.density;

        // Other paths read the context stored here to build the close button and the confirmation
        // dialog.
        ViewContext.getInstance().setCurrentContext(context);
        ViewContext.getInstance().setCurrentViewName("YocAdManager");

        // Initialize the UI. It will not be visible until a valid ad response
        // will be received
        // Initialize the WebView which renders the html received from the server.
        webView = new YocAdView(delegate, jsInterface);
        // The bridges are attached before the view is added, matching setupWebView, which replaces
        // this view once markup arrives.
        webView.addJavascriptInterface(_enhancedJSInfImpl, "add_bridge");

        // Set up the ad container holding the banner
        RelativeLayout.LayoutParams parentYocViewParams;
        parentYocViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parentYocView = new YocAdViewContainer(delegate);
        // The callback delivers the container's measured size, which rendering waits for.
        parentYocView.setCallback(_containerCallbackImpl);
        parentYocView.setLayoutParams(parentYocViewParams);
        parentYocView.setId(44);
        parentYocView.addView(webView);

        // Define the banner size
        int w0 = (int) (w * _density);
        // The initial size in pixels, e.g. 320x50 at density 2 gives 640x100. setLayoutParams may
        // shrink it later.
        int h0 = (int) (h * _density);

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = w0;
        params.height = h0;
        webView.setLayoutParams(params);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Until the container is measured, creative sizes map to pixels one to one.
        _scaleFac = 1.0;

        // refresh only posts the task, so the first request runs after the constructor returns.
        if (startImmediately) {
            // Request the server for the html code
            refresh();
        }
    }

    // All constructor signatures published to public
    //
    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size) throws YocSDKException {
        // Each public constructor passes the size's width and height to the main constructor.
        // Omitted arguments default to no tracker, no custom targeting (an empty map) and starting
        // right away.
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), null, null, true);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, boolean startImmediately) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), null, null, startImmediately);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, ActionTracker tracker) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), tracker, null, true);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, ActionTracker tracker, boolean startImmediately) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), tracker, null, startImmediately);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, HashMap<String, String> customTargetingParams) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), null, customTargetingParams, true);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, HashMap<String, String> customTargetingParams, boolean startImmediately) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), null, customTargetingParams, startImmediately);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, ActionTracker tracker, HashMap<String, String> customTargetingParams) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), tracker, customTargetingParams, true);
    }

    public YocAdManager(Context context, String YocAdManager_Hash, AdSize size, ActionTracker tracker, HashMap<String, String> customTargetingParams, boolean startImmediately) throws YocSDKException {
        this(context, YocAdManager_Hash, size.getWidth(), size.getHeight(), tracker, customTargetingParams, startImmediately);
    }

    // Starts a new ad request for the current YocAdView object.
    // If startImmediately parameter was passed as false, you have to call refresh manually.
    //
    public void refresh() {
        // Cancel any pending request and post a new one
        _handler.removeMessages(0);
        // Cancels any pending task before posting a new one, then restores the full budget of five
        // tries.
        _handler.removeCallbacks(_lastRequestTask);

        _lastRequestTask = new ServerRequestTask();
        _handler.post(_lastRequestTask);
        _remainingTries = 5;
    }

    // Reset before refreshing:
    // - the tag hash
    // - width and height
    public void refresh(String hash, AdSize size) {
        // An unusable hash leaves the URL, size and pending requests unchanged and sends nothing.
        try {
            _serverURL = BaseNetworkManager.buildYOCTagRequestURL(hash);
        } catch (YocSDKException e) {
            return;
        }

        this.width = size.getWidth();
        this.height = size.getHeight();
        // Auto-scaling is worked out again with the same 1x1 rule as the constructor. The new size
        // reaches the ad view the next time setLayoutParams runs.
        this._autoScaleEnabled = (this.width != 1 || this.height != 1);
        refresh();
    }

    public void setYocAdViewContainer(YocAdViewContainer view) {
        // Null is ignored. Only the ad view moves to the new container, which gets the size
        // callback and the same id.
        if (view != null) {
            parentYocView.removeView(webView);
            parentYocView = view;
            parentYocView.setCallback(_containerCallbackImpl);
            parentYocView.setId(44);
            parentYocView.addView(webView);
        }
    }

    public YocAdViewContainer getYocAdViewContainer() {
        // Returns the current container for the host to place in its layout.
        return parentYocView;
    }
}
