/*
 * Binds cursor rows into selectable contact list items and keeps the user's picks in the shared
 * list held by BlockedNumberRegistry. A row whose id, photo and number are all null but whose name
 * is set is drawn as a section header. Every other row is drawn as a contact with a country flag,
 * avatar or initials, and with the search text highlighted in name and number. Item clicks go to
 * the activity, and addSelection toggles a pick, posting a delayed SelectionFadeTask that restyles
 * the row and fades in its check mark. An AlphabetIndexer, kept in step by swapCursor, answers
 * fast-scroll section queries.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.logging.Logger;

import app.callrecorder.CallUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.FlagImageLoader;

import app.audio2.AnalyticsLogger;

import java.util.Locale;

import app.calllog.CallInfo;

import app.callblock.BlockedEntry;
import app.callblock.BlockedNumberRegistry;
import app.callblock.SelectionFadeTask;

public class ContactsSelectAdapter extends androidx.cursoradapter.widget.CursorAdapter implements SectionIndexer {

    public LayoutInflater inflater;
    /**
     * Section lookups reach it only while a cursor is set; see getPositionForSection and
     * getSectionForPosition.
     */
    public AlphabetIndexer indexer;
    public TextAppearanceSpan highlightSpan;
    /**
     * Set as the click listener of every contact row in bindView.
     */
    public SettingsContactsSelectActivity activity = null;
    /**
     * Bound to the looper of the thread that constructs the adapter, and runs the delayed fade
     * tasks posted by addSelection.
     */
    public Handler handler = new Handler();
    /**
     * Set through setSearchText; its length sets how many characters each highlight covers.
     */
    public String searchText;

    public ContactsSelectAdapter(Context context, SettingsContactsSelectActivity activity) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        String alphabet = context.getString(R.string.alphabet);
        // The indexer reads column 5. It is created without a cursor and gets one in swapCursor.
        indexer = new AlphabetIndexer(null, 5, alphabet);
        highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.activity = activity;
    }

    /**
     * Cached child views of one list item, stored as the item's tag in newView and fetched again
     * in bindView. position is refreshed on every bind and is reported when restyling fails.
     */
    public class ViewHolder {
        public int position;
        public TextView titleView;
        public TextView phoneView;
        public ImageView countryFlag;
        public TextView headerView;
        public LinearLayout titleAndNumber;
        public ImageView avatarImage;
        public TextView firstLetterView;
        public TextView secondLetterView;
        public RelativeLayout avatarFrame;
        public RelativeLayout avatarBackground;
        public RelativeLayout itemHolder;
        public FrameLayout checkHolder;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;

        /**
         * Switches name and number text between the selected color and the normal colors, where
         * the number is shown in green.
         */
        public void setSelected(Context context, boolean flag) {
            if (flag) {
                titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.history_selected_name));
                phoneView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.history_selected_name));
            } else {
                titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.contactsNameText3));
                phoneView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.contactsGreen));
            }
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.position = cursor.getPosition();

        String id = cursor.getString(0);
        String name = cursor.getString(2);
        String photoUri = cursor.getString(3);
        String phoneNumber = cursor.getString(4);

        // A header row is recognised purely by nulls: id, photo and number absent, with a name
        // present.
        if (id == null && name != null && photoUri == null
                && phoneNumber == null) {
            // Views are recycled between header and contact rows, so each branch hides or shows
            // every part that the other branch changes.
            holder.avatarFrame.setVisibility(View.GONE);
            holder.countryFlag.setVisibility(View.GONE);
            holder.titleAndNumber.setVisibility(View.GONE);

            holder.headerView.setText(name);
            holder.headerView.setVisibility(View.VISIBLE);

            // The item stays clickable but has no listener, so taps on a header are consumed and
            // do nothing.
            holder.itemHolder.setClickable(true);
            holder.itemHolder.setOnClickListener(null);
            holder.itemHolder.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.contact_list_header_bg));

            return;
        }

        CallInfo callInfo = CallUtils.getNumberInfo(context, phoneNumber);

        holder.headerView.setVisibility(View.GONE);

        // Both lookups return -1 when there is no search text, which makes the first branch the
        // plain, unhighlighted case. The number match runs against the display form from
        // getNumberInfo, not the raw column.
        int startIndex = indexOfSearchInName(name);
        int startIndexPhone = indexOfSearchInNumber(callInfo.getDisplayName());
        if (startIndex == -1 && startIndexPhone == -1) {
            holder.titleView.setText("");

            if (TextUtils.isEmpty(name)) {
                holder.titleView.setText(callInfo.getDisplayName());
            } else {
                holder.titleView.setText(name);
            }
            holder.phoneView.setText(callInfo.getDisplayName());
        } else {
            if (startIndex != -1) {
                try {
                    // The highlight spans searchText.length() characters from the match. For "John
                    // Smith" and the search "smi", that covers characters 5 to 8. If the span
                    // would run past the text, setSpan throws, and the unstyled text is shown
                    // instead.
                    SpannableString styledText = new SpannableString(name);
                    styledText.setSpan(highlightSpan, startIndex,
                            startIndex + searchText.length(), 0);

                    holder.titleView.setText(styledText);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    if (TextUtils.isEmpty(name)) {
                        holder.titleView.setText(callInfo.getDisplayName());
                    } else {
                        holder.titleView.setText(name);
                    }
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    holder.titleView.setText(callInfo.getDisplayName());
                } else {
                    holder.titleView.setText(name);
                }
            }

            if (startIndexPhone != -1) {
                try {
                    SpannableString styledText = new SpannableString(callInfo.getDisplayName());
                    styledText.setSpan(highlightSpan, startIndexPhone,
                            startIndexPhone + searchText.length(), 0);
                    holder.phoneView.setText(styledText);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    holder.phoneView.setText(callInfo.getDisplayName());
                }
            } else {
                holder.phoneView.setText(callInfo.getDisplayName());
            }
        }

        holder.titleAndNumber.setVisibility(View.VISIBLE);
        // The flag and avatar images are cleared first so a recycled view does not keep the
        // previous row's pictures.
        holder.countryFlag.setImageDrawable(null);
        holder.countryFlag.setVisibility(View.VISIBLE);
        FlagImageLoader.setFlagImage(context, holder.countryFlag, callInfo.getNumber());
        holder.avatarImage.setImageDrawable(null);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(photoUri, holder.avatarImage, CommonUtils.getResizedOptions());

        // Initials come from the first two whitespace-separated words: "Mary Ann Lee" gives M and
        // A, "Cher" gives C and a blank, and a missing name shows "?". A name of only spaces trims
        // to a single empty part, so both letters stay blank.
        if (name != null && name.length() != 0) {
            holder.firstLetterView.setText("");
            holder.secondLetterView.setText("");
            String[] parts = name.trim().split("\\s+");
            if (parts != null && parts.length > 0) {
                if (parts[0] != null && parts[0].length() > 0) {
                    holder.firstLetterView.setText(parts[0].substring(0, 1));
                }
                if (parts.length > 1 && parts[1] != null && parts[1].length() > 0) {
                    holder.secondLetterView.setText(parts[1].substring(0, 1));
                }
            }
        } else {
            holder.firstLetterView.setText("?");
            holder.secondLetterView.setText("");
        }

        holder.avatarFrame.setVisibility(View.VISIBLE);

        holder.itemHolder.setOnClickListener(activity);
        // The holder is also stored on the clickable item, so the click listener can tell which
        // row was tapped.
        holder.itemHolder.setTag(holder);

        // Selection styling is applied last, and it also replaces any header background that a
        // recycled view may still carry.
        applySelectionState(context, holder, phoneNumber, name);

    }

    public void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = null;
        try {
            view = inflater.inflate(
                    R.layout.settings_contacts_select_list_item, parent, false);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }

        ViewHolder holder = new ViewHolder();
        holder.titleView = view.findViewById(R.id.title);
        holder.phoneView = view.findViewById(R.id.text1);
        holder.countryFlag = view.findViewById(R.id.country_flag);
        holder.headerView = view.findViewById(R.id.header_text);
        holder.titleAndNumber = view.findViewById(R.id.title_and_number);
        holder.avatarImage = view.findViewById(R.id.avatar_image);
        holder.firstLetterView = view.findViewById(R.id.first_letter);
        holder.secondLetterView = view.findViewById(R.id.second_letter);
        holder.avatarFrame = view.findViewById(R.id.avatar_frame);
        holder.avatarBackground = view.findViewById(R.id.avatar_bg);
        holder.itemHolder = view.findViewById(R.id.item_holder);
        holder.checkHolder = view.findViewById(R.id.check_holder);
        holder.selectDelimiterTop = view.findViewById(R.id.select_delimiter_top);
        holder.selectDelimiterBottom = view.findViewById(R.id.select_delimiter_bottom);

        // bindView casts this tag back to ViewHolder.
        view.setTag(holder);
        return view;
    }

    @Override
    public int getCount() {
        // The count is 0 while getCursor() returns null.
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public int getPositionForSection(int section) {
        // Without a cursor the indexer is not consulted, and 0 is reported.
        if (getCursor() == null) {
            return 0;
        }
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        return indexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The indexer gets the new cursor before super.swapCursor notifies observers, so any
        // section lookups they trigger already read the new data.
        indexer.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    // Entry point used by the delayed fade task
    public static void fadeIn(ContactsSelectAdapter adapter, Context context, SelectableContact item) {
        adapter.fadeInItem(context, item);
    }

    private void fadeInItem(Context context, SelectableContact item) {

        // Restyles the row from the current registry state first, then fades in the check
        // container over 300 ms.
        applySelectionState(context, item.getHolder(), item.getNumber(), item.getName());

        YoYo.with(Techniques.FadeIn)
                .duration(300L)
                .playOn(item.getHolder().checkHolder);
    }

    public final Runnable createFadeTask(Context context, SelectableContact item) {
        // addSelection posts this task to the handler with a 100 ms delay.
        return new SelectionFadeTask(this, context, item);
    }

    public void clearSelection() {
        // The registry list is shared, so this drops every pick; notifyDataSetChanged rebinds the
        // visible rows, which then draw unselected.
        BlockedNumberRegistry.getInstance().getEntries().clear();
        notifyDataSetChanged();
    }

    public final int indexOfSearchInName(String string) {
        // Case-insensitive match in the default locale; returns -1 for a null name or when there
        // is no search text.
        if (string != null && !TextUtils.isEmpty(this.searchText)) {
            return string.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
        } else {
            return -1;
        }
    }

    public final int indexOfSearchInNumber(String string) {
        // Same case-insensitive match as indexOfSearchInName, applied to the display form of a
        // number.
        if (!TextUtils.isEmpty(this.searchText)) {
            return string.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
        } else {
            return -1;
        }
    }

    public final boolean isSelected(String number, String name) {
        // Linear scan of the shared registry. A pick matches only when both number and name are
        // equal, and every registry entry is cast to SelectableContact.
        int count = BlockedNumberRegistry.getInstance().getEntries().size();
        if (count > 0) {
            for (int j = 0; j < count; j++) {
                SelectableContact entryCompare = (SelectableContact) BlockedNumberRegistry.getInstance().getEntries().get(j);
                if (entryCompare.getNumber() != null && entryCompare.getNumber().equals(number)
                        && entryCompare.getName() != null && entryCompare.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addSelection(Context context, SelectableContact item) {

        // Acts as a toggle: a matching pick is removed and restyled at once, and the item is added
        // only when no pick matched.
        if (!removeSelection(context, item)) {
            try {
                BlockedNumberRegistry.getInstance().getEntries().add(item);

                int count = BlockedNumberRegistry.getInstance().getEntries().size();
                // The scan finds the item just added, so its row gets a fade task 100 ms later,
                // which restyles it as selected and fades in the check mark. A match whose holder
                // has no itemHolder is skipped.
                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        SelectableContact entryCompare = (SelectableContact) BlockedNumberRegistry.getInstance().getEntries().get(j);
                        if (entryCompare.getNumber() != null && entryCompare.getNumber().equals(item.getNumber())
                                && entryCompare.getName() != null && entryCompare.getName().equals(item.getName())) {
                            if (entryCompare.getHolder().itemHolder != null) {
                                Runnable fadeTask = createFadeTask(context, entryCompare);
                                handler.postDelayed(fadeTask, 100);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures, such as an item with no holder, are logged, and the item stays in the
                // registry.
                Logger.logException(e);
            }
        }
    }

    public final boolean removeSelection(Context context, SelectableContact item) {
        try {
            int count = BlockedNumberRegistry.getInstance().getEntries().size();
            // Removes only the first matching pick and restyles the row immediately, with no
            // animation. Returns false when nothing matched or on any exception.
            for (int j = 0; j < count; j++) {
                BlockedEntry entryCompare = (SelectableContact) BlockedNumberRegistry.getInstance().getEntries().get(j);
                if (entryCompare.getNumber() != null && entryCompare.getNumber().equals(item.getNumber())
                        && entryCompare.getName() != null && entryCompare.getName().equals(item.getName())) {
                    BlockedNumberRegistry.getInstance().getEntries().remove(j);
                    applySelectionState(context, item.getHolder(), item.getNumber(), item.getName());
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public final void applySelectionState(Context context, ContactsSelectAdapter.ViewHolder vh, String number, String name) {
        try {
            // Selected rows get a green background, a visible check mark and both delimiters, and
            // hide the avatar background. Unselected rows reset all of these, so a recycled view
            // does not keep another row's state.
            if (isSelected(number, name)) {
                vh.itemHolder.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.contactsGreen));
                vh.setSelected(context, true);
                vh.checkHolder.setVisibility(View.VISIBLE);
                vh.avatarBackground.setVisibility(View.GONE);
                vh.selectDelimiterTop.setVisibility(View.VISIBLE);
                vh.selectDelimiterBottom.setVisibility(View.VISIBLE);
            } else {
                vh.itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                vh.setSelected(context, false);
                vh.checkHolder.setVisibility(View.GONE);
                vh.avatarBackground.setVisibility(View.VISIBLE);
                vh.selectDelimiterTop.setVisibility(View.GONE);
                vh.selectDelimiterBottom.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // When restyling fails, the row position, its item view and the registry size are sent
            // to AnalyticsLogger before the exception is logged; a failure in that reporting is
            // ignored.
            try {
                int count = BlockedNumberRegistry.getInstance().getEntries().size();
                AnalyticsLogger.logMessage("position: " + vh.position + ", itemHolder: " + vh.itemHolder + ", listsize: " + count);
            } catch (Exception e1) {

            }
            Logger.logException(e);
        }
    }
}
