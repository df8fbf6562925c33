/*
 * Binds a contacts cursor to the rows of a block-settings contact list and highlights the current
 * search query in both name and number. setQuery stores the query, which bindView matches
 * case-insensitively through the two indexOf helpers. Each row also gets a country flag from the
 * normalized number, a photo load through ContactPhotoTask keyed by number, and initials taken
 * from the name. Its delete button forwards clicks to the supplied listener with the holder as
 * tag. The list mode decides, through applyTextColors, whether rows get the blacklist styling.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.logging.Logger;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.core.content.ContextCompat;
import app.callrecorder.CallUtils;
import app.callrecorder.FlagImageLoader;

import java.util.Locale;

public class ContactSearchAdapter extends CursorAdapter {
    /**
     * A null or empty query disables highlighting; setQuery only stores it, so rows change only
     * when the list rebinds.
     */
    public String query;
    public LayoutInflater inflater;
    /**
     * One span instance is applied to every highlighted name and number.
     */
    public TextAppearanceSpan highlightSpan;
    public View.OnClickListener clickListener;
    /**
     * Only BLACKLIST changes the styling in applyTextColors.
     */
    public BlockSettings.ListType mode;

    public ContactSearchAdapter(Context context, View.OnClickListener clickListener, BlockSettings.ListType mode) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.clickListener = clickListener;
        this.mode = mode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final ContactItemHolder itemHolder = (ContactItemHolder) view.getTag();

        itemHolder.position = cursor.getPosition();
        // Columns used: 1 is the number and 2 the display name.
        String name =  cursor.getString(2);
        String number = cursor.getString(1);

        int nameHigliteLocation =  indexOfQueryInName(name);
        int numberHigliteLocation =  indexOfQueryInNumber(number);
        // When neither matches, the row shows the plain name, or the number when the name is
        // empty, above the plain number.
        if (nameHigliteLocation == -1 && numberHigliteLocation == -1) {

            itemHolder.title.setText("");
            if (TextUtils.isEmpty(name)) {

                itemHolder.title.setText(number);
            } else {
                itemHolder.title.setText(name);
            }
            itemHolder.numberText.setText(number);

        } else {
            // process highlight for name
            if (nameHigliteLocation != -1) {
                try {
                    final SpannableString s = new SpannableString(name);
                    // Highlights query.length() characters from the match; for example, name "Anna
                    // Lee" with query "lee" spans 5 to 8. The index comes from a lowercased copy
                    // whose length can differ from the original for some characters, so an overrun
                    // is caught and the plain text is shown.
                    s.setSpan(highlightSpan, nameHigliteLocation,
                            nameHigliteLocation + query.length(), 0);
                    itemHolder.title.setText(s);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    if (TextUtils.isEmpty(name)) {
                        itemHolder.title.setText(number);
                    } else {
                        itemHolder.title.setText(name);
                    }
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    itemHolder.title.setText(number);
                } else {
                    itemHolder.title.setText(name);
                }
            }


            // process highlight for number
            if (numberHigliteLocation != -1) {
                try {
                    final SpannableString s2 = new SpannableString(number);
                    s2.setSpan(highlightSpan, numberHigliteLocation,
                            numberHigliteLocation + query.length(), 0);
                    itemHolder.numberText.setText(s2);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    itemHolder.numberText.setText(number);
                }
            } else {
                itemHolder.numberText.setText(number);
            }

        }

        // Find short country code and show flag

        itemHolder.countryFlag.setImageDrawable(null);
        // The flag was cleared above so a recycled row drops its old one; FlagImageLoader sets a
        // new one from the normalized number.
        String myNormalizedNumber = CallUtils.getNormalizedNumber(context, number);
        FlagImageLoader.setFlagImage(context, itemHolder.countryFlag, myNormalizedNumber);

        // If there is photo URI try to load it

        itemHolder.avatarImage.setImageDrawable(null);

        // The photo lookup here is keyed by the number and the row position.
        ContactPhotoTask task = new ContactPhotoTask(context, itemHolder, itemHolder.position);
        task.execute(number);

        if (name != null && name.length() != 0) {
            itemHolder.firstLetter.setText("");
            itemHolder.secondLetter.setText("");


            // Initials are the first letters of the first two whitespace-separated words, e.g.
            // "Ann Lee Smith" gives "A" and "L". Leading spaces are trimmed first.
            String[] separated = name.trim().split("\\s+");
            // A name of only spaces trims to "", which splits into one empty word, so both
            // initials stay blank; a one-word name fills only the first initial.
            if (separated != null && separated.length > 0) {
                if (separated[0] != null && separated[0].length() > 0) {
                    itemHolder.firstLetter.setText(separated[0].substring(0, 1));
                }

                if (separated.length > 1 && separated[1] != null && separated[1].length() > 0) {
                    itemHolder.secondLetter.setText(separated[1].substring(0, 1));
                }
            }
        } else {
            // A missing name shows ? as the only initial.
            itemHolder.firstLetter.setText("?");
            itemHolder.secondLetter.setText("");
        }

        // The holder as tag lets the shared listener tell which row's delete button was pressed.
        itemHolder.deleteButton.setOnClickListener(clickListener);
        itemHolder.deleteButton.setTag(itemHolder);

        // Runs on every bind, so recycled rows get the colours of the current mode.
        applyTextColors(context, itemHolder);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view;
        try {
            view = inflater.inflate(R.layout.settings_contact_list_item, parent, false);
        } catch (OutOfMemoryError e) {
            // If inflation runs out of memory, the error is logged and no view is returned.
            Logger.logException(e);
            return null;
        }
        ContactItemHolder holder = new ContactItemHolder();
        holder.title = view.findViewById(R.id.title);
        holder.numberText = view.findViewById(R.id.text1);

        holder.countryFlag = view.findViewById(R.id.country_flag);
        holder.avatarBg = view.findViewById(R.id.avatar_bg);
        holder.avatarImage = view.findViewById(R.id.avatar_image);
        holder.firstLetter = view.findViewById(R.id.first_letter);
        holder.secondLetter = view.findViewById(R.id.second_letter);

        holder.deleteButton = view.findViewById(R.id.delete_btn);

        view.setTag(holder);

        return view;
    }


    @Override
    public int getCount() {
        // With no cursor yet, the list is empty.
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    public class ContactItemHolder {
        public TextView title;
        public TextView numberText;
        public ImageView countryFlag;
        public RelativeLayout avatarBg;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public FrameLayout deleteButton;
        public int position;

    }


    /**
     * Case-insensitive search in the default locale. Returns the first match index, for example 1
     * for "Bob" with query "OB", and -1 when the query is empty or the name is null.
     */
    public final int indexOfQueryInName(String name) {
            if (!TextUtils.isEmpty(query) && name != null) {
                return name.toLowerCase(Locale.getDefault())
                        .indexOf(query.toLowerCase(Locale.getDefault()));
            } else {
                return -1;
            }
    }

    public final int indexOfQueryInNumber(String number) {
        if (!TextUtils.isEmpty(query)) {
            return number.toLowerCase(Locale.getDefault())
                    .indexOf(query.toLowerCase(Locale.getDefault()));
        } else {
            return -1;
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The non-blacklist branch sets only the two text colours; it leaves the avatar background,
     * initials colours and delete button as the layout defines them.
     */
    public final void applyTextColors(Context context, ContactItemHolder holder) {

        // The whitelist and private list set only text colours. The blacklist also replaces the
        // avatar and delete button backgrounds.
        if (mode != BlockSettings.ListType.BLACKLIST) {
            // dark text on a light background
            holder.title.setTextColor(ContextCompat.getColor(context,
                    R.color.settings_black));
            holder.numberText.setTextColor(ContextCompat.getColor(context,
                    R.color.settings_black_transparent));
        } else {
            // light text with the blacklist avatar and delete button backgrounds
            holder.title.setTextColor(ContextCompat.getColor(context,
                    R.color.white));
            holder.numberText.setTextColor(ContextCompat.getColor(context,
                    R.color.settings_blacklist_phone_number));

            holder.avatarBg.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.blacklist_avatar_bg));

            holder.firstLetter.setTextColor(ContextCompat.getColor(context,
                    R.color.white));
            holder.secondLetter.setTextColor(ContextCompat.getColor(context,
                    R.color.white));

            holder.deleteButton.setBackgroundResource(R.drawable.settings_delete_blacklist_contact_btn_bg);
        }



    }
}
