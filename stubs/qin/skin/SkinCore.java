// Stand-in for the maker's skin library: drawables by name from the current skin (the app's own
// resources; the night-mode resources while a skin is in use), and views kept up to date with them.
package qin.skin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import qin.skin.item.attr.base.DrawableSkinAttr;

public class SkinCore {
    private static Context appContext;
    private static Context skinContext;
    private static boolean skinUsing;
    private static SkinCore shared;
    private static final List<WeakReference<SkinCore>> cores = new ArrayList<>();
    private static final List<Runnable> switchListeners = new ArrayList<>();

    public final SkinDelegate skinDelegate = new SkinDelegate();
    private final Map<View, List<DrawableSkinAttr>> attrs = new WeakHashMap<>();

    public SkinCore() {
        cores.add(new WeakReference<>(this));
    }

    /** Called once by the application. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Configuration night = new Configuration(appContext.getResources().getConfiguration());
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        skinContext = appContext.createConfigurationContext(night);
        skinUsing = false;
    }

    public static synchronized SkinCore skinCore() {
        if (shared == null) shared = new SkinCore();
        return shared;
    }

    /** The skin service's part: turns the skin on or off, re-applies every attr, then tells the listeners. */
    public static void switchSkin(boolean using) {
        skinUsing = using;
        for (WeakReference<SkinCore> ref : new ArrayList<>(cores)) {
            SkinCore core = ref.get();
            if (core == null) continue;
            for (Map.Entry<View, List<DrawableSkinAttr>> e : new ArrayList<>(core.attrs.entrySet())) {
                for (DrawableSkinAttr attr : e.getValue()) attr.apply(e.getKey(), attr.getResult(core.skinDelegate));
            }
        }
        for (Runnable listener : new ArrayList<>(switchListeners)) listener.run();
    }

    public static void addOnSkinSwitchListener(Runnable listener) {
        switchListeners.add(listener);
    }

    public boolean isSkinUsing() {
        return skinUsing;
    }

    public SkinDelegate getSkinDelegate() {
        return skinDelegate;
    }

    public void addSkinAttr(View view, DrawableSkinAttr attr) {
        List<DrawableSkinAttr> list = attrs.computeIfAbsent(view, v -> new ArrayList<>());
        if (!list.contains(attr)) list.add(attr);
    }

    public void removeSkinAttr(View view, DrawableSkinAttr attr) {
        List<DrawableSkinAttr> list = attrs.get(view);
        if (list != null) list.remove(attr);
    }

    public static class SkinDelegate {
        private Context current() {
            return skinUsing ? skinContext : appContext;
        }

        /** The skin's drawable of that name, or null when it has none. */
        public Drawable getDrawable(String name) {
            Context c = current();
            int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
            return id == 0 ? null : c.getDrawable(id);
        }

        public Drawable getDrawable(int resId) {
            return current().getDrawable(resId);
        }
    }
}
