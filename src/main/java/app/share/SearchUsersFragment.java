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
import android.view.Window;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import androidx.activity.d_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.artifex.mupdfdemo.N;
import com.chips.RecipientEditTextView;
import com.chips.a_2;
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
import recipients.Recipient;
import spans.SpanItem;
import text.TextFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Recipient picker dialog. The share menu item sends the chosen e-mails as a local
 * "SEARCH_USER_EVENT" broadcast carrying "PARAM_USER_EMAILS", which ShareManager's receiver turns
 * into invites.
 */
public class SearchUsersFragment extends DialogFragment {

    public static final int DEFAULT_FLAGS = 0;

    private RecipientEditTextView recipientsView;
    private boolean isFileShare;

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        PackageUtils.runInUIThread(new d_2(this, 13));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_users_dialog, container, false);

        // PARAM_IS_FILE selects file or folder wording for both the title and the toast for
        // sharing with oneself.
        isFileShare = G().getBoolean("PARAM_IS_FILE");
        int toolbarTitle = isFileShare ? R.string.search_user_title : R.string.share_folder_with;

        ToolbarWithActionMode toolbarWithActionMode = (ToolbarWithActionMode) view.findViewById(R.id.toolbarWithActionMode);
        Toolbar toolbar = toolbarWithActionMode.getToolbar();
        toolbar.e0(toolbarTitle);
        toolbar.H(R.menu.search_user_menu);
        toolbar.Z(new GdprAcceptListener(this, 7));
        toolbar.a0(new N(this, 5));

        recipientsView = (RecipientEditTextView) view.findViewById(R.id.search_user);
        // Splits the input at commas so that several recipients can be entered in one field.
        recipientsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        recipientsView.P(true);
        recipientsView.t0(true);
        RecipientSuggestAdapter adapter = new RecipientSuggestAdapter(F());

        recipientsView.setAdapter(adapter);
        recipientsView.requestFocus();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(F(), R.style.SearchUserDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                final Window window = getWindow();
                // -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
                window.setLayout(-1, -1);
            }
        };
    }

    /**
     * Always returns true, so the menu event counts as handled even when nothing is sent.
     */
    public static boolean onShareMenuItem(SearchUsersFragment fragment, MenuItem item) {
        if (item.getItemId() == R.id.share_files) {
            fragment.recipientsView.F();

            ArrayList<String> emails = new ArrayList();
            SpanItem[] chips = fragment.recipientsView.Y();
            String currentUserEmail = UserUtils.getEmail();
            int chipCount = chips.length;

            for(int index = 0; index < chipCount; ++index) {
                SpanItem item1 = chips[index];
                Recipient contact = item1.getItem();
                // One invalid chip stops the whole share, even if earlier chips were valid.
                // Nothing is broadcast and the method still returns true.
                if (!contact.isValid()) {
                    return true;
                }

                // The comparison ignores case, so the user's own address in any casing is dropped
                // with a toast while the other recipients still go through. A null current e-mail
                // matches nothing.
                if (!contact.getEmail().equalsIgnoreCase(currentUserEmail)) {
                    emails.add(contact.getEmail());
                } else {
                    int messageId = fragment.isFileShare ? R.string.cannot_share_file_to_yourself : R.string.cannot_share_folder_to_yourself;
                    ViewUtils.showToast(messageId);
                }
            }

            // With no address left, for example when only the user's own address was entered,
            // nothing is broadcast.
            if (emails.size() > 0) {
                fragment.r1();
                Intent intent = new Intent("SEARCH_USER_EVENT");
                intent.putExtra("PARAM_USER_EMAILS", (String[])emails.toArray(new String[emails.size()]));
                PackageUtils.getLocalBroadcastManager().d(intent);
            }
        }

        return true;
    }

    /**
     * Focuses the recipients field only when the intent carries "input_focused" set to true. A
     * missing extra counts as false.
     */
    public static void focusInputIfRequested(SearchUsersFragment fragment) {
        if (fragment.F().getIntent().getBooleanExtra("input_focused", false)) {
            fragment.recipientsView.requestFocus();
        }

    }

    private static class RecipientSuggestAdapter extends a_2 {
        public RecipientSuggestAdapter(Context context) {
            super(context, 10, 0);
        }

        public Filter getFilter() {
            return new SuggestionFilter();
        }

        private final class SuggestionFilter extends Filter {
            SuggestionFilter() {
            }

            /**
             * A contact with a name different from its address becomes "name <address>" through
             * Rfc822Token. An empty name, or a name equal to the address, yields the bare address.
             */
            public CharSequence convertResultToString(Object resultValue) {
                Recipient contact = (Recipient)resultValue;
                String name = contact.getDisplayName();
                String destination = contact.getEmail();
                String resultDestination;
                if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, destination)) {
                    Rfc822Token token = new Rfc822Token(name, destination, (String)null);
                    resultDestination = token.toString();
                } else {
                    resultDestination = destination;
                }

                return resultDestination;
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                int count = 0;
                // A null constraint is searched as a single space and leaves count at 0, so the
                // lookup below gets -1 instead of g.
                if (constraint == null) {
                    constraint = " ";
                } else {
                    count = 1;
                }

                LinkedHashMap<Long, List<Recipient>> currentEntries = new LinkedHashMap<>();
                List<Recipient> bestDestinations = new ArrayList<>();
                Set<String> destAddresses = new HashSet<>();
                List<a_2.j_2> users = new ArrayList<>();
                String prefix = constraint.toString();
                ContentResolver contentResolver = PackageUtils.getContentResolver();
                Uri usersUri = CloudContract.Users.getUsersUri();
                String selection = UserQueries.UserSelection.fakeEmailSelection;
                selection = "email LIKE ?";
                // Prefix match on e-mail. A typed "ann" becomes the pattern "ann%".
                Cursor cursor = contentResolver.query(usersUri, (String[])null, selection, new String[]{TextFormatter.concat(prefix, "%")}, (String)null);

                CloudUser[] result;
                // Afterwards result is always set: it is empty when the query returns no cursor or
                // no rows. The cursor is closed on every path.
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
                // Cleared so that, if the lookup below throws, the finally block does not close
                // the already closed user cursor a second time.
                cursor = null;

                // Cloud users matching the prefix go first, contact photos are looked up by numeric source id
                for(int index = 0; index < userCount; ++index) {
                    CloudUser user = result[index];
                    String photoId = null;
                    String sourceId = user.getSourceId();
                    boolean sourceIdIsNumber = false;
                    // Only numeric source ids get a photo URI. A null or non-numeric id makes
                    // parseLong throw, and that user is listed without a photo.
                    try {
                        Long.parseLong(sourceId);
                        sourceIdIsNumber = true;
                    } catch (NumberFormatException ignored) {
                    }

                    if (sourceIdIsNumber) {
                        long contactId = Long.parseLong(user.getSourceId());
                        // Source id 42 gives the contacts URI for contact 42, with the photo
                        // directory appended by the next line.
                        final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                        final Uri contactPhotoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        photoId = contactPhotoUri.toString();
                    }

                    users.add(new a_2.j_2(user.getDisplayName(), user.getEmail(), 0, null, 0L, null, 0L, photoId, 0, null));
                }

                List<a_2.j_2> destEntries = new ArrayList<a_2.j_2>();

                try {
                    cursor = SearchUsersFragment.RecipientSuggestAdapter.this.m(constraint, count != 0 ? SearchUsersFragment.RecipientSuggestAdapter.this.g : -1, null);
                    if(cursor != null && !cursor.isClosed()) {
                        while (cursor.moveToNext()) {
                            destEntries.add(new a_2.j_2(cursor, null));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                for (a_2.j_2 entry : users) {
                    a_2.o(entry, true, currentEntries, bestDestinations, destAddresses);
                }

                Iterator i = destEntries.iterator();

                while(i.hasNext()) {
                    a_2.j_2 entry1 = (a_2.j_2)i.next();
                    a_2.o(entry1, true, currentEntries, bestDestinations, destAddresses);
                }

                List sortedList = SearchUsersFragment.RecipientSuggestAdapter.this.l(currentEntries, bestDestinations);
                results.values = new a_2.c_2(sortedList, currentEntries, bestDestinations, destAddresses, null);
                // The count is 1 whether or not anything matched. The suggestions themselves
                // travel in values.
                results.count = 1;
                return results;
            }

            /**
             * The constraint and the merged maps are stored in the adapter before the list is
             * replaced. When c.e is present, it is handed on with the room left: g of 10 minus 4
             * known addresses gives 6.
             */
            protected void publishResults(CharSequence constraint, FilterResults results) {
                SearchUsersFragment.RecipientSuggestAdapter.this.o = constraint;
                SearchUsersFragment.RecipientSuggestAdapter.this.k();
                Object values = results.values;
                if (values != null) {
                    a_2.c_2 c = (a_2.c_2)values;
                    SearchUsersFragment.RecipientSuggestAdapter.this.i = c.b;
                    SearchUsersFragment.RecipientSuggestAdapter.this.j = c.c;
                    SearchUsersFragment.RecipientSuggestAdapter.this.k = c.d;
                    if (c.a.size() == 0 && c.e != null) {
                        SearchUsersFragment.RecipientSuggestAdapter.this.i();
                    }

                    SearchUsersFragment.RecipientSuggestAdapter.this.u(c.a);
                    if (c.e != null) {
                        int leftSize = SearchUsersFragment.RecipientSuggestAdapter.this.g - c.d.size();
                        SearchUsersFragment.RecipientSuggestAdapter.this.s(constraint, c.e, leftSize);
                    }
                }
            }
        }
    }
}
