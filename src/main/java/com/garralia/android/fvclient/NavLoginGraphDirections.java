/*
 * Builds navigation directions for three global actions of the login graph, each leading to a
 * fragment that takes a required url: terms, privacy and anti-fraud. Callers get an action from
 * the static factory methods, and the navigation component reads getActionId and getArguments from
 * it. Each action keeps its arguments in a raw HashMap, and only the constructor writes to it,
 * storing url. As a result, title and name always take their defaults: a string resource id for
 * title and a fixed label for name. The three nested classes repeat the same logic with different
 * action ids and defaults.
 */
package com.garralia.android.fvclient;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

public abstract class NavLoginGraphDirections 
{

    /**
     * A null url makes the constructor throw IllegalArgumentException, so no direction is
     * returned; the same holds for the other two factories.
     */
    public static ActionGlobalAntiFraudFragment toAntiFraudFragment(
        String url) 
    {
        return new ActionGlobalAntiFraudFragment(url);
    }

    public static ActionGlobalPrivacyFragment toPrivacyFragment(
        String url) 
    {
        return new ActionGlobalPrivacyFragment(url);
    }

    public static ActionGlobalTermsFragment toTermsFragment(
        String url) 
    {
        return new ActionGlobalTermsFragment(url);
    }

    /**
     * Direction to the terms fragment. Instances are made through toTermsFragment, since the
     * constructor is private.
     */
    public static class ActionGlobalTermsFragment 
        implements NavDirections 
    {
        /**
         * Raw map from argument name to value: url maps to a String, title would map to an
         * Integer, name to a String. The getters cast on read.
         */
        private final HashMap arguments = new HashMap();

        private ActionGlobalTermsFragment(String url) 
        {
            // Rejecting null here means every instance built through this constructor carries a
            // non-null url.
            if (url == null) {
                throw new IllegalArgumentException(
                    "Argument \"url\" is marked as non-null but was passed a null value.");
            } else {
                arguments.put("url", url);
            }
        }

        public String getUrl() {
            return (String) arguments.get("url");
        }

        public int getTitle() {
            // With no stored title this returns the terms string resource id, the same default
            // that getArguments writes.
            return arguments.containsKey("title") ? (Integer) arguments.get("title") : R.string.text_terms_of_agreement;
        }

        public String getName() {
            // Returns null when no name is stored; the "Terms" default is applied only inside
            // getArguments.
            return (String) arguments.get("name");
        }
        @Override
        public  int getActionId() {
            return R.id.action_global_termsFragment;
        }
      
        @Override
        public  Bundle getArguments() 
        {
            // Each call fills a new Bundle from the map, so changing the returned bundle does not
            // touch this action's arguments.
            Bundle __outBundle = new Bundle();
        
            if (arguments.containsKey("url")) {
                __outBundle.putString("url", (String) arguments.get("url"));
            }
      
            // Title and name are always written, using defaults when unset. For example,
            // toTermsFragment("u") yields url "u", the terms string id, and name "Terms".
            if (arguments.containsKey("title")) {
                __outBundle.putInt("title", (Integer) arguments.get("title"));
            } else {
                __outBundle.putInt("title", R.string.text_terms_of_agreement);
            }

            if (arguments.containsKey("name")) {
                __outBundle.putString("name", (String) arguments.get("name"));
            } else {
                __outBundle.putString("name", "Terms");
            }
        
            return __outBundle;
        }

        @Override
        public boolean equals(Object object) 
        {
            if (this == object) {
                return true;
            } else if (object != null && getClass() == object.getClass()) {
                ActionGlobalTermsFragment that = (ActionGlobalTermsFragment) object;
                // Presence is compared before value, so a key that is absent and a key holding
                // null count as different.
                if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
                    return false;
                }
                if (getUrl() != null 
                    ? ! getUrl().equals(that.getUrl()) 
                    : that.getUrl() != null) 
                    return false;
                if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
                    return false;
                }
                // getTitle already substitutes the default, so after the presence check this is a
                // plain int comparison.
                if (getTitle() != that.getTitle()) {
                    return false;
                }
                if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
                    return false;
                }
                if (getName() != null 
                    ? ! getName().equals(that.getName()) 
                    : that.getName() != null) 
                    return false;
                // The action id is fixed per class, so this is true whenever the class check above
                // passed.
                return getActionId() == that.getActionId();
            } else 
                return false;
        }

        @Override
        public int hashCode() 
        {
            // Folds url, title, name and action id with the usual multiplier of 31, wrapping on
            // int overflow. These are the same values equals compares, so equal instances hash
            // alike.
            int result = 1;
            result = 31 * result + ((getUrl() != null) ? getUrl().hashCode() : 0);
            result = 31 * result + getTitle();
            result = 31 * result + ((getName() != null) ? getName().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() 
        {
            // Built from the getters, so an unset title shows its default id while an unset name
            // shows as null.
            return "ActionGlobalTermsFragment(actionId=" + getActionId() 
                + "){" + "url=" + getUrl() 
                + ", " + "title=" + getTitle() 
                + ", " + "name=" + getName() + "}";
        }
    }

    /**
     * Same structure as the terms action, with its own action id, the privacy string resource for
     * title and "Privacy" for name.
     */
    public static class ActionGlobalPrivacyFragment
        implements NavDirections 
    {
        private final HashMap arguments = new HashMap();

        private ActionGlobalPrivacyFragment(String url) {
            if (url == null) {
                throw new IllegalArgumentException(
                    "Argument \"url\" is marked as non-null but was passed a null value.");
            } else {
                arguments.put("url", url);
            }
        }

        public  String getUrl() {
            return (String) arguments.get("url");
        }

        public int getTitle() {
            // The fallback is the privacy string id and must match the default written in
            // getArguments.
            return arguments.containsKey("title") ? (Integer) arguments.get("title") : R.string.text_privacy_policy;
        }

        public String getName() {
            return (String) arguments.get("name");
        }

        @Override
        public  int getActionId() {
            return R.id.action_global_privacyFragment;
        }

        @Override
        public Bundle getArguments() 
        {
            Bundle __outBundle = new Bundle();
        
            if (arguments.containsKey("url")) {
                __outBundle.putString("url", (String) arguments.get("url"));
            }
            
            if (arguments.containsKey("title")) {
                __outBundle.putInt("title", (Integer) arguments.get("title"));
            } else {
                __outBundle.putInt("title", R.string.text_privacy_policy);
            }
        
            if (arguments.containsKey("name")) {
                __outBundle.putString("name", (String) arguments.get("name"));
            } else {
                // This label is used only in the bundle; getName still returns null when no name
                // is stored.
                __outBundle.putString("name", "Privacy");
            }
        
            return __outBundle;
        }

        @Override
        public boolean equals(Object object) 
        {
            if (this == object) {
                return true;
            } else if (object != null && getClass() == object.getClass()) {
                ActionGlobalPrivacyFragment that = (ActionGlobalPrivacyFragment) object;
                // Same presence-then-value checks as the terms action, field by field.
                if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
                    return false;
                }
                if (getUrl() != null 
                    ? ! getUrl().equals(that.getUrl()) 
                    : that.getUrl() != null) 
                    return false;
                if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
                    return false;
                }
                if (getTitle() != that.getTitle()) {
                    return false;
                }
                if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
                    return false;
                }
                if (getName() != null 
                    ? ! getName().equals(that.getName()) 
                    : that.getName() != null) 
                    return false;
                return getActionId() == that.getActionId();
            } else 
                return false;
        }

        @Override
        public int hashCode() 
        {
            int result = 1;
            // Hash uses the same fields and order as the terms action; only the action id term
            // differs between the classes.
            result = 31 * result + ((getUrl() != null) ? getUrl().hashCode() : 0);
            result = 31 * result + getTitle();
            result = 31 * result + ((getName() != null) ? getName().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() 
        {
          // The class name in the text is the only way to tell these strings from the other two
          // actions' output apart from the action id.
          return "ActionGlobalPrivacyFragment(actionId=" + getActionId() 
                + "){" + "url=" + getUrl() 
                + ", " + "title=" + getTitle() 
                + ", " + "name=" + getName() + "}";
        }
    }

    /**
     * Same structure again, with the anti-fraud action id, the anti-fraud string resource for
     * title and "AntiFraud" for name.
     */
    public static class ActionGlobalAntiFraudFragment
        implements NavDirections
    {
        private final HashMap arguments = new HashMap();
    
        /**
         * Only this constructor writes to the map, so url is the sole stored argument.
         */
        private ActionGlobalAntiFraudFragment(String url) {
            if (url == null) {
                throw new IllegalArgumentException(
                    "Argument \"url\" is marked as non-null but was passed a null value.");
            } else {
                arguments.put("url", url);
            }
        }

        public String getUrl() {
            return (String) arguments.get("url");
        }

        public int getTitle() {
            // Falls back to the anti-fraud string id, matching the default written in
            // getArguments.
            return arguments.containsKey("title") ? (Integer) arguments.get("title") : R.string.text_anti_fraud;
        }

        public String getName() {
            return (String) arguments.get("name");
        }

        @Override
        public  int getActionId() {
            return R.id.action_global_antiFraudFragment;
        }
      
        @Override
        public  Bundle getArguments() 
        {
            Bundle __outBundle = new Bundle();
        
            if (arguments.containsKey("url")) {
                __outBundle.putString("url", (String) arguments.get("url"));
            }
            
            if (arguments.containsKey("title")) {
                __outBundle.putInt("title", (Integer) arguments.get("title"));
            } else {
                // Always writes a title, so the destination can read it even though the factory
                // only takes url.
                __outBundle.putInt("title", R.string.text_anti_fraud);
            }
        
            if (arguments.containsKey("name")) {
                __outBundle.putString("name", (String) arguments.get("name"));
            } else {
                // This is the default label; getName alone would report null here.
                __outBundle.putString("name", "AntiFraud");
            }
        
            return __outBundle;
        }

        @Override
        public boolean equals(Object object) 
        {
            if (this == object) {
                return true;
            } else if (object != null && getClass() == object.getClass()) {
                ActionGlobalAntiFraudFragment that = (ActionGlobalAntiFraudFragment) object;
                if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
                    return false;
                }
                if (getUrl() != null 
                    ? ! getUrl().equals(that.getUrl()) 
                    : that.getUrl() != null) 
                    return false;
                if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
                    return false;
                }
                if (getTitle() != that.getTitle()) {
                    return false;
                }
                if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
                    return false;
                }
                // Null-aware comparison: two unset names are equal, and a set name is compared
                // with equals.
                if (getName() != null ? ! 
                    getName().equals(that.getName()) 
                    : that.getName() != null) 

                    return false;
                return getActionId() == that.getActionId();
            } else 
                return false;
        }

        @Override
        public int hashCode() 
        {
            int result = 1;
            // Follows the same 31-based fold as the other two classes, so the hash stays
            // consistent with equals.
            result = 31 * result + ((getUrl() != null) ? getUrl().hashCode() : 0);
            result = 31 * result + getTitle();
            result = 31 * result + ((getName() != null) ? getName().hashCode() : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() 
        {
          // Reports getter values, with the title default filled in and name shown as null when
          // unset.
          return "ActionGlobalAntiFraudFragment(actionId=" + getActionId() 
                + "){" + "url=" + getUrl() 
                + ", " + "title=" + getTitle() 
                + ", " + "name=" + getName() + "}";
        }
    }
}
