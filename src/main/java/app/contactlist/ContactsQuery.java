package app.contactlist;

import android.provider.ContactsContract;

// A "projection" defines the columns that will be returned for each row
public interface ContactsQuery {
    /**
     * Both arrays name the same six columns in the same order, so indexes 0–5 match; the phone
     * number column is "data1" at index 4.
     */
    String[] PROJECTION =
                    {
                            "_id",
                            "lookup",
                            "display_name",
                            "contact_id",
                            "data1",
                            "sort_key",
                    };

    // The query projection (columns to fetch from the provider)
    String[] PROJECTION_ALT =
            {
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            };

}
