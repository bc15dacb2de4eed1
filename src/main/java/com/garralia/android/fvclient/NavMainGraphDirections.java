/*
 * Builds the navigation actions of the main graph. Each nested class implements NavDirections by
 * pairing a fixed action id from AppResources.id with arguments kept in a private HashMap keyed by
 * the same names used in the Bundle. Callers get an action from one of the static factories and
 * may chain setters. The navigation component then reads getActionId and getArguments, which
 * copies the map into a fresh Bundle and fills defaults for absent optional keys. Constructors
 * reject null for required arguments, and equals compares whether each key is present as well as
 * its value.
 */
package com.garralia.android.fvclient;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.fragment.main.ModifyAccountWebViewFragment;
import com.garralia.android.fvclient.fragment.main.TabFragment;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds no state of its own; it only groups the action classes and the factories that create them.
 */
public abstract class NavMainGraphDirections {
    public static class ActionGlobalBaseMainWebFragment implements NavDirections {
        /**
         * The raw map holds name, url and, after setTitle, an autoboxed Integer; each getter's
         * cast relies on exactly these types having been put under these keys.
         */
        private final HashMap argumentValues = new HashMap();

        /**
         * Rejects a null name or url with IllegalArgumentException; because both checks run before
         * the object escapes, every instance holds both keys.
         */
        private ActionGlobalBaseMainWebFragment(String name, @NonNull String url) {
            if (name == null) {
                throw new IllegalArgumentException(
                        "Argument \"name\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("name", name);
            if (url == null) {
                throw new IllegalArgumentException(
                        "Argument \"url\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("url", url);
        }

        @NonNull
        public ActionGlobalBaseMainWebFragment setTitle(int title) {
            this.argumentValues.put("title", title);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // A new Bundle is built on each call. The name and url branches run for every instance
            // the constructor produced, while title falls back to AppResources.string.app when
            // setTitle was never called.
            Bundle __result = new Bundle();
            if (argumentValues.containsKey("name")) {
                String name = (String) argumentValues.get("name");
                __result.putString("name", name);
            }
            if (argumentValues.containsKey("url")) {
                String url = (String) argumentValues.get("url");
                __result.putString("url", url);
            }
            if (argumentValues.containsKey("title")) {
                // Unboxes the Integer that setTitle autoboxed when storing.
                int title = (int) argumentValues.get("title");
                __result.putInt("title", title);
            } else {
                __result.putInt("title", AppResources.string.app);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_global_baseMainWebFragment;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getName() {
            return (String) argumentValues.get("name");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getUrl() {
            return (String) argumentValues.get("url");
        }

        /**
         * Returns what setTitle stored, or the AppResources.string.app default that getArguments
         * also sends when setTitle was never called.
         */
        @SuppressWarnings("unchecked")
        public int getTitle() {
            if (!argumentValues.containsKey("title")) {
                return AppResources.string.app;
            }
            return (int) argumentValues.get("title");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalBaseMainWebFragment that = (ActionGlobalBaseMainWebFragment) object;
            // Key presence is compared before each value. So an action given
            // setTitle(AppResources.string.app) is not equal to one that never called setTitle,
            // even though both return the same getTitle and send the same Bundle.
            if (argumentValues.containsKey("name") != that.argumentValues.containsKey("name")) {
                return false;
            }
            if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
                return false;
            }
            if (argumentValues.containsKey("url") != that.argumentValues.containsKey("url")) {
                return false;
            }
            if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
                return false;
            }
            if (argumentValues.containsKey("title") != that.argumentValues.containsKey("title")) {
                return false;
            }
            if (getTitle() != that.getTitle()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds name, url, title and action id with multiplier 31 starting from 1, counting a
            // null as 0. Key presence is left out, so objects that equals accepts still hash
            // alike.
            int result = 1;
            result = 31 * result + (getName() != null ? getName().hashCode() : 0);
            result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
            result = 31 * result + getTitle();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Shows the effective title, including the default, so it does not reveal whether
            // setTitle was called.
            return "ActionGlobalBaseMainWebFragment(actionId=" + getActionId() + "){"
                    + "name=" + getName()
                    + ", url=" + getUrl()
                    + ", title=" + getTitle()
                    + "}";
        }
    }

    /**
     * Action carrying one optional boolean, showTutorial, which reads as false whenever the key is
     * absent.
     */
    public static class ActionGlobalServersLevelOneFragment implements NavDirections {
        private final HashMap argumentValues = new HashMap();

        private ActionGlobalServersLevelOneFragment() {
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Writes false when the key is absent, matching getShowTutorial, so the destination
            // always finds showTutorial in the Bundle.
            if (argumentValues.containsKey("showTutorial")) {
                boolean showTutorial = (boolean) argumentValues.get("showTutorial");
                __result.putBoolean("showTutorial", showTutorial);
            } else {
                __result.putBoolean("showTutorial", false);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_global_serversLevelOneFragment;
        }

        @SuppressWarnings("unchecked")
        public boolean getShowTutorial() {
            // The && short-circuits on a missing key, so the unboxing cast never meets a null.
            return argumentValues.containsKey("showTutorial") && (boolean) argumentValues.get("showTutorial");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalServersLevelOneFragment that = (ActionGlobalServersLevelOneFragment) object;
            if (argumentValues.containsKey("showTutorial") !=
                    that.argumentValues.containsKey("showTutorial")) {
                return false;
            }
            if (getShowTutorial() != that.getShowTutorial()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // With showTutorial true this gives 31*1+1 = 32, then 32*31 = 992 plus the action id;
            // with false it gives 31*31 = 961 plus the action id.
            result = 31 * result + (getShowTutorial() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionGlobalServersLevelOneFragment(actionId=" + getActionId() + "){"
                    + "showTutorial=" + getShowTutorial()
                    + "}";
        }
    }

    /**
     * Action with an optional tab argument, which the destination receives as TabFragment.Tab.None
     * when setTab was not called.
     */
    public static class ActionGlobalTabFragment implements NavDirections {
        private final HashMap argumentValues = new HashMap();

        private ActionGlobalTabFragment() {
        }

        @NonNull
        public ActionGlobalTabFragment setTab(@NonNull TabFragment.Tab tab) {
            // Null is rejected before storing, so any tab in the map is non-null.
            if (tab == null) {
                throw new IllegalArgumentException(
                        "Argument \"tab\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("tab", tab);
            return this;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (argumentValues.containsKey("tab")) {
                TabFragment.Tab tab = (TabFragment.Tab) argumentValues.get("tab");
                // Picks the Bundle method from what TabFragment.Tab implements: Parcelable first,
                // then Serializable, otherwise UnsupportedOperationException. The test is on the
                // class, so every call to getArguments takes the same branch.
                if (Parcelable.class.isAssignableFrom(TabFragment.Tab.class) || tab == null) {
                    __result.putParcelable("tab", (Parcelable) Parcelable.class.cast(tab));
                } else if (Serializable.class.isAssignableFrom(TabFragment.Tab.class)) {
                    __result.putSerializable("tab", Serializable.class.cast(tab));
                } else {
                    throw new UnsupportedOperationException(TabFragment.Tab.class.getName() +
                            " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // The default is written with putSerializable, so a destination reading the key
                // gets TabFragment.Tab.None when no tab was chosen.
                __result.putSerializable("tab", TabFragment.Tab.None);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_global_tabFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public TabFragment.Tab getTab() {
            // Reads the map directly, so the None default is applied only when building the
            // Bundle, not here.
            return (TabFragment.Tab) argumentValues.get("tab");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalTabFragment that = (ActionGlobalTabFragment) object;
            // As in the other actions, an explicit setTab(TabFragment.Tab.None) is not equal to an
            // action left on the default, because key presence is checked first.
            if (argumentValues.containsKey("tab") != that.argumentValues.containsKey("tab")) {
                return false;
            }
            if (getTab() != null ? !getTab().equals(that.getTab()) : that.getTab() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getTab() != null ? getTab().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionGlobalTabFragment(actionId=" + getActionId() + "){"
                    + "tab=" + getTab()
                    + "}";
        }
    }

    /**
     * Action whose only argument, mode, is required and can only be supplied through the
     * constructor.
     */
    public static class ActionGlobalModifyAccountWebViewFragment implements NavDirections {
        private final HashMap argumentValues = new HashMap();

        private ActionGlobalModifyAccountWebViewFragment(@NonNull
                                                                 ModifyAccountWebViewFragment.Mode mode) {
            // Throws IllegalArgumentException on null before storing, so mode is set for every
            // instance.
            if (mode == null) {
                throw new IllegalArgumentException(
                        "Argument \"mode\" is marked as non-null but was passed a null value.");
            }
            this.argumentValues.put("mode", mode);
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // No default branch exists because the constructor always stores mode, so this
            // condition holds for every instance.
            if (argumentValues.containsKey("mode")) {
                ModifyAccountWebViewFragment.Mode mode =
                        (ModifyAccountWebViewFragment.Mode) argumentValues.get("mode");
                // Uses the same Parcelable-then-Serializable choice as the tab argument, decided
                // by the type of ModifyAccountWebViewFragment.Mode.
                if (Parcelable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class)
                        || mode == null) {
                    __result.putParcelable("mode", (Parcelable) Parcelable.class.cast(mode));
                } else if (Serializable.class.isAssignableFrom(ModifyAccountWebViewFragment.Mode.class)) {
                    __result.putSerializable("mode", Serializable.class.cast(mode));
                } else {
                    throw new UnsupportedOperationException(ModifyAccountWebViewFragment.Mode.class.getName() +
                            " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return AppResources.id.action_global_modifyAccountWebViewFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ModifyAccountWebViewFragment.Mode getMode() {
            return (ModifyAccountWebViewFragment.Mode) argumentValues.get("mode");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGlobalModifyAccountWebViewFragment that =
                    (ActionGlobalModifyAccountWebViewFragment) object;
            if (argumentValues.containsKey("mode") != that.argumentValues.containsKey("mode")) {
                return false;
            }
            // Key presence was compared just above, and the constructor guarantees mode for both
            // sides, so in practice only the stored values and action ids decide equality.
            if (getMode() != null ? !getMode().equals(that.getMode()) : that.getMode() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionGlobalModifyAccountWebViewFragment(actionId=" + getActionId() + "){"
                    + "mode=" + getMode()
                    + "}";
        }
    }

    @NonNull
    public static ActionGlobalBaseMainWebFragment actionGlobalBaseMainWebFragment(String name,
                                                                                  @NonNull String url) {
        return new ActionGlobalBaseMainWebFragment(name, url);
    }

    @NonNull
    public static ActionGlobalTabFragment actionGlobalTabFragment() {
        return new ActionGlobalTabFragment();
    }

    @NonNull
    public static ActionGlobalModifyAccountWebViewFragment actionGlobalModifyAccountWebViewFragment(
            @NonNull ModifyAccountWebViewFragment.Mode mode) {
        return new ActionGlobalModifyAccountWebViewFragment(mode);
    }
}
