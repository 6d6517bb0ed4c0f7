/*
 * A full-window dialog in which the user types recipient e-mail addresses into a chip field and
 * then confirms a share. The argument "PARAM_IS_FILE" picks the toolbar title and the wording of
 * the toast shown when the user enters their own address. While the user types,
 * RecipientSuggestAdapter merges stored users whose e-mail starts with the typed text and device
 * contacts that match it, with stored users first. On the share menu item, onShareMenuItem
 * collects the chips, drops the user's own address, dismisses the dialog and sends the remaining
 * addresses in a local "SEARCH_USER_EVENT" broadcast under "PARAM_USER_EMAILS". The static helpers
 * read recipientsView, so they only work after onCreateView has run.
 */
package app.share;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.Window;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import androidx.activity.RunnableGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.widget.LambdaGroup;
import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudUser;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;
import listeners.GdprAcceptListener;
import text.TextFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The arguments bundle must be set before the view is created, because onCreateView reads it
 * without a null check.
 */
public class SearchUsersFragment extends DialogFragment {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Assigned in onCreateView. The static helpers dereference it, so calling them earlier throws.
     */
    private RecipientEditTextView recipientsView;
    /**
     * Set from the "PARAM_IS_FILE" argument. It chooses both the toolbar title and the self-share
     * toast.
     */
    private boolean isFileShare;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PackageUtils.runInUIThread(new RunnableGroup(this, 13));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_users_dialog, container, false);

        // Bundle.getBoolean returns false for a missing key, so a bundle without this flag gets
        // the folder wording.
        isFileShare = getArguments().getBoolean("PARAM_IS_FILE");
        // A file share shows search_user_title and a folder share shows share_folder_with.
        int toolbarTitle = isFileShare ? R.string.search_user_title : R.string.share_folder_with;

        ToolbarWithActionMode toolbarWithActionMode = (ToolbarWithActionMode) view.findViewById(R.id.toolbarWithActionMode);
        Toolbar toolbar = toolbarWithActionMode.getToolbar();
        toolbar.setTitle(toolbarTitle);
        toolbar.inflateMenu(R.menu.search_user_menu);
        toolbar.setNavigationOnClickListener(new GdprAcceptListener(this, 7));
        toolbar.setOnMenuItemClickListener(new LambdaGroup(this, 5));

        recipientsView = (RecipientEditTextView) view.findViewById(R.id.search_user);
        // CommaTokenizer ends a token at each comma, so several addresses can be typed into the
        // one field.
        recipientsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        recipientsView.setOnFocusListShrinkRecipients(true);
        recipientsView.dismissDropDownOnItemSelected(true);
        // Suggestions come from this adapter's SuggestionFilter, which queries stored users and
        // device contacts.
        RecipientSuggestAdapter adapter = new RecipientSuggestAdapter(getActivity());

        recipientsView.setAdapter(adapter);
        recipientsView.requestFocus();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The styled dialog sets its window layout in onCreate, after super.onCreate.
        return new Dialog(getActivity(), R.style.SearchUserDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                final Window window = getWindow();
                // MATCH_PARENT for both width and height, so the dialog fills the window.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
    }

    /**
     * Static handler that takes the fragment explicitly. It returns true on every path, so the
     * click always counts as handled, including clicks on other items.
     */
    public static boolean onShareMenuItem(SearchUsersFragment fragment, MenuItem item) {
        if (item.getItemId() == R.id.share_files) {
            // Turns the text typed so far into a chip, as the IME "done" action does.
            fragment.recipientsView.onEditorAction(fragment.recipientsView, EditorInfo.IME_ACTION_DONE, null);

            ArrayList<String> emails = new ArrayList();
            // Only chips count here. Text left unchipped has already been turned into a chip by
            // the editor action above.
            DrawableRecipientChip[] chips = fragment.recipientsView.getSortedRecipients();
            // If this is null, equalsIgnoreCase(null) is false, so every chip's address is kept.
            String currentUserEmail = UserUtils.getEmail();
            int chipCount = chips.length;

            for(int index = 0; index < chipCount; ++index) {
                DrawableRecipientChip chip = chips[index];
                RecipientEntry contact = chip.getEntry();
                if (!contact.isValid()) {
                    return true;
                }

                if (!contact.getDestination().equalsIgnoreCase(currentUserEmail)) {
                    emails.add(contact.getDestination());
                } else {
                    int messageId = fragment.isFileShare ? R.string.cannot_share_file_to_yourself : R.string.cannot_share_folder_to_yourself;
                    ViewUtils.showToast(messageId);
                }
            }

            // If no address is left, for example when the only chip is the user's own, the dialog
            // stays open and no broadcast is sent.
            if (emails.size() > 0) {
                fragment.dismiss();
                // ShareManager's ShareReceiver listens for this action and reads the addresses
                // from "PARAM_USER_EMAILS".
                Intent intent = new Intent("SEARCH_USER_EVENT");
                intent.putExtra("PARAM_USER_EMAILS", (String[])emails.toArray(new String[emails.size()]));
                PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }

        return true;
    }

    /**
     * Reads the "input_focused" extra from the host activity's intent, which defaults to false.
     * When that extra is absent, focus stays where onCreateView put it.
     */
    public static void focusInputIfRequested(SearchUsersFragment fragment) {
        if (fragment.getActivity().getIntent().getBooleanExtra("input_focused", false)) {
            fragment.recipientsView.requestFocus();
        }

    }

    /**
     * Replaces the chips library's suggestion source with its own filter. It merges stored users
     * with device contacts, removes duplicate addresses, and publishes the result into entries.
     */
    private static class RecipientSuggestAdapter extends BaseRecipientAdapter {
        /** Preferred number of suggestions (passed to the library adapter as well). */
        private static final int MAX_RESULTS = 10;
        /** Extra rows asked of the contacts provider, since duplicates are dropped. */
        private static final int ALLOWANCE_FOR_DUPLICATES = 5;
        /**
         * The column order is fixed, because entryFromCursor reads these columns by index 0 to 8.
         */
        private static final String[] EMAIL_PROJECTION = {
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.DISPLAY_NAME_SOURCE,
                ContactsContract.Contacts.LOOKUP_KEY};

        // The library adapter keeps its list and constraint private, so the suggestions this
        // filter publishes are held here and served through getEntries().
        private List<RecipientEntry> entries = new ArrayList<>();
        /**
         * Null until the chips view registers. publishResults notifies it only when it has been
         * set.
         */
        private EntriesUpdatedObserver updateObserver;

        public RecipientSuggestAdapter(Context context) {
            super(context, MAX_RESULTS, 0);
        }

        @Override
        protected List<RecipientEntry> getEntries() {
            // The list is replaced wholesale by publishResults, never edited in place.
            return entries;
        }

        @Override
        public void registerUpdateObserver(EntriesUpdatedObserver observer) {
            super.registerUpdateObserver(observer);
            // The library still gets the observer through super. The copy kept here lets
            // publishResults call onChanged directly.
            updateObserver = observer;
        }

        /** Contacts whose e-mail matches the constraint, as the library's own e-mail query asks. */
        private Cursor queryContacts(CharSequence constraint, int limit) {
            // The typed text becomes a path segment, and the row limit is the requested limit plus
            // ALLOWANCE_FOR_DUPLICATES. A limit of 10 asks for 15 rows, and a limit of -1 asks for
            // 4.
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI.buildUpon()
                    .appendPath(constraint.toString())
                    .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(limit + ALLOWANCE_FOR_DUPLICATES))
                    .build();
            // The query can return null, which is why performFiltering checks the cursor before
            // reading it.
            return getContext().getContentResolver().query(uri, EMAIL_PROJECTION, null, null, null);
        }

        /** One contacts row (columns in EMAIL_PROJECTION order) as a top-level entry. */
        private static RecipientEntry entryFromCursor(Cursor cursor) {
            // The indices map to columns as follows: 0 is the display name, 7 the name source, 1
            // the address, 2 the type, 3 the label, 4 the contact id, 5 the data id, 6 the photo
            // thumbnail and 8 the lookup key. The directory id is passed as null.
            return RecipientEntry.constructTopLevelEntry(cursor.getString(0), cursor.getInt(7), cursor.getString(1),
                    cursor.getInt(2), cursor.getString(3), cursor.getLong(4), null, cursor.getLong(5), cursor.getString(6), true, cursor.getString(8));
        }

        /**
         * Groups an entry under its contact id: the first entry of a contact is a top-level row,
         * later ones are second-level rows; a destination already listed is skipped.
         */
        private static void putOneEntry(RecipientEntry entry, boolean isAggregatedEntry,
                                        LinkedHashMap<Long, List<RecipientEntry>> entryMap,
                                        List<RecipientEntry> nonAggregatedEntries, Set<String> existingDestinations) {
            if (existingDestinations.contains(entry.getDestination())) {
                return;
            }
            existingDestinations.add(entry.getDestination());
            if (!isAggregatedEntry) {
                nonAggregatedEntries.add(entry);
            } else if (entryMap.containsKey(entry.getContactId())) {
                // The name is already resolved, so a structured-name source keeps it as it is.
                entryMap.get(entry.getContactId()).add(RecipientEntry.constructSecondLevelEntry(entry.getDisplayName(),
                        ContactsContract.DisplayNameSources.STRUCTURED_NAME, entry.getDestination(), entry.getDestinationType(), entry.getDestinationLabel(),
                        entry.getContactId(), entry.getDirectoryId(), entry.getDataId(), uriString(entry.getPhotoThumbnailUri()),
                        true, entry.getLookupKey()));
            } else {
                // A contact id not seen before starts a new group. The LinkedHashMap keeps groups
                // in the order their ids first appear.
                List<RecipientEntry> entryList = new ArrayList<>();
                entryList.add(entry);
                entryMap.put(entry.getContactId(), entryList);
            }
        }

        private static String uriString(Uri uri) {
            // Null-safe conversion, so an entry without a thumbnail passes null on.
            return uri != null ? uri.toString() : null;
        }

        /** Flattens the grouped entries, then the ungrouped ones, up to about MAX_RESULTS rows. */
        private List<RecipientEntry> constructEntryList(LinkedHashMap<Long, List<RecipientEntry>> entryMap,
                                                        List<RecipientEntry> nonAggregatedEntries) {
            // Groups are added whole, and the limit is checked only after each group. With groups
            // of 6 and 6, all 12 rows are kept and the ungrouped list is not read.
            List<RecipientEntry> list = new ArrayList<>();
            int validEntryCount = 0;
            for (Map.Entry<Long, List<RecipientEntry>> mapEntry : entryMap.entrySet()) {
                List<RecipientEntry> entryList = mapEntry.getValue();
                for (int i = 0; i < entryList.size(); i++) {
                    RecipientEntry entry = entryList.get(i);
                    list.add(entry);
                    // A photo fetch is requested for each row added, together with the row's
                    // position inside its group.
                    tryFetchPhoto(entry, getContext().getContentResolver(), this, false, i);
                    validEntryCount++;
                }
                // The check comes after the group is added, so the last group can push the count
                // past MAX_RESULTS.
                if (validEntryCount > MAX_RESULTS) {
                    break;
                }
            }
            // Ungrouped rows are added only if the groups stayed within the limit. That loop
            // checks before it adds, so with a count of 10 it adds one more row and stops at 11.
            if (validEntryCount <= MAX_RESULTS) {
                for (RecipientEntry entry : nonAggregatedEntries) {
                    if (validEntryCount > MAX_RESULTS) {
                        break;
                    }
                    list.add(entry);
                    tryFetchPhoto(entry, getContext().getContentResolver(), this, false, 0);
                    validEntryCount++;
                }
            }
            return list;
        }

        public Filter getFilter() {
            // Each call builds a new filter. Filters share no state beyond the adapter's entries
            // and updateObserver fields.
            return new SuggestionFilter();
        }

        private final class SuggestionFilter extends Filter {
            SuggestionFilter() {
            }

            public CharSequence convertResultToString(Object resultValue) {
                RecipientEntry contact = (RecipientEntry)resultValue;
                String name = contact.getDisplayName();
                String destination = contact.getDestination();
                String resultDestination;
                if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, destination)) {
                    Rfc822Token token = new Rfc822Token(name, destination, null);
                    resultDestination = token.toString();
                } else {
                    resultDestination = destination;
                }

                return resultDestination;
            }

            /**
             * Android runs this on the filter's worker thread. The order is: stored users by
             * e-mail prefix, then device contacts, then a merge with stored users first, then
             * flattening to at most about MAX_RESULTS rows.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                int count = 0;
                // A null constraint is searched as a single space and leaves count at 0, so the
                // lookup below gets -1 instead of MAX_RESULTS.
                if (constraint == null) {
                    constraint = " ";
                } else {
                    count = 1;
                }

                LinkedHashMap<Long, List<RecipientEntry>> currentEntries = new LinkedHashMap<>();
                List<RecipientEntry> bestDestinations = new ArrayList<>();
                Set<String> destAddresses = new HashSet<>();
                List<RecipientEntry> users = new ArrayList<>();
                // The prefix is the text passed in, or a single space when the constraint was
                // null.
                String prefix = constraint.toString();
                ContentResolver contentResolver = PackageUtils.getContentResolver();
                Uri usersUri = CloudContract.Users.getUsersUri();
                String selection = UserQueries.UserSelection.fakeEmailSelection;
                // This overrides the selection on the line above, so users are matched only by an
                // e-mail LIKE pattern built from the prefix and "%".
                selection = "email LIKE ?";
                Cursor cursor = contentResolver.query(usersUri, null, selection, new String[]{TextFormatter.concat(prefix, "%")}, null);

                CloudUser[] result;
                // On a non-empty cursor, break read skips the fallback, and the finally block
                // closes the cursor on every path. A null or empty cursor ends with an empty
                // array.
                read: {
                    if (cursor != null) {
                        CursorWrapperEx wrapperEx = new CursorWrapperEx(cursor);
                        try {
                            if (cursor.moveToFirst()) {
                                result = new CloudUser[cursor.getCount()];
                                int index = 0;

                                do {
                                    result[index] = UserQueries.fromCursor(wrapperEx);
                                    ++index;
                                } while(cursor.moveToNext());
                                break read;
                            }
                        } finally {
                            cursor.close();
                        }
                    }

                    result = new CloudUser[0];
                }

                int userCount = result.length;
                // Cleared so that the finally block below only ever closes the contacts cursor.
                cursor = null;

                // Cloud users matching the prefix go first, contact photos are looked up by numeric source id
                for(int index = 0; index < userCount; ++index) {
                    CloudUser user = result[index];
                    String photoId = null;
                    String sourceId = user.getSourceId();
                    boolean sourceIdIsNumber = false;
                    // A null or non-numeric source id makes parseLong throw NumberFormatException,
                    // which leaves sourceIdIsNumber false and the photo unset.
                    try {
                        Long.parseLong(sourceId);
                        sourceIdIsNumber = true;
                    } catch (NumberFormatException ignored) {
                    }

                    if (sourceIdIsNumber) {
                        long contactId = Long.parseLong(user.getSourceId());
                        final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                        final Uri contactPhotoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        photoId = contactPhotoUri.toString();
                    }

                    // User rows carry contact id 0, data id 0, no label and no lookup key. Only
                    // the name, e-mail and photo come from the user.
                    users.add(RecipientEntry.constructTopLevelEntry(user.getDisplayName(), 0, user.getEmail(), 0, null, 0L, null, 0L, photoId, true, null));
                }

                List<RecipientEntry> destEntries = new ArrayList<RecipientEntry>();

                try {
                    // A non-null constraint passes MAX_RESULTS, so 15 rows are requested. A null
                    // constraint passes -1, so 4 rows are requested.
                    cursor = queryContacts(constraint, count != 0 ? MAX_RESULTS : -1);
                    // A null or already closed cursor adds nothing, and the suggestions then hold
                    // stored users alone.
                    if(cursor != null && !cursor.isClosed()) {
                        while (cursor.moveToNext()) {
                            destEntries.add(entryFromCursor(cursor));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Each user is its own top-level row, keyed apart from the (positive) contact ids.
                for (RecipientEntry entry : users) {
                    // destAddresses.add returns false for an address already seen. The first user
                    // gets key -1, the next key -2, and so on, one key per distinct user.
                    if (destAddresses.add(entry.getDestination())) {
                        List<RecipientEntry> entryList = new ArrayList<>();
                        entryList.add(entry);
                        currentEntries.put(-1L - currentEntries.size(), entryList);
                    }
                }

                Iterator i = destEntries.iterator();

                while(i.hasNext()) {
                    RecipientEntry entry = (RecipientEntry)i.next();
                    // A contact whose address already belongs to a stored user is dropped. This is
                    // always called with true, so contacts are grouped by contact id and
                    // bestDestinations stays empty.
                    putOneEntry(entry, true, currentEntries, bestDestinations, destAddresses);
                }

                List<RecipientEntry> sortedList = constructEntryList(currentEntries, bestDestinations);
                results.values = sortedList;
                // The count is 1 whatever the list size. publishResults acts on values, not on
                // count.
                results.count = 1;
                return results;
            }

            /**
             * The merged suggestions replace the adapter's list, and the chips view is told of the
             * update. No other directories are searched, so nothing follows later.
             */
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Object values = results.values;
                if (values != null) {
                    List<RecipientEntry> newEntries = (List<RecipientEntry>) values;
                    // Android calls this on the UI thread, so the list swap and the observer call
                    // happen there.
                    SearchUsersFragment.RecipientSuggestAdapter.this.entries = newEntries;
                    if (updateObserver != null) {
                        updateObserver.onChanged(newEntries);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }
}
