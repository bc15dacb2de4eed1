/*
 * Turns a Bundle into the two arguments of the message content screen, a message card and an id,
 * and keeps them in a map. fromBundle always stores both keys, filling in null for a missing card
 * and -1 for a missing id. Because the constructor is private, every instance comes from
 * fromBundle, and the getters, equals and hashCode can rely on both keys being present.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.garralia.android.fvclient.model.FVMessageCard;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Typed arguments for MessageContentFragment: the message card, and an id where -1 means "use the
 * card's own id". Both are optional here; the card defaults to null and the id to -1.
 */
public class MessageContentFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MessageContentFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static MessageContentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MessageContentFragmentArgs __result = new MessageContentFragmentArgs();
    bundle.setClassLoader(MessageContentFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("messageCard")) {
      FVMessageCard messageCard;
      // This only checks that FVMessageCard can travel in a Bundle at all; if it can't, reading
      // fails here.
      if (Parcelable.class.isAssignableFrom(FVMessageCard.class) || Serializable.class.isAssignableFrom(FVMessageCard.class)) {
        // bundle.get returns whatever object is stored, which may be null; a null card is
        // accepted.
        messageCard = (FVMessageCard) bundle.get("messageCard");
      } else {
        throw new UnsupportedOperationException(FVMessageCard.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("messageCard", messageCard);
    } else {
      // A missing card is stored as an explicit null, so getMessageCard returns null.
      __result.arguments.put("messageCard", null);
    }
    if (bundle.containsKey("id")) {
      __result.arguments.put("id", bundle.getInt("id"));
    } else {
      __result.arguments.put("id", -1);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public FVMessageCard getMessageCard() {
    return (FVMessageCard) arguments.get("messageCard");
  }

  @SuppressWarnings("unchecked")
  public int getId() {
    // The unboxing cannot meet a missing key, since fromBundle always puts "id".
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
    MessageContentFragmentArgs that = (MessageContentFragmentArgs) object;
    // No containsKey check is needed, because both keys are always present.
    if (getMessageCard() != null ? !getMessageCard().equals(that.getMessageCard()) : that.getMessageCard() != null) {
      return false;
    }
    return getId() == that.getId();
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getMessageCard() != null ? getMessageCard().hashCode() : 0);
    // Example: a null card and id 7 give 31 * (31 + 0) + 7 = 968.
    result = 31 * result + getId();
    return result;
  }

  @Override
  public String toString() {
    return "MessageContentFragmentArgs{"
        + "messageCard=" + getMessageCard()
        + ", id=" + getId()
        + "}";
  }
}
