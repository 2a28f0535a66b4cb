package app.share.element;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.hw.ycshareelement.transition.ShareElementInfo;

import app.share.element.contract.ShareElementProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared-element activity transitions on the platform API. Both screens name the views their
 * provider gives by position, so the n-th element of one screen pairs with the n-th of the other;
 * a returning screen reports the names it shares in its result data.
 */
public class ActivityTransitionHelper {
    private static final String EXTRA_SHARE_ELEMENTS = "share_elements";
    private static final String NAME_PREFIX = "share_element_";

    private static Application application;

    public interface ReenterCallback {
        /**
         * names is null or empty when the returning screen shares nothing; otherwise the enter
         * transition waits for resumeTransition. sharedElement is this screen's view named like
         * the first shared element, or null.
         */
        void onReenter(List<String> names, View sharedElement);
    }

    /**
     * Turns on activity transitions for every activity created afterwards; a second call with the
     * same application does nothing.
     */
    public static void init(Application app) {
        if (app == null || app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Window window = activity.getWindow();
                if (window != null && window.peekDecorView() == null) {
                    window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Options for starting another screen with the provider's views as shared elements; the same
     * views are mapped again when that screen returns.
     */
    @SuppressWarnings("unchecked")
    public static Bundle buildOptionsBundle(Activity activity, ShareElementProvider provider) {
        activity.setExitSharedElementCallback(new ProviderCallback(provider));
        List<View> views = nameViews(provider);
        Pair<View, String>[] pairs = new Pair[views.size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = Pair.create(views.get(i), views.get(i).getTransitionName());
        }
        return ActivityOptions.makeSceneTransitionAnimation(activity, pairs).toBundle();
    }

    /**
     * Call before setContentView. With postpone, the enter transition waits for
     * postStartTransition.
     */
    public static void prepareEnterTransition(Activity activity, ShareElementProvider provider,
            boolean postpone) {
        activity.setEnterSharedElementCallback(new ProviderCallback(provider));
        if (postpone) {
            activity.postponeEnterTransition();
        }
    }

    /**
     * Starts the postponed enter transition once the content is about to be drawn.
     */
    public static void postStartTransition(Activity activity) {
        startOnPreDraw(activity, activity.getWindow().getDecorView());
    }

    /**
     * Call from finishAfterTransition: names the provider's views and sets them as the result so
     * the screen returned to can wait for its matching views.
     */
    public static void finishTransition(Activity activity, ShareElementProvider provider) {
        ArrayList<String> names = new ArrayList<>();
        for (View view : nameViews(provider)) {
            names.add(view.getTransitionName());
        }
        activity.setResult(Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(EXTRA_SHARE_ELEMENTS, names));
    }

    /**
     * Call from onActivityReenter.
     */
    public static void handleReenter(Activity activity, int resultCode, Intent data,
            ReenterCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> names = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            names = data.getStringArrayListExtra(EXTRA_SHARE_ELEMENTS);
        }
        View sharedElement = null;
        if (names != null && !names.isEmpty()) {
            activity.postponeEnterTransition();
            sharedElement = findNamedView(activity.getWindow().getDecorView(), names.get(0));
        }
        callback.onReenter(names, sharedElement);
    }

    /**
     * Starts the reenter transition postponed by handleReenter once the element, or the window
     * when it is null, is about to be drawn.
     */
    public static void resumeTransition(Activity activity, View sharedElement) {
        startOnPreDraw(activity,
                sharedElement != null ? sharedElement : activity.getWindow().getDecorView());
    }

    private static void startOnPreDraw(final Activity activity, final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                activity.startPostponedEnterTransition();
                return true;
            }
        });
        view.invalidate();
    }

    private static List<View> nameViews(ShareElementProvider provider) {
        List<View> views = new ArrayList<>();
        ShareElementInfo<?>[] elements = provider != null ? provider.getShareElements() : null;
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] != null && elements[i].view != null) {
                    elements[i].view.setTransitionName(NAME_PREFIX + i);
                    views.add(elements[i].view);
                }
            }
        }
        return views;
    }

    private static View findNamedView(View view, String name) {
        if (name.equals(view.getTransitionName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findNamedView(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Maps the shared-element names to the provider's current views.
     */
    private static class ProviderCallback extends SharedElementCallback {
        private final ShareElementProvider provider;

        ProviderCallback(ShareElementProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            for (View view : nameViews(provider)) {
                if (names.contains(view.getTransitionName())) {
                    sharedElements.put(view.getTransitionName(), view);
                }
            }
        }
    }
}
