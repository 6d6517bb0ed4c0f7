package invites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import referral.InviteSource;

/**
 * Collects the items (recipients) of an invite request before the request is built.
 */
public final class InviteRequestBuilder {
    private final ArrayList<Object> items = new ArrayList<>();

    public static void addItems(InviteRequestBuilder builder, Iterable<?> newItems) {
        for (Object item : newItems) {
            builder.items.add(item);
        }
    }

    /**
     * The request: the items collected so far, fixed at this moment. The source only tells where
     * they came from and is not part of the list.
     */
    public static List<Object> build(InviteRequestBuilder builder, InviteSource source) {
        return Collections.unmodifiableList(new ArrayList<>(builder.items));
    }
}
