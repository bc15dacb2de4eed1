/*
 * Builds the navigation action from the message center to the message content screen, carrying a
 * message card and a numeric id. The factory method creates an action whose constructor stores
 * both values in a map. The navigation component then reads the action id and calls getArguments,
 * which turns that map into a Bundle under the keys "messageCard" and "id". Equality, hashing and
 * the string form are all derived from those two arguments plus the action id.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.model.FVMessageCard;

import java.io.Serializable;
import java.util.HashMap;

public abstract class MessageCenterFragmentDirections {
    /**
     * The id is stored under "id". The content screen uses it unless it is -1, in which case it
     * falls back to the card's own id.
     */
    @NonNull
    public static ActionMessageCenterFragmentToMessageContentFragment actionMessageContent(
            @NonNull FVMessageCard messageCard, int messageId) {
        return new ActionMessageCenterFragmentToMessageContentFragment(messageCard, messageId);
    }

    public static class ActionMessageCenterFragmentToMessageContentFragment implements NavDirections {
        /**
         * Holds the arguments until getArguments copies them into a Bundle. Because the map uses
         * raw types, values come back as Object and each getter casts them.
         */
        private final HashMap arguments = new HashMap();

        private ActionMessageCenterFragmentToMessageContentFragment(@NonNull FVMessageCard messageCard, int messageId) {
            // Rejects null early, so the card in the map is non-null for every action built
            // through this constructor.
            if (messageCard == null) {
                throw new IllegalArgumentException("Argument \"messageCard\" is marked as non-null but was passed a null value.");
            }
            arguments.put("messageCard", messageCard);
            arguments.put("id", messageId);
        }

        @SuppressWarnings("unchecked")
        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __outArguments = new Bundle();
            if (arguments.containsKey("messageCard")) {
                FVMessageCard messageCard = (FVMessageCard) arguments.get("messageCard");
                // The card goes in as a Parcelable when its class implements Parcelable, otherwise
                // as a Serializable. A class that is neither makes this call throw when the Bundle
                // is built, not when the action is created.
                if (Parcelable.class.isAssignableFrom(FVMessageCard.class) || messageCard == null) {
                    __outArguments.putParcelable("messageCard", (Parcelable) Parcelable.class.cast(messageCard));
                } else if (Serializable.class.isAssignableFrom(FVMessageCard.class)) {
                    __outArguments.putSerializable("messageCard", (Serializable) Serializable.class.cast(messageCard));
                } else {
                    throw new UnsupportedOperationException(FVMessageCard.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            if (arguments.containsKey("id")) {
                // Unboxes the stored Integer. The constructor always puts this key, so this branch
                // runs for every instance built through it.
                __outArguments.putInt("id", (int) arguments.get("id"));
            }
            return __outArguments;
        }

        @Override
        public int getActionId() {
            return R.id.action_messageCenterFragment_to_messageContentFragment;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public FVMessageCard getMessageCard() {
            return (FVMessageCard) arguments.get("messageCard");
        }

        @SuppressWarnings("unchecked")
        public int getId() {
            // Unboxing cast that would throw if the key were absent, which the constructor
            // prevents.
            return (int) arguments.get("id");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ActionMessageCenterFragmentToMessageContentFragment that =
                    (ActionMessageCenterFragmentToMessageContentFragment) object;
            // Key presence is compared before each value. Two actions match only when they carry
            // the same keys, cards that are equal by equals, the same id and the same action id.
            if (arguments.containsKey("messageCard") != that.arguments.containsKey("messageCard")) {
                return false;
            }
            if (getMessageCard() != null ? !getMessageCard().equals(that.getMessageCard()) : that.getMessageCard() != null) {
                return false;
            }
            if (arguments.containsKey("id") != that.arguments.containsKey("id")) {
                return false;
            }
            if (getId() != that.getId()) {
                return false;
            }
            return getActionId() == that.getActionId();
        }

        @Override
        public int hashCode() {
            // The hash is a 31-multiplier hash over the same fields equals compares, so equal
            // actions hash alike. For example, a null card and id 5 give 31*(31*1+0)+5 = 966
            // before the action id is mixed in.
            int result = 1;
            result = 31 * result + (getMessageCard() != null ? getMessageCard().hashCode() : 0);
            result = 31 * result + getId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMessageCenterFragmentToMessageContentFragment(actionId=" + getActionId() + "){"
                    + "messageCard=" + getMessageCard()
                    + ", id=" + getId()
                    + "}";
        }
    }
}
